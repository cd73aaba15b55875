package com.ixtania.founqforum;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

/**
 * The application: sets up Fresco, which every SimpleDraweeView of the app needs. Fresco's native
 * code is not used (Java memory chunks and transcoder), so it runs wherever the JVM runs.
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
    }
}
