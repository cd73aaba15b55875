/*
 * Reports an item through ReportTask, identified by a type code and an id. It shows a toast on
 * success and an error toast on failure, and otherwise only logs.
 */
package app.forum.request;

import android.app.Activity;
import android.widget.Toast;

import app.api2.ReportTask;
import app.util.DebugLog;
import app.util.EventHandler;

public class ReportRequest implements RequestCallback<String> {
    private final String TAG = ReportRequest.class.getName();
    private Activity activity;
    private ReportTask api;

    public ReportRequest(Activity activity) {
        this.activity = activity;
        api = new ReportTask(activity, this);
    }

    @Override
    public void onFinish() {
        DebugLog.logInfo(TAG, "请求结束");
    }

    @Override
    public void onFailure(int status_code, String status_msg) {
        DebugLog.logInfo(TAG, "请求失败");
        EventHandler.toastError(activity, status_code, status_msg);
    }

    public void submitReport(int type, int id) {
        // Both values are sent as decimal strings, so type 2 and id 40 go out as "2" and "40".
        api.start("" + type, "" + id);
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(TAG, "请求开始");
    }

    @Override
    public void onSuccess(int status_code, String status_msg, Object... params) {
        DebugLog.logInfo(TAG, "请求成功");
        Toast.makeText(activity, "举报成功！", Toast.LENGTH_SHORT).show();
    }
}
