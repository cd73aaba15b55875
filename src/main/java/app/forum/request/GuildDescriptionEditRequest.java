/*
 * Submits a new description for a guild through GuildDescriptionRequest and shows a progress
 * dialog from onStart until onFinish. Success shows a toast and exits the screen, while failure
 * shows an error toast and leaves the screen open.
 */
package app.forum.request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.ixtania.founqforum.ui.GuildEditDescriptionActivity;

import app.api2.GuildDescriptionRequest;
import app.util.DebugLog;
import app.util.EventHandler;
import app.util.UiUtils;

public class GuildDescriptionEditRequest implements RequestCallback<String> {
    private final String TAG = GuildDescriptionEditRequest.class.getName();
    private Activity activity;
    private GuildDescriptionRequest api;

    /**
     * Set in onStart, and both onFinish and onSuccess cancel it, so neither may run before
     * onStart.
     */
    private ProgressDialog progressDialog;

    public GuildDescriptionEditRequest(Activity activity) {
        this.activity = activity;
        api = new GuildDescriptionRequest(activity, this);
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

    public void submitDescription(int guildId, String description) {
        // The guild id is sent as its decimal string (7 becomes "7"), followed by the description
        // text.
        api.start(guildId+"", description);
    }

    @Override
    public void onStart() {
        progressDialog = UiUtils.showProgressDialog(activity, "正在提交", "请稍后...");
        DebugLog.logInfo(TAG, "请求开始");
    }

    /**
     * The hosting activity must be a GuildEditDescriptionActivity, since it is cast to call exit.
     */
    @Override
    public void onSuccess(int status_code, String status_msg, Object... params) {
        DebugLog.logInfo(TAG, "请求成功");
        Toast.makeText(activity, "提交成功！", Toast.LENGTH_SHORT).show();
        ((GuildEditDescriptionActivity) activity).exit();
        progressDialog.cancel();
    }
}
