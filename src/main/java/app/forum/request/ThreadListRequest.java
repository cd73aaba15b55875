/*
 * Loads a page of threads for a guild and list type and hands it to a ListLoadCallback. A key
 * given at construction is stored and sent first on every request, ahead of the guild id, list
 * type and page. These go to a ThreadListRequest4 task built with this object as its callback.
 * onListStart and onListFinish bracket the load. On success, only the list is passed. On failure,
 * the error is toasted and onListFailure is called.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.ThreadListRequest4;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.ListLoadCallback;

import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.ThreadFull;

/**
 * 帖子列表请求
 * 
 */
public class ThreadListRequest implements RequestCallback<ObjectList<ThreadFull>> {

	private final String tag = ThreadListRequest.class.getName();
	private Activity activity;

	private ThreadListRequest4 api;
	private ListLoadCallback view;
	/**
	 * Fixed for the life of the instance; querying with a different key takes a new
	 * ThreadListRequest.
	 */
	private String threadKey;

	public ThreadListRequest(Activity activity, ListLoadCallback view,
			String threadKey) {
		this.activity = activity;
		this.view = view;
		this.threadKey = threadKey;
		this.api = new ThreadListRequest4(activity,this);
	}

	@Override
	public void onStart() {
		DebugLog.logInfo(tag, "请求开始");
		view.onListStart();
	}

	@Override
	public void onFinish() {
		DebugLog.logInfo(tag, "请求结束");
		view.onListFinish();
	}

	@Override
	public void onSuccess(int code, ObjectList<ThreadFull> object,
			Object... obj) {
		DebugLog.logInfo(tag, "请求成功");
		view.onListLoaded(object);
	}


	@Override
	public void onFailure(int code, String errorMsg) {
		DebugLog.logInfo(tag, "请求失败");
		EventHandler.toastError(activity, code, errorMsg);
		view.onListFailure();
	}



	public void requestThreads(int guildId, String listRequestType, int page) {
		String guildIdData = guildId + "";
		// A null listRequestType becomes "null"; for example 6, "hot" and 1 are sent after the
		// stored key as "6", "hot" and "1".
		String listRequestTypeData = listRequestType + "";
		String pageData = page + "";
		api.start(threadKey, guildIdData,listRequestTypeData,pageData);
	}

}
