/*
 * Searches threads through ThreadSearchTask and passes each step of the request to a
 * ListLoadCallback: start, loaded list, failure after an error toast, and finish. The constructor
 * takes a ListLoadCallback of ThreadMiddle but stores it raw, so onListLoaded receives the
 * ObjectList without a type check here.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.ThreadSearchTask;
import app.util.DebugLog;
import app.util.EventHandler;

import app.view.ListLoadCallback;

import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.ThreadMiddle;

public class ThreadListRequestCallback implements RequestCallback<ObjectList<ThreadMiddle>> {

    private final String TAG = ThreadListRequestCallback.class.getName();
    private Activity activity;
    private ListLoadCallback view;
    private ThreadSearchTask api;

    public ThreadListRequestCallback(Activity activity, ListLoadCallback<ThreadMiddle> view) {
        this.activity = activity;
        this.view = view;
        this.api = new ThreadSearchTask(activity, this);
    }

    @Override
    public void onFinish() {
        DebugLog.logInfo(TAG, "请求结束");
        this.view.onListFinish();
    }

    @Override
    public void onFailure(int code, String reason) {
        DebugLog.logInfo(TAG, "请求失败");
        EventHandler.toastError(activity, code, reason);
        this.view.onListFailure();
    }

    public void loadThreads(String fid, String gid, int chapter) {
        // fid is passed as given. gid, though already a String, goes through concatenation, which
        // turns null into "null". chapter becomes its decimal text.
        this.api.start(fid, "" + gid, "" + chapter);
    }

    @Override
    public void onSuccess(int uid, ObjectList<ThreadMiddle> object, Object... others) {
        DebugLog.logInfo(TAG, "请求成功");
        this.view.onListLoaded(object);
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(TAG, "请求开始");
        this.view.onListStart();
    }

}
