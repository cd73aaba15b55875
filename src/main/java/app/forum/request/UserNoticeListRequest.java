/*
 * Loads one page of UserNotice entries through a NoticeListTask2 that holds this object as its
 * callback, and shows them in a DataView. Loading runs from onStart to onFinish. Success passes
 * only the ObjectList and ignores extra values. Failure marks the view failed before toasting the
 * error.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.NoticeListTask2;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.DataView;

import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.UserNotice;

/**
 * 用户通知列表请求
 * 
 */
public class UserNoticeListRequest implements
		RequestCallback<ObjectList<UserNotice>> {

	private final String tag = UserNoticeListRequest.class.getName();
	private Activity activity;
	private NoticeListTask2 api;
	private DataView view;

	public UserNoticeListRequest(Activity activity, DataView view) {
		this.activity = activity;
		this.view = view;
		this.api = new NoticeListTask2(activity, this);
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
	public void onSuccess(int code, ObjectList<UserNotice> object, Object... obj) {
		DebugLog.logInfo(tag, "请求成功");
		view.showData(object);
	}

	@Override
	public void onFailure(int code, String errorMsg) {
		DebugLog.logInfo(tag, "请求失败");
		view.onLoadFailed();
		EventHandler.toastError(activity, code, errorMsg);
	}

	public void requestUserNotices(int page) {
		// The page is the only argument, sent as decimal text; for example page 1 becomes "1".
		api.start(page + "");
	}

}
