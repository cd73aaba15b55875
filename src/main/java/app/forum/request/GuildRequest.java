/*
 * Loads one guild by id through GuildInfoTask and drives a DataView through showLoading, then
 * showData, or onLoadFailed with an error toast, and finally hideLoading.
 */
package app.forum.request;

import android.app.Activity;

import com.ixtania.founqforum.entity.Guild;

import app.api2.GuildInfoTask;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.DataView;

public class GuildRequest implements RequestCallback<Guild> {

    private Activity activity;
    private GuildInfoTask api;
    private DataView view;

    private final String TAG = GuildRequest.class.getName();

    public GuildRequest(Activity activity, DataView view) {
        this.activity = activity;
        this.view = view;
        api = new GuildInfoTask(activity, this);
    }

    @Override
    public void onFinish() {
        DebugLog.logInfo(TAG, "请求结束");
        view.hideLoading();
    }

    @Override
    public void onFailure(int status_code, String status_msg) {
        DebugLog.logInfo(TAG, "请求失败");
        view.onLoadFailed();
        EventHandler.toastError(activity, status_code, status_msg);
    }

    public void loadGuild(int guildId) {
        // The id is sent as its decimal string, so guild 15 goes out as "15".
        api.start("" + guildId);
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(TAG, "请求开始");
        view.showLoading();
    }

    @Override
    public void onSuccess(int status_code, Guild guild, Object... params) {
        DebugLog.logInfo(TAG, "请求成功");
        // Needs at least two extra params, and both go to the view after the guild, in order.
        view.showData(guild, params[0], params[1]);
    }
}
