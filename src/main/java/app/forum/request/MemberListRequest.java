/*
 * Loads one page of guild members through a GuildNicknameRequest task that uses this object as its
 * callback, driving a DataView. requestMemberList takes the guild id already as a string and
 * converts only the page. Loading is shown between onStart and onFinish. On success, the
 * ObjectList is shown with the first extra value. On failure, the view is marked failed before the
 * error toast.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.GuildNicknameRequest;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.DataView;

import com.ixtania.founqforum.entity.Member;
import com.ixtania.founqforum.entity.ObjectList;

/**
 * 成员列表请求
 * 
 */
public class MemberListRequest implements RequestCallback<ObjectList<Member>> {

	private final String tag = MemberListRequest.class.getName();
	private Activity activity;

	private GuildNicknameRequest api;
	private DataView view;

	public MemberListRequest(Activity activity, DataView view) {
		this.activity = activity;
		this.view = view;
		this.api = new GuildNicknameRequest(activity, this);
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
	public void onSuccess(int code, ObjectList<Member> object, Object... obj) {
		DebugLog.logInfo(tag, "请求成功");
		// Reads obj[0] unchecked, so onSuccess must be given at least one extra value.
		view.showData(object, obj[0]);
	}


	@Override
	public void onFailure(int code, String errorMsg) {
		DebugLog.logInfo(tag, "请求失败");
		view.onLoadFailed();
		EventHandler.toastError(activity, code, errorMsg);
	}



	public void requestMemberList(String guildId, int page) {
		String guildIdData = guildId;
		String pageData = page + "";
		// The guild id passes through unchanged, so null stays null; page 1 becomes "1".
		api.start(guildIdData, pageData);
	}

}
