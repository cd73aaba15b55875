/*
 * Loads the guild home page through a GuildHomeTask and passes each stage on to a DataView. The
 * presenter registers itself as the task's RequestCallback, so the task's reports reach the view:
 * start shows loading, finish hides it, failure marks the view failed and toasts the status, and
 * success hands the GuildMain to showData.
 */
package app.forum.request;

import android.app.Activity;

import com.ixtania.founqforum.entity.GuildMain;

import app.api2.GuildHomeTask;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.DataView;

/**
 * Loads the guild home page (the user's guild, banners and notices) into a DataView.
 */
public class GuildPresenter implements RequestCallback<GuildMain> {

    private Activity activity;
    private GuildHomeTask api;
    private DataView view;

    private final String TAG = GuildPresenter.class.getName();

    public GuildPresenter(Activity activity, DataView view) {
        this.activity = activity;
        this.view = view;
        api = new GuildHomeTask(activity, this);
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

    public void loadGuildMain() {
        api.start();
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(TAG, "请求开始");
        view.showLoading();
    }

    @Override
    public void onSuccess(int status_code, GuildMain guildMain, Object... params) {
        DebugLog.logInfo(TAG, "请求成功");
        view.showData(guildMain);
    }
}
