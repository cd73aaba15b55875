/*
 * Loads a list of UserInfoSimple of one type through BlacklistRequest2 and shows it on the
 * activity itself, which serves as the DataView. Loading is shown on start and hidden on finish; a
 * failure calls onLoadFailed and then shows an error toast.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.BlacklistRequest2;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.DataView;

import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.UserInfoSimple;

public class UserInfoListLoader implements RequestCallback<ObjectList<UserInfoSimple>> {
	private final String tag = UserInfoListLoader.class.getName();
	private Activity activity;
	private BlacklistRequest2 api;
	private DataView view;
	
	public UserInfoListLoader(Activity activity) {
		this.activity = activity;
		// The activity must implement DataView; otherwise this cast throws ClassCastException when
		// the loader is built.
		view = (DataView) activity;
		api = new BlacklistRequest2(activity, this);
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
	public void onSuccess(int code, ObjectList<UserInfoSimple> data, Object... args) {
		DebugLog.logInfo(tag, "请求成功");
		view.showData(data);
	}
	
	@Override
	public void onFailure(int code, String message) {
		DebugLog.logInfo(tag, "请求失败");
		view.onLoadFailed();
		EventHandler.toastError(activity, code, message);
	}
	
	public void loadUserInfos(int type) {
		api.start(""+type);
	}
}
