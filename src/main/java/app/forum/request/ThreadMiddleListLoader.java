/*
 * Runs a keyword search through SearchRequest and shows the resulting ObjectList of ThreadMiddle
 * on a DataView, with showLoading and hideLoading around the request. On failure the view's
 * onLoadFailed runs before the error toast.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.SearchRequest;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.DataView;

import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.ThreadMiddle;

public class ThreadMiddleListLoader implements RequestCallback<ObjectList<ThreadMiddle>> {
	private final String 	tag = ThreadMiddleListLoader.class.getName();
	private Activity 		activity;
	private DataView		view;
	private SearchRequest 	api;

	public ThreadMiddleListLoader(Activity activity, DataView view) {
		this.activity = activity;
		this.view = view;
		api = new SearchRequest(activity, this);
	}
	
	@Override
	public void onFinish() {
		DebugLog.logInfo(tag, "请求结束");
		view.hideLoading();
	}

	@Override
	public void onStart() {
		DebugLog.logInfo(tag, "请求开始");
		view.showLoading();
	}

	@Override
	public void onSuccess(int code, ObjectList<ThreadMiddle> data, Object... args) {
		DebugLog.logInfo(tag, "请求成功");
		view.showData(data);
	}
	
	@Override
	public void onFailure(int code, String message) {
		DebugLog.logInfo(tag, "请求失败");
		view.onLoadFailed();
		EventHandler.toastError(activity, code, message);
	}

	public void loadThreadMiddles(String keyword, int page) {
		// Unlike the page, the keyword is passed as is, so a null keyword reaches
		// SearchRequest.start as null rather than as "null".
		api.start(keyword, ""+page);
	}
	
}
