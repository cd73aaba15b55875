/*
 * Loads pages of thread summaries through a FetchThreadListTask and reports each stage to a
 * ListLoadCallback. The constructor gives the task this object as its callback. onStart calls
 * onListStart, onSuccess calls onListLoaded with the ObjectList, and onFinish calls onListFinish.
 * onFailure shows an error toast and then calls onListFailure, so the list view can end its
 * loading state in either case.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.FetchThreadListTask;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.ListLoadCallback;
import com.ixtania.founqforum.entity.BrowseConfig;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.ThreadFull;

/**
 * 加载主题列表回调类
 */
public class ThreadListCallback2 implements RequestCallback<ObjectList<ThreadFull>> {

    private final String tag = ThreadListCallback2.class.getName();

    private Activity activity;

    private ListLoadCallback view;

    private FetchThreadListTask request;

    public ThreadListCallback2(Activity activity, ListLoadCallback view) {
        super();
        this.activity = activity;
        this.view = view;
        this.request = new FetchThreadListTask(activity, this);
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
     * 加载主题列表
     */
    public void loadThreads(int page, int pageSize, BrowseConfig browseConfig,
                            String listType, int parentForumId) {
        // page, pageSize, mode, sort, listType and parentForumId are sent as strings in that
        // order. For example, page 1 with pageSize 20 sends "1", "20", a null listType becomes
        // "null", and browseConfig must not be null.
        this.request.start(
                page + "", pageSize + "", browseConfig.getMode() + "",
                browseConfig.getSort() + "", listType + "", parentForumId + "");
    }

    @Override
    public void onSuccess(int status, ObjectList<ThreadFull> data, Object... otherData) {
        DebugLog.logInfo(tag, "请求成功");
        // data goes to the list view unchanged; this class keeps no copy of earlier pages.
        this.view.onListLoaded(data);
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(tag, "请求开始");
        this.view.onListStart();
    }

}
