/*
 * Sends a sign-in for one guild id through a GuildInfoRequest2 task that holds this object as its
 * callback. A progress dialog and the DataView's loading state both run from onStart to onFinish.
 * Success passes the response string and the first extra value to showData, then cancels the
 * dialog. Failure marks the view failed and toasts the error.
 */
package app.forum.request;

import android.app.Activity;
import android.app.ProgressDialog;

import app.api2.GuildInfoRequest2;
import app.util.DebugLog;
import app.util.EventHandler;
import app.util.UiUtils;
import app.view.DataView;

/**
 * 签到请求
 * 
 */
public class SignInRequest implements RequestCallback<String> {

	private final String tag = SignInRequest.class.getName();
	private Activity activity;

	private GuildInfoRequest2 api;
	private DataView view;
	/**
	 * Created in onStart; onFinish and onSuccess cancel it, so they need onStart to have run
	 * first.
	 */
	private ProgressDialog dialog;

	public SignInRequest(Activity activity, DataView view) {
		this.activity = activity;
		this.view = view;
		this.api = new GuildInfoRequest2(activity,this);
	}

	@Override
	public void onStart() {
		dialog = UiUtils.showProgressDialog(activity, "正在签到", "请稍后...");
		DebugLog.logInfo(tag, "请求开始");
		view.showLoading();
	}

	@Override
	public void onFinish() {
		dialog.cancel();
		DebugLog.logInfo(tag, "请求结束");
		view.hideLoading();
	}

	@Override
	public void onSuccess(int code, String object, Object... obj) {
		DebugLog.logInfo(tag, "请求成功");
		// Requires at least one element in obj, since index 0 is read without a check.
		view.showData(object,obj[0]);
		dialog.cancel();
	}


	@Override
	public void onFailure(int code, String errorMsg) {
		DebugLog.logInfo(tag, "请求失败");
		view.onLoadFailed();
		EventHandler.toastError(activity, code, errorMsg);
	}



	public void signIn(int guildId) {
		String guildIdData = guildId + "";
		// For example, guild 12 is sent as "12".
		api.start(guildIdData);
	}

}
