/*
 * Loads a page of system notices for a meta id through a LoadSysNotices task that uses this object
 * as its callback, and forwards the list to a ListLoadCallback. onStart and onFinish call
 * onListStart and onListFinish. Success passes only the ObjectList and ignores any extra values.
 * Failure toasts the error before onListFailure.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.LoadSysNotices;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.ListLoadCallback;

import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.SysNotice;

/**
 * 系统通知请求
 * 
 */
public class SysNoticeRequest implements RequestCallback<ObjectList<SysNotice>> {

	private final String tag = SysNoticeRequest.class.getName();
	private Activity activity;
	private LoadSysNotices api;
	private ListLoadCallback view;

	public SysNoticeRequest(Activity activity,ListLoadCallback view) {
		this.activity = activity;
		this.view = view;
		this.api = new LoadSysNotices(activity,this);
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
	public void onSuccess(int code, ObjectList<SysNotice> object,
			Object... obj) {
		DebugLog.logInfo(tag, "请求成功");
		view.onListLoaded(object);
	}


	@Override
	public void onFailure(int code, String errorMsg) {
		DebugLog.logInfo(tag, "请求失败");
		EventHandler.toastError(activity, code, errorMsg);
		view.onListFailure();
	}



	public void requestSysNotices(String metaId, int page) {
		// metaId + "" turns null into "null"; for example "9" and page 3 become "9" and "3".
		String payload = metaId + "";
		String payload2 = page + "";
		api.start(payload,payload2);
	}

}
