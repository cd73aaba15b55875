/*
 * Loads one page of guilds through the api2 GuildListRequest and drives a DataView. It calls
 * showLoading on start and showData on success. A failure calls onLoadFailed and shows an error
 * toast, and hideLoading runs at the end.
 */
package app.forum.request;

import android.app.Activity;

import com.ixtania.founqforum.entity.Guild;
import com.ixtania.founqforum.entity.ObjectList;

import app.api2.GuildListRequest;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.DataView;

public class GuildPageRequest implements RequestCallback<ObjectList<Guild>> {

    private Activity activity;
    private GuildListRequest api;
    private DataView view;
    private final String TAG = GuildPageRequest.class.getName();


    public GuildPageRequest(Activity activity, DataView view) {

        this.activity = activity;
        this.view = view;
        api = new GuildListRequest(activity, this);
    }

    @Override
    public void onFinish() {

        DebugLog.logInfo(TAG, "请求结束");
        view.hideLoading();
    }

    @Override
    public void onFailure(int statusCode, String status_msg) {

        DebugLog.logInfo(TAG, "请求失败");
        view.onLoadFailed();
        EventHandler.toastError(activity, statusCode, status_msg);
    }


    public void loadGuildPage(int page) {

        // The page is sent as its decimal string, so 2 becomes "2".
        api.start(page + "");
    }


    @Override
    public void onStart() {

        DebugLog.logInfo(TAG, "请求开始");
        view.showLoading();
    }


    @Override
    public void onSuccess(int statusCode, ObjectList<Guild> t, Object... params) {

        DebugLog.logInfo(TAG, "请求成功");
        // Needs at least one extra param, which is passed to the view unchanged along with the
        // guild list.
        view.showData(t, params[0]);
    }


}
