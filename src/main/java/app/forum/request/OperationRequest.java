/*
 * Sends an action on a user's guild membership request through GuildJoinHandleTask and shows a
 * progress dialog from onStart until onFinish. On success it shows a toast and calls the
 * BlockSelectListener's onSelected, and a failure only shows an error toast.
 */
package app.forum.request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import app.api2.GuildJoinHandleTask;
import app.util.DebugLog;
import app.util.EventHandler;
import app.util.UiUtils;
import callback.BlockSelectListener;

public class OperationRequest implements RequestCallback<String> {

    private final String TAG = OperationRequest.class.getName();
    private Activity activity;
    private GuildJoinHandleTask api;
    private BlockSelectListener view;
    /**
     * Created in onStart and cancelled in both onSuccess and onFinish, so neither may run before
     * onStart.
     */
    private ProgressDialog progressDialog;

    public OperationRequest(Activity activity, BlockSelectListener view) {
        this.activity = activity;
        this.view = view;
        api = new GuildJoinHandleTask(activity, this);
    }

    @Override
    public void onFinish() {
        progressDialog.cancel();
        DebugLog.logInfo(TAG, "请求结束");
    }

    @Override
    public void onFailure(int status_code, String status_msg) {
        DebugLog.logInfo(TAG, "请求失败");
        EventHandler.toastError(activity, status_code, status_msg);
    }

    public void submitOperation(String action, int userId, int guildId) {
        // The action string goes first, unchanged, then the user id and the guild id as decimal
        // strings, so ("x", 3, 9) sends "x", "3", "9".
        api.start(action, "" + userId, "" + guildId);
    }

    @Override
    public void onStart() {

        progressDialog = UiUtils.showProgressDialog(activity, "正在操作", "请稍后...");
        DebugLog.logInfo(TAG, "请求开始");
    }

    @Override
    public void onSuccess(int status_code, String status_msg, Object... params) {
        DebugLog.logInfo(TAG, "请求成功");
        Toast.makeText(activity, "操作成功！", Toast.LENGTH_SHORT).show();
        view.onSelected();
        progressDialog.cancel();
    }
}
