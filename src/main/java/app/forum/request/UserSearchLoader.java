/*
 * Searches users by keyword and page through BlacklistRequest and reports to the activity, which
 * doubles as the ListLoadCallback. The view gets onListStart, then onListLoaded or an error toast
 * and onListFailure, then onListFinish.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.BlacklistRequest;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.ListLoadCallback;

import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.UserInfoSimple;

public class UserSearchLoader implements RequestCallback<ObjectList<UserInfoSimple>> {
	private final String 	tag = UserSearchLoader.class.getName();
	private Activity 		activity;
	private ListLoadCallback	view;
	private BlacklistRequest 	api;

	public UserSearchLoader(Activity activity) {
		this.activity = activity;
		// The activity must implement ListLoadCallback, or this cast throws ClassCastException in
		// the constructor.
		view = (ListLoadCallback) activity;
		api = new BlacklistRequest(activity, this);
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
	public void onSuccess(int code, ObjectList<UserInfoSimple> data, Object... args) {
		DebugLog.logInfo(tag, "请求成功");
		view.onListLoaded(data);
	}
	
	@Override
	public void onFailure(int code, String message) {
		DebugLog.logInfo(tag, "请求失败");
		EventHandler.toastError(activity, code, message);
		view.onListFailure();
	}
	
	public void searchUsers(String keyword, int page) {
		// The keyword goes through concatenation, so null is sent as "null"; page 1 becomes "1".
		api.start(""+keyword, ""+page);
	}
	
}
