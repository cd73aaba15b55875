/*
 * Loads one page of a forum's detail through ForumDetailTask, sending a key fixed at construction
 * along with the forum id and page number. The view receives the MainForum plus the first extra
 * value from the task, and its loading state follows onStart and onFinish.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.ForumDetailTask;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.DataView;

import com.ixtania.founqforum.entity.MainForum;

public class MainForumPageCallback implements RequestCallback<MainForum> {
    private final String tag = MainForumPageCallback.class.getName();
    private Activity activity;
    private DataView listener;
    private ForumDetailTask request;
    /**
     * Fixed when the object is built and sent as the first argument of every request.
     */
    private String key;

    public MainForumPageCallback(Activity activity, DataView listener,String key) {
        this.activity = activity;
        this.listener = listener;
        this.key = key;
        request = new ForumDetailTask(activity, this);

    }

    @Override
    public void onFinish() {
        DebugLog.logInfo(tag, "请求结束");
        listener.hideLoading();
    }

    @Override
    public void onSuccess(int i, MainForum data, Object... param) {
        DebugLog.logInfo(tag, "请求成功");
        // param must hold at least one element, or param[0] throws ArrayIndexOutOfBoundsException.
        listener.showData(data,param[0]);
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        DebugLog.logInfo(tag, "请求失败");
        EventHandler.toastError(activity, errorCode, errorMsg);
        listener.onLoadFailed();
    }

    public void fetchForum(int id,int currentPage) {
        // The argument order is key, id, page: with key "k", id 5 and page 2 the task receives
        // "k", "5", "2".
        request.start(key,""+id,""+currentPage);
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(tag, "请求开始");
        listener.showLoading();

    }

}
