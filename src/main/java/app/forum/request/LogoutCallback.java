/*
 * Asks GuildQuitTask to leave a guild for the given id and updates the UI at each step of the
 * request. onStart opens a progress dialog that onSuccess and onFinish cancel, so both need
 * onStart first. Success shows a toast and calls the BlockSelectListener's onSelected. Failure
 * shows the error via EventHandler and leaves the listener uncalled.
 */
package app.forum.request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import app.api2.GuildQuitTask;
import app.util.DebugLog;
import app.util.EventHandler;
import app.util.UiUtils;

import callback.BlockSelectListener;

public class LogoutCallback implements RequestCallback<String> {

    private final String TAG = LogoutCallback.class.getName();
    private ProgressDialog progressDialog;
    private BlockSelectListener listener;
    private GuildQuitTask api;
    private Activity activity;

    public LogoutCallback(Activity activity, BlockSelectListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.api = new GuildQuitTask(activity, this);
    }

    @Override
    public void onFinish() {
        this.progressDialog.cancel();
        DebugLog.logInfo(TAG, "请求结束");
    }

    @Override
    public void onFailure(int code, String reason) {
        DebugLog.logInfo(TAG, "请求失败");
        EventHandler.toastError(activity, code, reason);
    }

    public void logout(int uid) {
        // The int id is sent as its decimal text, so logout(7) starts the task with "7".
        this.api.start("" + uid);
    }

    @Override
    public void onSuccess(int uid, String object, Object... others) {
        DebugLog.logInfo(TAG, "请求成功");
        Toast.makeText(activity, "退出成功！", Toast.LENGTH_SHORT).show();
        this.listener.onSelected();
        this.progressDialog.cancel();
    }

    @Override
    public void onStart() {
        this.progressDialog = UiUtils.showProgressDialog(activity, "正在退出", "请稍后...");
        DebugLog.logInfo(TAG, "请求开始");
    }
}
