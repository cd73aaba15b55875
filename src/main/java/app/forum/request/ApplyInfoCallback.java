/*
 * Connects an ApplyProgressTask to a DataView and a modal progress dialog. The constructor gives
 * the task this object as its callback, and loadApplyInfo starts it. onStart opens the dialog and
 * puts the view into its loading state. onSuccess passes the ProgressInfo to the view, onFailure
 * marks the view failed and shows an error toast, and onFinish closes both the dialog and the
 * loading state.
 */
package app.forum.request;

import android.app.Activity;
import android.app.ProgressDialog;

import app.api2.ApplyProgressTask;
import app.util.DebugLog;
import app.util.EventHandler;
import app.util.UiUtils;
import app.view.DataView;
import com.ixtania.founqforum.entity.ProgressInfo;

public class ApplyInfoCallback implements RequestCallback<ProgressInfo> {

    private final String tag = ApplyInfoCallback.class.getName();

    private Activity activity;

    private DataView view;

    private ApplyProgressTask request;

    /**
     * Assigned only in onStart and cancelled in onFinish, so it is null until onStart first runs.
     */
    private ProgressDialog progressDialog;

    public ApplyInfoCallback(Activity activity, DataView view) {
        super();
        this.activity = activity;
        this.view = view;
        this.request = new ApplyProgressTask(this.activity, this);
    }

    @Override
    public void onFinish() {
        // Depends on onStart having run for this request, since that is the only place the dialog
        // is created.
        progressDialog.cancel();
        DebugLog.logInfo(tag, "请求结束");
        this.view.hideLoading();
    }

    @Override
    public void onFailure(int status, String message) {
        DebugLog.logInfo(tag, "请求失败");
        this.view.onLoadFailed();
        EventHandler.toastError(activity, status, message);
    }

    /**
     * 获取申请信息
     */
    public void loadApplyInfo() {
        // The task takes no arguments here, so each call asks for the same apply information
        // again.
        this.request.start();
    }

    @Override
    public void onSuccess(int status, ProgressInfo data, Object... otherData) {
        DebugLog.logInfo(tag, "请求成功");
        this.view.showData(data);
    }

    @Override
    public void onStart() {
        progressDialog = UiUtils.showProgressDialog(activity, "正在获取申请信息", "请稍后...");
        DebugLog.logInfo(tag, "请求开始");
        this.view.showLoading();
    }

}
