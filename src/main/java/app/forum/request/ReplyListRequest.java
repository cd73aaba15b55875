/*
 * Loads thread replies and forwards them to a ListLoadCallback. The constructor accepts only a
 * PostActivity but stores it as a plain Activity, which is used for the error toasts. It also
 * builds a LoadThreadReplies task with this object as its callback. requestReplies converts its
 * five arguments to strings for that task. onListStart and onListFinish bracket the load. On
 * success, only the list is passed. On failure, the error is toasted before onListFailure.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.LoadThreadReplies;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.ListLoadCallback;

import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.ReplyFull;
import com.ixtania.founqforum.ui.PostActivity;

/**
 * 回复列表请求
 * 
 */
public class ReplyListRequest implements RequestCallback<ObjectList<ReplyFull>> {

	private final String tag = ReplyListRequest.class.getName();
	private Activity activity;

	private LoadThreadReplies api;
	private ListLoadCallback view;

	public ReplyListRequest(PostActivity activity, ListLoadCallback view) {
		this.activity = activity;
		this.view = view;
		this.api = new LoadThreadReplies(activity,this);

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
	public void onSuccess(int code, ObjectList<ReplyFull> object,
			Object... obj) {
		DebugLog.logInfo(tag, "请求成功");
		// Unlike the paged requests that read obj[0], extra values are ignored here, so an empty
		// obj is fine.
		view.onListLoaded(object);
	}


	@Override
	public void onFailure(int code, String errorMsg) {
		DebugLog.logInfo(tag, "请求失败");
		EventHandler.toastError(activity, code, errorMsg);
		view.onListFailure();
	}



	/**
	 * Arguments are sent as strings in the order threadId, ownerOnly, replyDesc, start, length. A
	 * null start becomes "null". Example: 10, 1, 0 give "10", "1", "0".
	 */
	public void requestReplies(int threadId, int ownerOnly, int replyDesc,
			String start, int length) {
		String threadIdData = threadId + "";
		String ownerOnlyData = ownerOnly + "";
		String replyDescData = replyDesc + "";
		String startData = start + "";
		String lengthData = length + "";
		api.start(threadIdData,ownerOnlyData,replyDescData, startData, lengthData);
	}

}
