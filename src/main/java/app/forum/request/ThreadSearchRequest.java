/*
 * Loads a page of threads for a guild with an essence flag through a ThreadListRequest3 task that
 * uses this object as its callback, and shows them in a DataView. onStart and onFinish show and
 * hide loading. On success, only the ObjectList goes to showData. On failure, the view is marked
 * failed before the error is toasted.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.ThreadListRequest3;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.DataView;

import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.ThreadFull;

/**
 * 帖子列表请求
 * 
 */
public class ThreadSearchRequest implements RequestCallback<ObjectList<ThreadFull>> {

	private final String tag = ThreadSearchRequest.class.getName();
	private Activity activity;

	private ThreadListRequest3 api;
	private DataView view;

	public ThreadSearchRequest(Activity activity, DataView view) {
		this.activity = activity;
		this.view = view;
		this.api = new ThreadListRequest3( activity,this);
	}

	@Override
	public void onStart() {
		DebugLog.logInfo(tag, "请求开始");
		view.showLoading();
	}

	@Override
	public void onFinish() {
		DebugLog.logInfo(tag, "请求结束");
		view.hideLoading();
	}

	@Override
	public void onSuccess(int code, ObjectList<ThreadFull> object,
			Object... obj) {
		DebugLog.logInfo(tag, "请求成功");
		view.showData(object);
	}


	@Override
	public void onFailure(int code, String errorMsg) {
		DebugLog.logInfo(tag, "请求失败");
		view.onLoadFailed();
		EventHandler.toastError(activity, code, errorMsg);
	}



	public void searchThreads(int guildId, int page,
			boolean essence) {
		String guildIdData = guildId + "";
		String pageData = page + "";
		// A boolean concatenates to "true" or "false"; for example 6, 2 and true become "6", "2"
		// and "true".
		String essenceData = essence + "";

		api.start(guildIdData, pageData, essenceData);
	}

}
