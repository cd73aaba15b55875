/*
 * Starts a SetGuildMemberLevel task for one guild member and reports the result to a
 * BlockSelectListener. changeDuty turns the guild id, uid and target duty id into decimal strings
 * for that task, which was built with this object as its callback. onStart opens a progress
 * dialog, and onFinish and onSuccess cancel it. Success shows a short toast and calls the
 * listener's onSelected. Failure only goes to EventHandler.toastError, so the listener hears
 * nothing in that case.
 */
package app.forum.request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import app.api2.SetGuildMemberLevel;
import app.util.DebugLog;
import app.util.EventHandler;
import app.util.UiUtils;
import callback.BlockSelectListener;

/**
 * 职责变更请求
 * 
 */
public class DutyChangeRequest implements RequestCallback<String> {

	private final String tag = DutyChangeRequest.class.getName();
	private Activity activity;

	private SetGuildMemberLevel api;
	private BlockSelectListener view;
	/**
	 * Assigned only in onStart, and dereferenced in onFinish and onSuccess, so onStart has to run
	 * before either of them.
	 */
	private ProgressDialog dialog;

	public DutyChangeRequest(Activity activity, BlockSelectListener view) {
		this.activity = activity;
		this.view = view;
		this.api = new SetGuildMemberLevel(activity, this);
	}

	@Override
	public void onStart() {
		dialog = UiUtils.showProgressDialog(activity, "正在操作", "请稍后...");
		DebugLog.logInfo(tag, "请求开始");
	}

	@Override
	public void onFinish() {
		dialog.cancel();
		DebugLog.logInfo(tag, "请求结束");
	}

	@Override
	public void onSuccess(int code, String object, Object... obj) {
		DebugLog.logInfo(tag, "请求成功");
		Toast.makeText(activity, "职责变更成功！", Toast.LENGTH_SHORT).show();
		view.onSelected();
		dialog.cancel();
	}


	@Override
	public void onFailure(int code, String errorMsg) {
		DebugLog.logInfo(tag, "请求失败");
		EventHandler.toastError(activity, code, errorMsg);
	}



	public void changeDuty(int guildId, int uid, int targetDutyId) {
		String guildIdData = guildId + "";
		String uidData = uid + "";
		String targetDutyIdData = targetDutyId + "";
		// Arguments keep the order guild id, uid, target duty id; for example 3, 17 and 2 become
		// "3", "17" and "2".
		api.start(guildIdData,uidData,targetDutyIdData);
	}

}
