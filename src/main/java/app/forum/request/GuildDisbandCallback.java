/*
 * Sends a guild disband request for a given id through GuildJoinTask2 and reacts to the request's
 * callbacks. onStart opens the progress dialog that onSuccess and onFinish later cancel, so both
 * rely on onStart having run first. On success it shows a toast and notifies the
 * BlockSelectListener. On failure it shows the error through EventHandler.
 */
package app.forum.request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import app.api2.GuildJoinTask2;
import app.util.DebugLog;
import app.util.EventHandler;
import app.util.UiUtils;

import callback.BlockSelectListener;

public class GuildDisbandCallback implements RequestCallback<String> {

    private final String TAG = GuildDisbandCallback.class.getName();
    private ProgressDialog progressDialog;
    private Activity activity;
    private BlockSelectListener listener;
    private GuildJoinTask2 api;

    public GuildDisbandCallback(Activity activity, BlockSelectListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.api = new GuildJoinTask2(activity, this);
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

    public void disbandGuild(int uid) {
        // The int id is turned into a string by concatenation with the empty string, so 42 becomes
        // "42".
        this.api.start("" + uid);
    }

    @Override
    public void onSuccess(int uid, String object, Object... others) {
        DebugLog.logInfo(TAG, "请求成功");
        Toast.makeText(activity, "解散公会成功！", Toast.LENGTH_SHORT).show();
        this.listener.onSelected();
        this.progressDialog.cancel();
    }

    @Override
    public void onStart() {
        this.progressDialog = UiUtils.showProgressDialog(activity, "正在解散", "请稍后...");
        DebugLog.logInfo(TAG, "请求开始");
    }
}
