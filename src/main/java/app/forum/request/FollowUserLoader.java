/*
 * Posts a user id and a handle value to the URL from ApiUrls.userFriendHandleUrl through
 * EventListTask, and reflects the request on both a modal progress dialog and a DataView. onStart
 * creates the dialog that onSuccess and onFinish cancel, so onStart must run before either of
 * them. The response data is not passed on; the view only gets showData() with no arguments.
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

public class FollowUserLoader implements RequestCallback {
	private final String 		tag = FollowUserLoader.class.getName();
	private Activity 			activity;
	private DataView 			view;
	private EventListTask 		api;
	/**
	 * Set in onStart; it stays null until the first request starts.
	 */
	private ProgressDialog 		progressDialog;
	
	public FollowUserLoader(Activity activity, DataView view) {
		this.activity = activity;
		this.view = view;
		api = new EventListTask(activity, this);
	}

	@Override
	public void onFinish() {
		progressDialog.cancel();
		DebugLog.logInfo(tag, "请求结束");
		view.hideLoading();
	}

	@Override
	public void onStart() {
		progressDialog = UiUtils.showProgressDialog(activity, "正在请求", "请稍后...");
		DebugLog.logInfo(tag, "请求开始");
		view.showLoading();
	}

	@Override
	public void onSuccess(int code, Object data, Object...args) {
		DebugLog.logInfo(tag, "请求成功");
		progressDialog.cancel();
		view.showData();
	}

	@Override
	public void onFailure(int code, String message) {
		DebugLog.logInfo(tag, "请求失败");
		EventHandler.toastError(activity, code, message);
		view.onLoadFailed();
	}
	
	public void followUser(int userId, String handle) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The id is sent as decimal text, e.g. 42 becomes "42".
		params.put("other_uid", userId+"");
		params.put("handle", handle);
		// A new ApiUrls is built from the activity on each call to get the target URL.
		api.requestPost(new ApiUrls(activity).userFriendHandleUrl(), params, true);
	}
	
}
