/*
 * Posts an other_uid form field to the system mail delete URL from ApiUrls via an EventListTask
 * and reports the outcome to a DataView. A progress dialog opened in onStart is cancelled in
 * onFinish and in onSuccess, and the view's loading state follows the same start and finish. The
 * response body is not read: success calls the no-argument showData. Failure toasts the error and
 * calls onLoadFailed.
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

/**
 * 他人请求
 * 
 */
public class OtherUserRequest implements RequestCallback {

	private final String tag = OtherUserRequest.class.getName();
	private Activity activity;
	private EventListTask api;
	/**
	 * Set in onStart and cancelled in onFinish and onSuccess, which therefore need onStart to have
	 * run first.
	 */
	private ProgressDialog dialog;
	private DataView view;

	public OtherUserRequest(Activity activity, DataView view) {
		this.activity = activity;
		this.view = view;
		this.api = new EventListTask(activity, this);
	}

	@Override
	public void onStart() {
		dialog = UiUtils.showProgressDialog(activity, "正在请求", "请稍后...");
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
	public void onSuccess(int code, Object object, Object... obj) {
		DebugLog.logInfo(tag, "请求成功");
		dialog.cancel();
		view.showData();
	}


	@Override
	public void onFailure(int code, String errorMsg) {
		DebugLog.logInfo(tag, "请求失败");
		EventHandler.toastError(activity, code, errorMsg);
		view.onLoadFailed();
	}



	public void requestOtherUser(int otherUid) {
		String payload = otherUid + "";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("other_uid", payload);
		// A new ApiUrls is created per call; the map holds only other_uid, for example uid 77
		// posts "77".
		api.requestPost(new ApiUrls(activity).systemMailDelUrl(), map, true);
	}

}
