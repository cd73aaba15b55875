/*
 * Requests a GuildRank list for one guild id through a GuildRankTask that takes this object as its
 * callback. The view shows loading from onStart until onFinish. On success, the ObjectList and the
 * first extra callback value go to showData. On failure, the view is told first and the error is
 * toasted after.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.GuildRankTask;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.DataView;

import com.ixtania.founqforum.entity.GuildRank;
import com.ixtania.founqforum.entity.ObjectList;

/**
 * 频道排行榜请求
 * 
 */
public class GuildRankRequest implements RequestCallback<ObjectList<GuildRank>> {

	private final String tag = GuildRankRequest.class.getName();
	private Activity activity;
	private GuildRankTask api;
	private DataView view;

	public GuildRankRequest(Activity activity,DataView view) {
		this.activity = activity;
		this.view = view;
		this.api = new GuildRankTask(activity,this);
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
	public void onSuccess(int code, ObjectList<GuildRank> object,
			Object... obj) {
		DebugLog.logInfo(tag, "请求成功");
		// Index 0 is read without a check, so obj must be non-empty.
		view.showData(object,obj[0]);
	}


	@Override
	public void onFailure(int code, String errorMsg) {
		DebugLog.logInfo(tag, "请求失败");
		view.onLoadFailed();
		EventHandler.toastError(activity, code, errorMsg);
	}



	public void requestGuildRank(int guildId) {
		String payload = guildId + "";
		// For example, guild id 8 is sent as "8".
		api.start(payload);
	}

}
