/*
 * Loads a list of TiroTask objects through a parameterless TiroTaskListTask and shows the request
 * on a DataView. Loading is shown on start, the list or a failure is passed on, and loading is
 * hidden on finish. The task is created once in the constructor, and reload starts the same
 * request again each time.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.TiroTaskListTask;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.DataView;

import com.ixtania.founqforum.entity.TiroTask;

import java.util.List;

public class TiroTaskListCallback implements RequestCallback<List<TiroTask>> {
    private final String tag = TiroTaskListCallback.class.getName();
    private Activity activity;
    private DataView listener;
    private TiroTaskListTask request;

    public TiroTaskListCallback(Activity activity, DataView listener) {
        this.activity = activity;
        this.listener = listener;
        request = new TiroTaskListTask(activity, this);
    }

    @Override
    public void onFinish() {
        DebugLog.logInfo(tag, "请求结束");
        listener.hideLoading();
    }

    @Override
    public void onSuccess(int i, List<TiroTask> data, Object... param) {
        DebugLog.logInfo(tag, "请求成功");
        listener.showData(data);
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        DebugLog.logInfo(tag, "请求失败");
        listener.onLoadFailed();
        EventHandler.toastError(activity, errorCode, errorMsg);
    }

    public void reload() {
        // The request takes no arguments, so each reload fetches the same list.
        request.start();
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(tag, "请求开始");
        listener.showLoading();
    }

}
