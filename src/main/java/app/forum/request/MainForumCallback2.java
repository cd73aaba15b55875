/*
 * Loads a main forum by id through MainForumTask and drives a DataView from the request's
 * lifecycle. The view gets showLoading on start, showData with the MainForum on success,
 * onLoadFailed on failure and hideLoading at the end. The task is bound to this object in the
 * constructor and started by fetchForum.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.MainForumTask;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.DataView;

import com.ixtania.founqforum.entity.MainForum;

public class MainForumCallback2 implements RequestCallback<MainForum> {
    private final String tag = MainForumCallback2.class.getName();
    private Activity activity;
    private DataView listener;
    private MainForumTask request;

    public MainForumCallback2(Activity activity, DataView listener) {
        this.activity = activity;
        this.listener = listener;
        request = new MainForumTask(activity, this);
    }

    @Override
    public void onFinish() {
        DebugLog.logInfo(tag, "请求结束");
        listener.hideLoading();
    }

    @Override
    public void onSuccess(int i, MainForum data, Object... param) {
        DebugLog.logInfo(tag, "请求成功");
        listener.showData(data);
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        DebugLog.logInfo(tag, "请求失败");
        // Here the error toast comes before the view is told the load failed.
        EventHandler.toastError(activity, errorCode, errorMsg);
        listener.onLoadFailed();
    }

    public void fetchForum(int id) {
        // The id travels as a string: 3 becomes "3".
        request.start(""+id);
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(tag, "请求开始");
        listener.showLoading();
    }

}
