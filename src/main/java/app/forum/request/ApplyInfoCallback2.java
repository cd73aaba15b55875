/*
 * Fetches application info for an id and passes the request's lifecycle on to a DataView, with a
 * modal progress dialog shown while it runs. The constructor builds an ApplyInfoTask with this
 * object as its callback, so the task reports back through onStart, onSuccess, onFailure and
 * onFinish. onStart creates the dialog that onFinish cancels, so onStart has to run before
 * onFinish.
 */
package app.forum.request;

import android.app.Activity;
import android.app.ProgressDialog;

import app.api2.ApplyInfoTask;
import app.util.DebugLog;
import app.util.EventHandler;
import app.util.UiUtils;
import app.view.DataView;

import com.ixtania.founqforum.entity.ApplyInfo;

public class ApplyInfoCallback2 implements RequestCallback<ApplyInfo> {
    /**
     * Class.getName gives the fully qualified name, app.forum.request.ApplyInfoCallback2, which
     * tags every log line.
     */
    private final String tag = ApplyInfoCallback2.class.getName();
    private Activity activity;
    private DataView listener;
    private ApplyInfoTask request;
    /**
     * Set only in onStart and null until the first request starts.
     */
    private ProgressDialog progressDialog;

    public ApplyInfoCallback2(Activity activity, DataView listener) {
        this.activity = activity;
        this.listener = listener;
        request = new ApplyInfoTask(activity, this);
    }

    @Override
    public void onFinish() {
        // Throws a NullPointerException if onStart has not run yet, because that is the only place
        // progressDialog is assigned.
        progressDialog.cancel();
        DebugLog.logInfo(tag, "请求结束");
        listener.hideLoading();
    }

    @Override
    public void onSuccess(int i, ApplyInfo data, Object... param) {
        DebugLog.logInfo(tag, "请求成功");
        listener.showData(data);
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        DebugLog.logInfo(tag, "请求失败");
        listener.onLoadFailed();
        EventHandler.toastError(activity, errorCode, errorMsg);

    }

    public void fetchApply(int id) {
        // The task takes string arguments, so the id is converted to text: 42 becomes "42".
        request.start(""+id);
    }

    @Override
    public void onStart() {
        progressDialog = UiUtils.showProgressDialog(activity, "正在获取申请信息", "请稍后...");
        DebugLog.logInfo(tag, "请求开始");
        listener.showLoading();
    }

}
