/*
 * Fetches the User through UserInfoLoader and shows it on a DataView. Loading is shown on start
 * and hidden on finish, and a failure gives an error toast plus onLoadFailed.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.UserInfoLoader;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.DataView;

import com.ixtania.founqforum.entity.User;

public class UserLoader implements RequestCallback<User> {
	private final String 	tag = UserLoader.class.getName();
	private Activity 		activity;
	private DataView 		view;
	private UserInfoLoader 	api;
	
	public UserLoader(Activity activity, DataView view) {
		this.activity = activity;
		this.view = view;
		api = new UserInfoLoader(activity, this);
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
	public void onSuccess(int code, User data, Object... args) {
		DebugLog.logInfo(tag, "请求成功");
		// showData receives the user and the first two extra arguments, so a successful request
		// must supply at least two of them.
		view.showData(data, args[0], args[1]);
	}
	
	@Override
	public void onFailure(int code, String message) {
		DebugLog.logInfo(tag, "请求失败");
		EventHandler.toastError(activity, code, message);
		view.onLoadFailed();
	}

	public void loadUser() {
		api.start();
	}
	
}
