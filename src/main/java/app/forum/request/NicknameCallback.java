/*
 * Sends a new nickname through NicknameUpdateTask while a modal progress dialog is shown. On
 * success it shows a toast and calls the DataView's showData with no arguments, so the string
 * result is not passed on. onStart creates the dialog and onFinish cancels it, so for the same
 * object they have to run in that order.
 */
package app.forum.request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import app.api2.NicknameUpdateTask;
import app.util.DebugLog;
import app.util.EventHandler;
import app.util.UiUtils;
import app.view.DataView;

public class NicknameCallback implements RequestCallback<String> {
    private final String tag = NicknameCallback.class.getName();
    private Activity activity;
    private NicknameUpdateTask request;
    private DataView listener;
    /**
     * Assigned only in onStart and null before the first request starts.
     */
    private ProgressDialog progressDialog;

    public NicknameCallback(Activity activity, DataView listener) {
        this.activity = activity;
        this.listener = listener;
        request = new NicknameUpdateTask(activity, this);
    }

    @Override
    public void onFinish() {
        DebugLog.logInfo(tag, "请求结束");
        // Throws a NullPointerException if called before onStart has set progressDialog.
        progressDialog.cancel();
        listener.hideLoading();
    }

    @Override
    public void onSuccess(int i, String data, Object... param) {
        DebugLog.logInfo(tag, "请求成功");
        Toast.makeText(activity,"设置昵称成功",Toast.LENGTH_SHORT).show();
        // Called without arguments, so the returned string data is not forwarded.
        listener.showData();
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        DebugLog.logInfo(tag, "请求失败");
        EventHandler.toastError(activity, errorCode, errorMsg);
        listener.onLoadFailed();
    }

    public void setNickname(String nickname) {
        // The nickname goes to the task unchanged as its single argument.
        request.start(nickname);
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(tag, "请求开始");
        progressDialog = UiUtils.showProgressDialog(activity, "正在设置昵称", "请稍后...");
        listener.showLoading();
    }

}
