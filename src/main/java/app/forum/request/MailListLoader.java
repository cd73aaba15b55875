/*
 * Loads a batch of Mail by type and last id through MailListRequest2 and passes it to a
 * ListLoadCallback. onStart only logs and onFailure only shows an error toast, so the list view
 * hears just onListLoaded on success and onListFinish at the end.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.MailListRequest2;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.ListLoadCallback;

import com.ixtania.founqforum.entity.Mail;
import com.ixtania.founqforum.entity.ObjectList;

public class MailListLoader implements RequestCallback<ObjectList<Mail>> {
	private final String 	tag = MailListLoader.class.getName();
	private Activity 		activity;
	private ListLoadCallback<Mail>	view;
	private MailListRequest2 api;

	public MailListLoader(Activity activity, ListLoadCallback<Mail> view) {
		this.activity = activity;
		this.view = view;
		api = new MailListRequest2(activity, this);
	}
	
	@Override
	public void onFinish() {
		DebugLog.logInfo(tag, "请求结束");
		view.onListFinish();
	}

	@Override
	public void onStart() {
		DebugLog.logInfo(tag, "请求开始");
	}

	@Override
	public void onSuccess(int code, ObjectList<Mail> data, Object... args) {
		DebugLog.logInfo(tag, "请求成功");
		// args[0] is forwarded as the second argument to onListLoaded, so a successful request
		// must supply at least one extra argument.
		view.onListLoaded(data, args[0]);
	}
	
	@Override
	public void onFailure(int code, String message) {
		DebugLog.logInfo(tag, "请求失败");
		EventHandler.toastError(activity, code, message);
	}

	public void loadMails(int type, String lastId) {
		api.start(""+type, lastId);
	}
	
}
