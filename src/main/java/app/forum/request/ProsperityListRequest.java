/*
 * Loads a page of Prosperity entries for one guild, in an order named by the caller, and hands
 * them to a ListLoadCallback. requestProsperityList turns all three arguments into strings for a
 * GuildProsperityTask2 that has this object as its callback. onListStart and onListFinish bracket
 * the load. On success, the list is passed with the first extra value. On failure, the error is
 * toasted, then onListFailure is called.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.GuildProsperityTask2;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.ListLoadCallback;

import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.Prosperity;

/**
 * 繁荣度列表请求
 * 
 */
public class ProsperityListRequest implements RequestCallback<ObjectList<Prosperity>> {

	private final String tag = ProsperityListRequest.class.getName();
	private Activity activity;

	private GuildProsperityTask2 api;
	private ListLoadCallback view;

	public ProsperityListRequest(Activity activity, ListLoadCallback view) {
		this.activity = activity;
		this.view = view;
		this.api = new GuildProsperityTask2(activity, this);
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
	public void onSuccess(int code, ObjectList<Prosperity> object,
			Object... obj) {
		DebugLog.logInfo(tag, "请求成功");
		// obj must be non-empty, because index 0 is read directly.
		view.onListLoaded(object, obj[0]);
	}


	@Override
	public void onFailure(int code, String errorMsg) {
		DebugLog.logInfo(tag, "请求失败");
		EventHandler.toastError(activity, code, errorMsg);
		view.onListFailure();
	}



	public void requestProsperityList(int guildId, String orderBy, int page) {
		String guildIdData = guildId + "";
		// orderBy + "" keeps text as it is but turns null into the string "null"; for example 4,
		// null and 2 become "4", "null" and "2".
		String orderByData = orderBy + "";
		String pageData = page + "";
		api.start(guildIdData, orderByData, pageData);
	}

}
