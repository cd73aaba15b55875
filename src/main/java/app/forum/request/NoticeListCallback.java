/*
 * Loads a page of user notices through NoticeListTask and drives a ListLoadCallback. onStart calls
 * onListStart and onFinish calls onListFinish. On success the list goes to onListLoaded; on
 * failure an error toast comes before onListFailure.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.NoticeListTask;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.ListLoadCallback;

import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.UserNotice;

public class NoticeListCallback implements RequestCallback<ObjectList<UserNotice>>{
    private NoticeListTask request;
    private ListLoadCallback view;
    private Activity activity;
    private final String tag = NoticeListCallback.class.getName();
    public NoticeListCallback(Activity activity, ListLoadCallback view){
        this.activity = activity;
        this.view = view;
        // The task receives this object, so its lifecycle calls arrive in the methods below.
        request = new NoticeListTask(activity, this);
    }

    @Override
    public void onFinish() {
        DebugLog.logInfo(tag, "请求结束");
        view.onListFinish();
    }

    @Override
    public void onFailure(int statusCode, String error_msg) {
        DebugLog.logInfo(tag,"请求失败");
        EventHandler.toastError(activity, statusCode, error_msg);
        view.onListFailure();
    }

    public void loadNotices(String type, int page){
        // Concatenating with "" leaves a non-null type unchanged and turns null into "null"; the
        // page becomes a decimal string.
        request.start(""+type ,""+page);
    }

    @Override
    public void onSuccess(int statusCode, ObjectList<UserNotice> result, Object... extra) {
        DebugLog.logInfo(tag, "请求成功");
        view.onListLoaded(result);
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(tag, "请求开始");
        view.onListStart();
    }
}
