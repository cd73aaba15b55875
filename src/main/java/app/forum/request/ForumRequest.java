/*
 * Loads one MainForum object by id and drives a DataView through its loading, data and failure
 * states. requestForum sends the id as a decimal string to a MainForumRequest task built with this
 * object as its callback. onStart and onFinish show and hide the view's loading state. onSuccess
 * passes the MainForum to showData, and onFailure toasts the error before calling onLoadFailed.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.MainForumRequest;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.DataView;

import com.ixtania.founqforum.entity.MainForum;

/**
 * 主版块请求
 * 
 */
public class ForumRequest implements RequestCallback<MainForum> {

	private final String tag = ForumRequest.class.getName();
	private Activity activity;
	private MainForumRequest api;
	private DataView view;

	public ForumRequest(Activity activity,DataView view) {
		this.activity = activity;
		this.view = view;
		this.api = new MainForumRequest(activity,this);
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
	public void onSuccess(int code,MainForum object,
			Object... obj) {
		DebugLog.logInfo(tag, "请求成功");
		view.showData(object);
	}


	@Override
	public void onFailure(int code, String errorMsg) {
		DebugLog.logInfo(tag, "请求失败");
		EventHandler.toastError(activity, code, errorMsg);
		view.onLoadFailed();
	}



	public void requestForum(int threadId) {
		String payload = threadId + "";
		// The id is sent as its decimal text; for example 512 becomes "512".
		api.start(payload);
	}

}
