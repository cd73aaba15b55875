/*
 * Runs a ReplyOperationTask for an id and an rid. The callbacks only log each stage and show a
 * toast on failure. The task is created in the constructor with this object as its callback.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.ReplyOperationTask;
import app.util.DebugLog;
import app.util.EventHandler;

public class StatusCallback implements RequestCallback<String> {
    private final String tag = StatusCallback.class.getName();
    private Activity activity;
    private ReplyOperationTask request;

    public StatusCallback(Activity activity) {
        this.activity = activity;
        request = new ReplyOperationTask(activity, this);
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

    public void requestPage(int id,int rid) {
        // Both ints are sent as strings in order, so id 10 and rid 3 become "10" and "3".
        request.start(""+id, ""+rid);
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(tag, "请求开始");
    }

}
