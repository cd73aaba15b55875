/*
 * Fetches sign-in statistics through a SignInTask and shows them in a DataView while a modal
 * progress dialog is open. loadSignInfo starts the task, which was given this object as its
 * callback. onStart opens the dialog and the loading state, and onFinish closes both. onFailure
 * shows an error toast and marks the view failed. onSuccess passes the SignInfo and the first
 * extra value to the view.
 */
package app.forum.request;

import android.app.Activity;
import android.app.ProgressDialog;

import app.api2.SignInTask;
import app.util.DebugLog;
import app.util.EventHandler;
import app.util.UiUtils;
import app.view.DataView;
import com.ixtania.founqforum.entity.SignInfo;

public class SignInfoCallback implements RequestCallback<SignInfo> {

    private final String tag = SignInfoCallback.class.getName();

    private Activity activity;

    private DataView view;

    private SignInTask request;

    /**
     * Created in onStart and cancelled only in onFinish; it stays null until onStart runs.
     */
    private ProgressDialog progressDialog;

    public SignInfoCallback(Activity activity, DataView view) {
        super();
        this.activity = activity;
        this.view = view;
        this.request = new SignInTask(activity, this);
    }

    @Override
    public void onFinish() {
        DebugLog.logInfo(tag, "请求结束");
        // Depends on onStart having run first, since that is where the dialog is assigned.
        progressDialog.cancel();
        this.view.hideLoading();
    }

    @Override
    public void onFailure(int status, String message) {
        DebugLog.logInfo(tag, "请求失败");
        EventHandler.toastError(activity, status, message);
        this.view.onLoadFailed();
    }

    /**
     * 获取签到统计信息
     */
    public void loadSignInfo() {
        this.request.start();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(int status, SignInfo data, Object... otherData) {
        DebugLog.logInfo(tag, "请求成功");
        // Needs at least one element in otherData; an empty array throws
        // ArrayIndexOutOfBoundsException.
        this.view.showData(data, otherData[0]);
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(tag, "请求开始");
        progressDialog = UiUtils.showProgressDialog(
                activity, "正在获取信息", "请稍后...");
        this.view.showLoading();
    }

}
