/*
 * Sends a join request for a guild id through GuildJoinTask and reports the outcome. A progress
 * dialog shows while it runs. On success a toast appears and the listener's onSelected is called;
 * on failure an error toast appears.
 */
package app.forum.request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import app.api2.GuildJoinTask;
import app.util.DebugLog;
import app.util.EventHandler;
import app.util.UiUtils;
import callback.BlockSelectListener;

public class JoinApplyCallback implements RequestCallback<String> {

    private GuildJoinTask request;
    private BlockSelectListener view;
    private Activity activity;
    /**
     * Set in onStart. Both onSuccess and onFinish cancel it, so it has to exist before either
     * runs.
     */
    private ProgressDialog progressDialog;
    private final String tag = JoinApplyCallback.class.getName();

    public JoinApplyCallback(Activity activity, BlockSelectListener view){
        this.activity = activity;
        this.view = view;
        request = new GuildJoinTask(activity,this);
    }


    @Override
    public void onFinish() {
        progressDialog.cancel();
        DebugLog.logInfo(tag, "请求结束");
    }

    @Override
    public void onFailure(int statusCode, String error_msg) {
        DebugLog.logInfo(tag,"请求失败");
        EventHandler.toastError(activity, statusCode, error_msg);
    }

    public void applyJoin(int guildId){
        // The id is sent as a decimal string, so 42 becomes "42".
        request.start(guildId+"");
    }

    @Override
    public void onSuccess(int statusCode, String respose, Object... extra) {
        DebugLog.logInfo(tag, "请求成功");
        Toast.makeText(activity, "申请成功！", Toast.LENGTH_SHORT).show();
        // The listener is told only after the toast, and only on success.
        view.onSelected();
        progressDialog.cancel();
    }

    @Override
    public void onStart() {
        progressDialog = UiUtils.showProgressDialog(activity, "正在申请加入", "请稍后...");
        DebugLog.logInfo(tag, "请求开始");
    }
}
