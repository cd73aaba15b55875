/*
 * Runs a ThreadActionRequest for a thread id and maps its lifecycle to a SimpleCallback. Loading
 * is shown on start and hidden on finish. On failure an error toast appears before onLoadFailed.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.ThreadActionRequest;
import app.util.DebugLog;
import app.util.EventHandler;
import callback.SimpleCallback;

public class StringCallback implements RequestCallback<String> {

    private ThreadActionRequest request;
    private SimpleCallback view;
    private Activity activity;
    private final String tag = StringCallback.class.getName();
    public StringCallback(Activity activity, SimpleCallback view){
        this.activity = activity;
        this.view = view;
        request = new ThreadActionRequest(activity, this);
    }

    @Override
    public void onFinish() {
        DebugLog.logInfo(tag, "请求结束");
        view.hideLoading();
    }

    @Override
    public void onFailure(int statusCode, String error_msg) {
        DebugLog.logInfo(tag,"请求失败");
        EventHandler.toastError(activity, statusCode, error_msg);
        view.onLoadFailed();
    }

    public void loadString(int tid){
        // The thread id is sent as a decimal string, so 301 becomes "301".
        request.start(""+tid);
    }

    @Override
    public void onSuccess(int statusCode, String result, Object... extra) {
        DebugLog.logInfo(tag, "请求成功");
        // The String result is not passed on: the view only learns that the action succeeded.
        view.showData();
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(tag, "请求开始");
        view.showLoading();
    }
}
