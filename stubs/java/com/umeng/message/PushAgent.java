package com.umeng.message;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Umeng push's PushAgent (com.umeng.umsdk:push, not usable here: verification-off JVM
 * flag, native code, Umeng's servers). Only the members the app calls. Aliases are kept in memory (one
 * per type) and each call reports its result to the callback. Registering hands out this install's device
 * token (made once, kept in the stand-in's own preferences). Notifications come only from the host
 * (the console's push command), through tapNotification.
 */
public class PushAgent {
    private static PushAgent instance;
    private final Map<String, String> aliases = new HashMap<>();
    private final Context context;
    private NotificationClickHandler clickHandler;

    /** What the app does when the user taps one of its notifications: the message's extras. */
    public interface NotificationClickHandler {
        void onClick(Context context, Map<String, String> extras);
    }

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    /** Registers this install with the push service; the callback gets (true, device token) once it answers. */
    public void register(UTrack.ICallBack callBack) {
        new Handler(Looper.getMainLooper()).post(() -> {
            SharedPreferences prefs = context.getSharedPreferences("push_agent", Context.MODE_PRIVATE);
            String token = prefs.getString("device_token", null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "") + Long.toHexString(System.currentTimeMillis());
                prefs.edit().putString("device_token", token).apply();
            }
            callBack.onMessage(true, token);
        });
    }

    public void setNotificationClickHandler(NotificationClickHandler handler) {
        clickHandler = handler;
    }

    /**
     * The user taps a notification with these extras: the app's click handler gets them, or, for a
     * notification that opens the app, the app's launch activity starts with them as its extras.
     */
    public void tapNotification(Map<String, String> extras, boolean opensApp) {
        if (opensApp) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            for (Map.Entry<String, String> e : extras.entrySet()) {
                launch.putExtra(e.getKey(), e.getValue());
            }
            context.startActivity(launch);
        } else if (clickHandler != null) {
            clickHandler.onClick(context, extras);
        }
    }

    public void onAppStart() {
    }

    public void addAlias(String alias, String type, UTrack.ICallBack callBack) {
        aliases.put(type, alias);
        callBack.onMessage(true, "alias " + alias + " added");
    }

    public void deleteAlias(String alias, String type, UTrack.ICallBack callBack) {
        boolean had = alias.equals(aliases.get(type));
        if (had) {
            aliases.remove(type);
        }
        callBack.onMessage(had, had ? "alias " + alias + " deleted" : "alias " + alias + " not found");
    }
}
