/*
 * Posts a thread_id form field to the forum thread delete URL from ApiUrls through an
 * EventListTask and reports back to a DataView. A progress dialog shown in onStart is cancelled in
 * onFinish and also in onSuccess, while the view shows loading over the same span. The response
 * object is not read: success calls showData with no arguments. Failure toasts the error and calls
 * onLoadFailed.
 */
package app.forum.request;

import android.app.Activity;
import android.app.ProgressDialog;

import app.api.ApiUrls;
import app.api2.EventListTask;
import app.util.DebugLog;
import app.util.EventHandler;
import app.util.UiUtils;
import app.view.DataView;

import java.util.HashMap;

/**
 * 帖子操作请求
 * 
 */
public class ThreadDetailRequest implements RequestCallback {

	private final String tag = ThreadDetailRequest.class.getName();
	private Activity activity;
	private EventListTask api;
	/**
	 * Assigned in onStart and cancelled in onFinish and onSuccess, so onStart must run before
	 * either of them.
	 */
	private ProgressDialog dialog;
	private DataView view;

	public ThreadDetailRequest(Activity activity, DataView view) {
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



	public void requestThread(int threadId) {
		String payload = threadId + "";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("thread_id", payload);
		// ApiUrls is built from the activity on each call; for example thread 301 posts thread_id
		// "301".
		api.requestPost(new ApiUrls(activity).forumThreadDeleteUrl(), map, true);
	}

}
