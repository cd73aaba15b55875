/*
 * Loads a thread by id through a ThreadListRequest2 and shows the resulting ObjectList of
 * ThreadFull in a DataView, with no progress dialog. The task is given this object as its
 * callback. onStart and onFinish switch the view's loading state on and off, and onFailure marks
 * the view failed and then shows an error toast.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.ThreadListRequest2;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.DataView;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.ThreadFull;

public class ThreadByIdCallback implements RequestCallback<ObjectList<ThreadFull>> {

    private final String tag = ThreadByIdCallback.class.getName();

    private Activity activity;

    private DataView view;

    private ThreadListRequest2 request;

    public ThreadByIdCallback(Activity activity, DataView view) {
        super();
        this.activity = activity;
        this.view = view;
        this.request = new ThreadListRequest2(activity, this);
    }

    @Override
    public void onFinish() {
        DebugLog.logInfo(tag, "请求结束");
        this.view.hideLoading();
    }

    @Override
    public void onFailure(int status, String message) {
        DebugLog.logInfo(tag, "请求失败");
        this.view.onLoadFailed();
        EventHandler.toastError(activity, status, message);
    }

    /**
     * 加载帖子
     * @param threadId 帖子ID
     */
    public void loadThread(int threadId) {
        // The id is passed as a decimal string, so 310 becomes "310".
        this.request.start(threadId + "");
    }

    @Override
    public void onSuccess(int status, ObjectList<ThreadFull> data, Object... otherData) {
        DebugLog.logInfo(tag, "请求成功");
        // The list is passed on as a whole; no entry is picked out here.
        this.view.showData(data);
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(tag, "请求开始");
        this.view.showLoading();
    }
}
