/*
 * Requests one page of gift codes through GiftCodeListRequest and drives a DataView from the
 * request's callbacks. Loading is shown on start and hidden on finish, the ObjectList of
 * GiftCodeSimple goes to showData on success, and a failure gives an error toast followed by
 * onLoadFailed.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.GiftCodeListRequest;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.DataView;

import com.ixtania.founqforum.entity.GiftCodeSimple;
import com.ixtania.founqforum.entity.ObjectList;

public class GiftCodeListLoader implements RequestCallback<ObjectList<GiftCodeSimple>> {
	private final String 		tag = GiftCodeListLoader.class.getName();
	private Activity 			activity;
	private DataView 			view;
	private GiftCodeListRequest api;
	
	public GiftCodeListLoader(Activity activity, DataView view) {
		this.activity = activity;
		this.view = view;
		api = new GiftCodeListRequest(activity, this);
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
	public void onSuccess(int code, ObjectList<GiftCodeSimple> data, Object...args) {
		DebugLog.logInfo(tag, "请求成功");
		view.showData(data);
	}

	@Override
	public void onFailure(int code, String message) {
		DebugLog.logInfo(tag, "请求失败");
		EventHandler.toastError(activity, code, message);
		view.onLoadFailed();
	}
	
	public void loadGiftCodes(int page) {
		// The page number is passed as text, e.g. page 3 becomes "3".
		api.start("" + page);
	}
	
}
