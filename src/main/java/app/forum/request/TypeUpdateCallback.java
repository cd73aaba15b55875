/*
 * Posts a new type value to the tiro task URL and shows progress in two places at once: the
 * DataView's loading state and a modal dialog. Both are opened in onStart and closed in onFinish,
 * so onFinish depends on onStart having set the dialog. Success calls showData with no arguments.
 * Failure shows the error as a toast and calls onLoadFailed.
 */
package app.forum.request;

import android.app.Activity;
import android.app.ProgressDialog;

import app.api2.EventListTask;
import app.api.ApiUrls;
import app.util.DebugLog;
import app.util.EventHandler;
import app.util.UiUtils;

import app.view.DataView;

import java.util.HashMap;

public class TypeUpdateCallback implements RequestCallback {

    private final String TAG = TypeUpdateCallback.class.getName();
    private ProgressDialog progressDialog;
    private Activity activity;
    private DataView view;
    private EventListTask api;

    public TypeUpdateCallback(Activity activity, DataView view) {
        this.activity = activity;
        this.view = view;
        this.api = new EventListTask(activity, this);
    }

    @Override
    public void onFinish() {
        DebugLog.logInfo(TAG, "请求结束");
        this.view.hideLoading();
        this.progressDialog.cancel();
    }

    @Override
    public void onSuccess(int uid, Object object, Object... others) {
        DebugLog.logInfo(TAG, "请求成功");
        this.view.showData();
    }

    @Override
    public void onFailure(int code, String reason) {
        DebugLog.logInfo(TAG, "请求失败");
        EventHandler.toastError(activity, code, reason);
        this.view.onLoadFailed();
    }

    public void updateType(int type) {
        HashMap<String, String> params = new HashMap<>();
        // The sole form parameter is type as decimal text, so updateType(2) posts type=2.
        params.put("type", "" + type);
        this.api.requestPost(new ApiUrls(activity).userTiroTaskUrl(), params, true);
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(TAG, "请求开始");
        this.view.showLoading();
        this.progressDialog = UiUtils.showProgressDialog(activity, "正在操作", "请稍后...");
    }
}
