/*
 * Removes one member from a guild through a RemoveGuildMember task that holds this object as its
 * callback, and tells a BlockSelectListener when that succeeds. kickMember sends the guild id and
 * uid as decimal strings. A progress dialog lives from onStart to onFinish. Success shows a short
 * toast, calls onSelected and cancels the dialog. Failure only toasts the error code and message.
 */
package app.forum.request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import app.api2.RemoveGuildMember;
import app.util.DebugLog;
import app.util.EventHandler;
import app.util.UiUtils;
import callback.BlockSelectListener;

/**
 * 踢出成员请求
 * 
 */
public class KickMemberRequest implements RequestCallback<String> {

	private final String tag = KickMemberRequest.class.getName();
	private Activity activity;

	private RemoveGuildMember api;
	private BlockSelectListener view;
	/**
	 * Assigned in onStart, so onFinish and onSuccess depend on onStart having run before them.
	 */
	private ProgressDialog dialog;

	public KickMemberRequest(Activity activity, BlockSelectListener view) {
		this.activity = activity;
		this.view = view;
		this.api = new RemoveGuildMember(activity, this);
	}

	@Override
	public void onStart() {
		dialog = UiUtils.showProgressDialog(activity, "正在踢出", "请稍后...");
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
		Toast.makeText(activity, "踢出成功！", Toast.LENGTH_SHORT).show();
		view.onSelected();
		dialog.cancel();
	}


	@Override
	public void onFailure(int code, String errorMsg) {
		DebugLog.logInfo(tag, "请求失败");
		EventHandler.toastError(activity, code, errorMsg);
	}



	public void kickMember(int guildId, int uid) {
		String guildIdData = guildId + "";
		String uidData = uid + "";
		// Order is guild id then uid; for example 3 and 1024 become "3" and "1024".
		api.start(guildIdData, uidData);
	}

}
