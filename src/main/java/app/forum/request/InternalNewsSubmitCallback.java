/*
 * Submits the guild internal news text as a POST and, on success, shows a toast and closes the
 * editing screen. The progress dialog is created in onStart and cancelled in onSuccess and
 * onFinish, so those two need onStart to have run. Failures only show the error through
 * EventHandler.
 */
package app.forum.request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import app.api2.EventListTask;
import app.api.ApiUrls;
import app.util.DebugLog;
import app.util.EventHandler;
import app.util.UiUtils;

import com.ixtania.founqforum.ui.GuildEditInternalNewsActivity;

import java.util.HashMap;

public class InternalNewsSubmitCallback implements RequestCallback {

    private final String TAG = InternalNewsSubmitCallback.class.getName();
    private ProgressDialog progressDialog;
    private Activity activity;
    private EventListTask api;

    public InternalNewsSubmitCallback(Activity activity) {
        this.activity = activity;
        this.api = new EventListTask(activity, this);
    }

    @Override
    public void onFinish() {
        this.progressDialog.cancel();
        DebugLog.logInfo(TAG, "请求结束");
    }

    @Override
    public void onSuccess(int uid, Object object, Object... others) {
        DebugLog.logInfo(TAG, "请求成功");
        // The activity given to the constructor must be a GuildEditInternalNewsActivity, or this
        // cast throws ClassCastException.
        Toast.makeText(activity, "提交成功！", Toast.LENGTH_SHORT).show();
        ((GuildEditInternalNewsActivity) activity).exit();
        this.progressDialog.cancel();
    }

    @Override
    public void onFailure(int code, String reason) {
        DebugLog.logInfo(TAG, "请求失败");
        EventHandler.toastError(activity, code, reason);
    }

    public void submitInternalNews(String internalNews) {
        // The only form parameter is internal_news, which carries the text unchanged.
        HashMap<String, String> params = new HashMap<>();
        params.put("internal_news", internalNews);
        this.api.requestPost(new ApiUrls(activity).guildEditInternalNewsUrl(), params, true);
    }

    @Override
    public void onStart() {
        this.progressDialog = UiUtils.showProgressDialog(activity, "正在提交", "请稍后...");
        DebugLog.logInfo(TAG, "请求开始");
    }
}
