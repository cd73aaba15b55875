/*
 * Starts an UpdateCheckRequest task with no arguments, using this object as its callback, and
 * shows the returned UpdateInfo in a DataView. Loading is shown in onStart and hidden in onFinish.
 * Failure toasts the error code and message, then calls onLoadFailed.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.UpdateCheckRequest;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.DataView;

import com.ixtania.founqforum.entity.UpdateInfo;

/**
 * 更新请求
 * 
 */
public class UpdateRequest implements RequestCallback<UpdateInfo> {

	private final String tag = UpdateRequest.class.getName();
	private Activity activity;

	private UpdateCheckRequest api;
	private DataView view;

	public UpdateRequest(Activity activity, DataView view) {
		this.activity = activity;
		this.view = view;
		this.api = new UpdateCheckRequest(activity,this);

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
	public void onSuccess(int code, UpdateInfo object, Object... obj) {
		DebugLog.logInfo(tag, "请求成功");
		// The UpdateInfo is handed to showData as it arrives, and extra values in obj are not
		// read.
		view.showData(object);
	}


	@Override
	public void onFailure(int code, String errorMsg) {
		DebugLog.logInfo(tag, "请求失败");
		EventHandler.toastError(activity, code, errorMsg);
		view.onLoadFailed();
	}



	public void requestUpdate() {
		api.start();
	}

}
