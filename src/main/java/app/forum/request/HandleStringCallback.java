/*
 * Starts an ImageSaveTask with a string of accounts and only logs the lifecycle, showing errors
 * through EventHandler. The string result in onSuccess is not used. The task is created once in
 * the constructor with this object as its callback.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.ImageSaveTask;
import app.util.DebugLog;
import app.util.EventHandler;

public class HandleStringCallback implements RequestCallback<String> {
    private final String tag = HandleStringCallback.class.getName();
    private Activity activity;
    private ImageSaveTask request;

    public HandleStringCallback(Activity activity) {
        this.activity = activity;
        request = new ImageSaveTask(activity, this);
    }

    @Override
    public void onFinish() {
        DebugLog.logInfo(tag, "请求结束");
    }

    @Override
    public void onSuccess(int i, String data, Object... param) {
        DebugLog.logInfo(tag, "请求成功");
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        DebugLog.logInfo(tag, "请求失败");
        EventHandler.toastError(activity, errorCode, errorMsg);
    }

    public void fetchAccount(String accounts) {
        // The accounts string is passed to the task unchanged as its single argument.
        request.start(accounts);
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(tag, "请求开始");

    }

}
