package com.ixtania.founqforum;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.util.Map;

import app.util.AppPrefs;
import app.util.EventHandler;

/**
 * The application: sets up Fresco, which every SimpleDraweeView of the app needs. Fresco's native
 * code is not used (Java memory chunks and transcoder), so it runs wherever the JVM runs. Registers
 * the push: the device token is stored for MeFragment, a tapped notification's extras are routed.
 */
public class ForumApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER);
        builder.experiment().setNativeCodeDisabled(true);
        Fresco.initialize(this, builder.build(), null, false);

        PushAgent pushAgent = PushAgent.getInstance(this);
        pushAgent.register(new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String deviceToken) {
                if (isSuccess) AppPrefs.setDeviceToken(ForumApplication.this, deviceToken);
            }
        });
        pushAgent.setNotificationClickHandler(new PushAgent.NotificationClickHandler() {
            @Override
            public void onClick(Context context, Map<String, String> extras) {
                EventHandler.handlePushEntries(context, extras.entrySet());
            }
        });
    }
}
