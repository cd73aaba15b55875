package com.umeng.message;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Umeng push's PushAgent (com.umeng.umsdk:push, not usable here: verification-off JVM
 * flag, native code, Umeng's servers). Only the members the app calls. No pushes arrive; aliases are
 * kept in memory (one per type) and each call reports its result to the callback.
 */
public class PushAgent {
    private static PushAgent instance;
    private final Map<String, String> aliases = new HashMap<>();

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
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
