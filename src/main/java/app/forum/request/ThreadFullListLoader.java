/*
 * Searches threads by keyword and page through ThreadListLoader and delivers the ObjectList of
 * ThreadFull to a ListLoadCallback. The view hears onListStart when the request begins,
 * onListLoaded on success, onListFailure after an error toast on failure, and onListFinish at the
 * end.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.ThreadListLoader;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.ListLoadCallback;

import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.ThreadFull;

public class ThreadFullListLoader implements RequestCallback<ObjectList<ThreadFull>> {
	private final String 	tag = ThreadFullListLoader.class.getName();
	private Activity 		activity;
	private ListLoadCallback view;
	private ThreadListLoader api;

	public ThreadFullListLoader(Activity activity, ListLoadCallback view) {
		this.activity = activity;
		this.view = view;
		api = new ThreadListLoader(activity, this);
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

	public void searchThreads(String keyword, int page) {
		// Because of the concatenation, a null keyword is sent as the text "null"; page 2 becomes
		// "2".
		api.start(""+keyword, ""+page);
	}
	
}
