/*
 * Searches threads by text through a HomeDataRequest and reports each stage to a ListLoadCallback.
 * The task is given this object as its callback. onStart, onSuccess and onFinish call onListStart,
 * onListLoaded and onListFinish. onFailure shows an error toast and then calls onListFailure, so a
 * failed search still reaches the list view.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.HomeDataRequest;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.ListLoadCallback;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.ThreadFull;

public class ThreadSearchCallback implements RequestCallback<ObjectList<ThreadFull>> {

    private final String tag = ThreadSearchCallback.class.getName();

    private Activity activity;

    private ListLoadCallback view;

    private HomeDataRequest request;

    public ThreadSearchCallback(Activity activity, ListLoadCallback view) {
        super();
        this.activity = activity;
        this.view = view;
        this.request = new HomeDataRequest(activity, this);
    }

    @Override
    public void onFinish() {
        DebugLog.logInfo(tag, "请求结束");
        this.view.onListFinish();
    }

    @Override
    public void onFailure(int status, String errorMessage) {
        DebugLog.logInfo(tag, "请求失败");
        EventHandler.toastError(activity, status, errorMessage);
        this.view.onListFailure();
    }

    /**
     * 查找主题
     */
    public void searchThreads(String content, int page) {
        // Both values are sent as strings; a null content becomes "null", and page 3 becomes "3".
        this.request.start(content + "", page + "");
    }

    @Override
    public void onSuccess(int status, ObjectList<ThreadFull> data, Object... otherData) {
        DebugLog.logInfo(tag, "请求成功");
        // The found threads are passed on as a whole ObjectList.
        this.view.onListLoaded(data);
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(tag, "请求开始");
        this.view.onListStart();
    }

}
