/*
 * Searches guilds by keyword, one page at a time, and feeds the result to a DataView.
 * requestGuilds passes the keyword unchanged and the page as decimal text to a GuildSearchTask
 * that holds this object as its callback. Loading is shown in onStart and hidden in onFinish. On
 * success, the ObjectList and the first extra value go to showData. On failure, the view is marked
 * failed first and the error is toasted after.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.GuildSearchTask;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.DataView;

import com.ixtania.founqforum.entity.Guild;
import com.ixtania.founqforum.entity.ObjectList;

/**
 * 公会列表请求
 * 
 */
public class GuildListRequest implements RequestCallback<ObjectList<Guild>> {

	private final String tag = GuildListRequest.class.getName();
	private Activity activity;

	private GuildSearchTask api;
	private DataView view;

	public GuildListRequest(Activity activity, DataView view) {
		this.activity = activity;
		this.view = view;
		this.api = new GuildSearchTask( activity,this);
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
	public void onSuccess(int code, ObjectList<Guild> object, Object... obj) {
		DebugLog.logInfo(tag, "请求成功");
		// obj must hold at least one element; an empty varargs array throws
		// ArrayIndexOutOfBoundsException here.
		view.showData(object,obj[0]);
	}


	@Override
	public void onFailure(int code, String errorMsg) {
		DebugLog.logInfo(tag, "请求失败");
		view.onLoadFailed();
		EventHandler.toastError(activity, code, errorMsg);
	}



	public void requestGuilds(String keyword, int page) {
		String keywordData = keyword;
		String pageData = page + "";
		// The keyword is not converted, so a null keyword is forwarded as null, while the page
		// always becomes text such as "2".
		api.start(keywordData, pageData);
	}

}
