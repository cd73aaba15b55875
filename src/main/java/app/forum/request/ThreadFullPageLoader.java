/*
 * Loads one page of ThreadFull entries for a keyword through ThreadListRequest and relays the
 * request's life cycle to a ListLoadCallback. The view gets onListStart first, then either
 * onListLoaded or an error toast followed by onListFailure, then onListFinish. Extra arguments
 * passed to onSuccess are ignored.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.ThreadListRequest;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.ListLoadCallback;

import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.ThreadFull;

public class ThreadFullPageLoader implements RequestCallback<ObjectList<ThreadFull>> {
	private final String 	tag = ThreadFullPageLoader.class.getName();
	private Activity 		activity;
	private ListLoadCallback view;
	private ThreadListRequest api;

	public ThreadFullPageLoader(Activity activity, ListLoadCallback view) {
		this.activity = activity;
		this.view = view;
		api = new ThreadListRequest(activity, this);
	}
	
	@Override
	public void onFinish() {
		DebugLog.logInfo(tag, "请求结束");
		view.onListFinish();
	}

	@Override
	public void onStart() {
		DebugLog.logInfo(tag, "请求开始");
		view.onListStart();
	}

	@Override
	public void onSuccess(int code, ObjectList<ThreadFull> data, Object... args) {
		DebugLog.logInfo(tag, "请求成功");
		view.onListLoaded(data);
	}
	
	@Override
	public void onFailure(int code, String message) {
		DebugLog.logInfo(tag, "请求失败");
		EventHandler.toastError(activity, code, message);
		view.onListFailure();
	}

	public void loadThreadPage(String keyword, int page) {
		// Both values are converted by string concatenation, so a null keyword becomes "null" and
		// page 4 becomes "4".
		api.start(""+keyword, ""+page);
	}
	
}
