/*
 * Fetches a page of threads through ThreadListTask and feeds the lifecycle into a DataView. The
 * request combines a forum id, a page number, the mode and sort from a BrowseConfig, and a page
 * size. The task is bound to this object in the constructor, and showData receives the ObjectList
 * of ThreadFull as returned.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.ThreadListTask;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.DataView;

import com.ixtania.founqforum.entity.BrowseConfig;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.ThreadFull;

public class ThreadListCallback3 implements RequestCallback<ObjectList<ThreadFull>> {
    private final String tag = ThreadListCallback3.class.getName();
    private Activity activity;
    private DataView listener;
    private ThreadListTask request;

    public ThreadListCallback3(Activity activity, DataView listener) {
        this.activity = activity;
        this.listener = listener;
        request = new ThreadListTask(activity, this);
    }

    @Override
    public void onFinish() {
        DebugLog.logInfo(tag, "请求结束");
        listener.hideLoading();
    }

    @Override
    public void onSuccess(int i, ObjectList<ThreadFull> data, Object... param) {
        DebugLog.logInfo(tag, "请求成功");
        listener.showData(data);
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        DebugLog.logInfo(tag, "请求失败");
        EventHandler.toastError(activity, errorCode, errorMsg);
        listener.onLoadFailed();
    }

    public void fetchThreads(int raId,int currentPage, BrowseConfig config,int limit) {
        // Five string arguments go in a fixed order: id, page, mode, sort, limit. With raId 4,
        // page 1, mode 0, sort 2 and limit 20 the task gets "4", "1", "0", "2", "20". config must
        // not be null.
        request.start(""+raId,""+currentPage,""+config.getMode(),
                ""+config.getSort(),""+limit);
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(tag, "请求开始");
        listener.showLoading();
    }

}
