/*
 * Posts a single "handle" value as a form map to the user share handle URL. The callbacks only log
 * the outcome and show a toast on failure, and no view is held. The EventListTask is bound to this
 * object in the constructor.
 */
package app.forum.request;

import android.app.Activity;

import app.api.ApiUrls;
import app.api2.EventListTask;
import app.util.DebugLog;
import app.util.EventHandler;

import java.util.HashMap;

/**
 * Implemented as a raw RequestCallback, so onSuccess receives the result as a plain Object.
 */
public class HandleMapCallback implements RequestCallback {
    private final String tag = HandleMapCallback.class.getName();
    private Activity activity;
    private EventListTask request;

    public HandleMapCallback(Activity activity) {
        this.activity = activity;
        request = new EventListTask(activity, this);
    }

    @Override
    public void onFinish() {
        DebugLog.logInfo(tag, "请求结束");
    }

    @Override
    public void onSuccess(int i, Object o, Object... param) {
        DebugLog.logInfo(tag, "请求成功");
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        DebugLog.logInfo(tag, "请求失败");
        EventHandler.toastError(activity, errorCode, errorMsg);
    }

    public void postHandle(String handle) {
        // A new map on each call keeps one post's parameters out of the next.
        HashMap<String, String> map = new HashMap<>();
        map.put("handle", handle);
        // The URL comes from a new ApiUrls built on the activity for each call, and the final true
        // is passed to requestPost as is.
        request.requestPost(new ApiUrls(activity).userShareHandleUrl(), map, true);
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(tag, "请求开始");

    }

}
