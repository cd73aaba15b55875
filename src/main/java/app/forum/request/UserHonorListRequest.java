/*
 * Fetches a list of UserHonor through a HonorListRequest task started with no arguments, with this
 * object as its callback, and passes the list to a DataView. Loading is bracketed by onStart and
 * onFinish. On failure, the view is marked failed, then the error is toasted.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.HonorListRequest;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.DataView;

import com.ixtania.founqforum.entity.UserHonor;

import java.util.ArrayList;

/**
 * 用户荣誉称号列表请求
 * 
 */
public class UserHonorListRequest implements
		RequestCallback<ArrayList<UserHonor>> {

	private final String tag = UserHonorListRequest.class.getName();
	private Activity activity;

	private HonorListRequest api;
	private DataView view;

	public UserHonorListRequest(Activity activity, DataView view) {
		this.activity = activity;
		this.view = view;
		this.api = new HonorListRequest(activity, this);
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
	public void onSuccess(int code, ArrayList<UserHonor> object, Object... obj) {
		DebugLog.logInfo(tag, "请求成功");
		// Reads obj[0] and obj[1] unchecked, so onSuccess must be given at least two extra values
		// or this throws ArrayIndexOutOfBoundsException.
		view.showData(object, obj[0], obj[1]);
	}

	@Override
	public void onFailure(int code, String errorMsg) {
		DebugLog.logInfo(tag, "请求失败");
		view.onLoadFailed();
		EventHandler.toastError(activity, code, errorMsg);
	}

	public void requestHonors() {
		api.start();
	}

}
