package com.umeng.message;

/**
 * Stand-in for Umeng push's UTrack (com.umeng.umsdk:push, not usable here): only its ICallBack,
 * through which PushAgent reports alias results.
 */
public class UTrack {

    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
