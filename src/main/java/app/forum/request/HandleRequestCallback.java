/*
 * Posts a handle action for another user to the mail blacklist handle URL and shows the request's
 * progress both in a modal progress dialog and in the DataView. onStart shows both, and onSuccess
 * and onFinish cancel the dialog. The view receives showData, onLoadFailed and hideLoading. The
 * class implements the raw RequestCallback, so onSuccess receives a plain Object.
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

public class HandleRequestCallback implements RequestCallback {

    private final String TAG = HandleRequestCallback.class.getName();
    private ProgressDialog progressDialog;
    private Activity activity;
    private DataView listener;
    private EventListTask api;

    public HandleRequestCallback(Activity activity, DataView listener) {
        this.activity = activity;
        this.listener = listener;
        this.api = new EventListTask(activity, this);
    }

    @Override
    public void onFinish() {
        this.progressDialog.cancel();
        DebugLog.logInfo(TAG, "请求结束");
        this.listener.hideLoading();
    }

    @Override
    public void onSuccess(int uid, Object object, Object... others) {
        DebugLog.logInfo(TAG, "请求成功");
        this.progressDialog.cancel();
        this.listener.showData();
    }

    @Override
    public void onFailure(int code, String reason) {
        DebugLog.logInfo(TAG, "请求失败");
        EventHandler.toastError(activity, code, reason);
        this.listener.onLoadFailed();
    }

    public void handleRequest(int otherUid, String handle) {
        // Builds the form parameters: other_uid as the decimal text of otherUid, and handle passed
        // through as given. A new ApiUrls is created on each call to resolve the URL.
        HashMap<String, String> params = new HashMap<>();
        params.put("other_uid", "" + otherUid);
        params.put("handle", handle);
        this.api.requestPost(new ApiUrls(activity).userMailBlacklistHandleUrl(), params, true);
    }

    @Override
    public void onStart() {
        this.progressDialog = UiUtils.showProgressDialog(activity, "正在请求", "请稍后...");
        DebugLog.logInfo(TAG, "请求开始");
        this.listener.showLoading();
    }
}
