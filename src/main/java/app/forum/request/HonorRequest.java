/*
 * Posts a honor_id form field to the user honor URL from ApiUrls through an EventListTask and
 * reports the outcome to a DataView. A progress dialog opened in onStart is cancelled in onFinish
 * and again in onSuccess, alongside the view's loading state. The response object is not read:
 * success only calls the no-argument showData. Failure toasts the error and calls onLoadFailed.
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
 * 荣誉称号启用请求
 * 
 */
public class HonorRequest implements RequestCallback {

	private final String tag = HonorRequest.class.getName();
	private Activity activity;
	private EventListTask api;
	/**
	 * Created in onStart; onFinish and onSuccess call cancel on it, so they rely on onStart having
	 * run first.
	 */
	private ProgressDialog dialog;
	private DataView view;

	public HonorRequest(Activity activity, DataView view) {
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



	public void requestHonor(int honorId) {
		String payload = honorId + "";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("honor_id", payload);
		// A fresh ApiUrls is built from the activity on each call to get the target URL; the map
		// holds only honor_id, for example honor 5 posts "5".
		api.requestPost(new ApiUrls(activity).userUseHonorUrl(), map, true);
	}

}
