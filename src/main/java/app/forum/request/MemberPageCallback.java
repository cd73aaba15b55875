/*
 * Loads members in pages through MemberListTask using a page, an offset and a limit. The lifecycle
 * goes to a ListLoadCallback: start, loaded list, failure and finish. This object is the task's
 * callback from the constructor on, and fetchMembers starts a request.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.MemberListTask;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.ListLoadCallback;

import com.ixtania.founqforum.entity.Member;
import com.ixtania.founqforum.entity.ObjectList;

public class MemberPageCallback implements RequestCallback<ObjectList<Member>> {
    private final String tag = MemberPageCallback.class.getName();
    private Activity activity;
    private ListLoadCallback listener;
    private MemberListTask request;

    public MemberPageCallback(Activity activity, ListLoadCallback listener) {
        this.activity = activity;
        this.listener = listener;
        request = new MemberListTask(activity, this);
    }

    @Override
    public void onFinish() {
        DebugLog.logInfo(tag, "请求结束");
        listener.onListFinish();
    }

    @Override
    public void onSuccess(int i, ObjectList<Member> data, Object... param) {
        DebugLog.logInfo(tag, "请求成功");
        // The ObjectList of Member is handed on as received.
        listener.onListLoaded(data);
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        DebugLog.logInfo(tag, "请求失败");
        EventHandler.toastError(activity, errorCode, errorMsg);
        listener.onListFailure();
    }

    public void fetchMembers(String currentPage,String offset,int limit) {
        // offset is a String, so "" + offset only changes a null into "null". Page "2", offset
        // "40" and limit 20 send "2", "40", "20".
        request.start(currentPage,""+offset,""+limit);
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(tag, "请求开始");
        listener.onListStart();
    }

}
