/*
 * Sends one action request for a thread through ThreadActionTask, registering itself as that
 * task's callback. Start, finish and success are only logged, and a failure is also shown to the
 * user through EventHandler.toastError.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.ThreadActionTask;
import app.util.DebugLog;
import app.util.EventHandler;

public class ActionRequest implements RequestCallback<String> {

    private final String TAG = ActionRequest.class.getName();
    private Activity activity;
    private ThreadActionTask api;

    public ActionRequest(Activity activity) {
        this.activity = activity;
        api = new ThreadActionTask(activity, this);
    }

    @Override
    public void onFinish() {
        DebugLog.logInfo(TAG, "请求结束");
    }

    @Override
    public void onFailure(int status_code, String status_msg) {
        DebugLog.logInfo(TAG, "请求失败");
        EventHandler.toastError(activity, status_code, status_msg);
    }

    /**
     * The id goes out as its decimal string, so thread 42 is sent as "42".
     */
    public void sendAction(int threadId) {
        api.start("" + threadId);
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(TAG, "请求开始");
    }

    @Override
    public void onSuccess(int status_code, String status_msg, Object... params) {
        DebugLog.logInfo(TAG, "请求成功");
    }
}
