/*
 * Searches guilds by name and city code, one page at a time, through GuildListTask and reports to
 * a ListLoadCallback. onListStart runs first, then onListLoaded, or onListFailure after an error
 * toast, and finally onListFinish.
 */
package app.forum.request;

import android.app.Activity;

import com.ixtania.founqforum.entity.Guild;
import com.ixtania.founqforum.entity.ObjectList;

import app.api2.GuildListTask;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.ListLoadCallback;

public class GuildListRequest2 implements RequestCallback<ObjectList<Guild>> {

    private Activity activity;
    private GuildListTask api;
    private ListLoadCallback view;

    private final String TAG = GuildListRequest2.class.getName();

    public GuildListRequest2(Activity activity, ListLoadCallback view) {
        this.activity = activity;
        this.view = view;
        api = new GuildListTask(activity, this);
    }

    @Override
    public void onFinish() {
        DebugLog.logInfo(TAG, "请求结束");
        view.onListFinish();
    }

    @Override
    public void onFailure(int status_code, String status_msg) {
        DebugLog.logInfo(TAG, "请求失败");
        EventHandler.toastError(activity, status_code, status_msg);
        view.onListFailure();
    }

    public void requestGuilds(String guildName, String cityCode, int page) {
        // guildName is passed as it is, while cityCode and page are joined to "". A null city code
        // is therefore sent as "null", but a null name stays null.
        api.start(guildName, "" + cityCode, "" + page);
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(TAG, "请求开始");
        view.onListStart();
    }

    @Override
    public void onSuccess(int status_code, ObjectList<Guild> guildObjectList, Object... params) {
        DebugLog.logInfo(TAG, "请求成功");
        view.onListLoaded(guildObjectList);
    }
}
