/*
 * Fetches a page of members through MembersListTask and reports to a ListLoadCallback instead of a
 * DataView. The list gets onListStart, onListLoaded with the ObjectList of Member, onListFailure
 * and onListFinish. The task is created in the constructor with this object as its callback, and
 * fetchMembers passes its three values as strings.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.MembersListTask;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.ListLoadCallback;

import com.ixtania.founqforum.entity.Member;
import com.ixtania.founqforum.entity.ObjectList;

public class MemberListCallback implements RequestCallback<ObjectList<Member>> {
    private final String tag = MemberListCallback.class.getName();
    private Activity activity;
    private ListLoadCallback listener;
    private MembersListTask request;

    public MemberListCallback(Activity activity, ListLoadCallback listener) {
        this.activity = activity;
        this.listener = listener;
        request = new MembersListTask(activity, this);
    }

    @Override
    public void onFinish() {
        DebugLog.logInfo(tag, "请求结束");
        listener.onListFinish();
    }

    @Override
    public void onSuccess(int i, ObjectList<Member> data, Object... param) {
        DebugLog.logInfo(tag, "请求成功");
        listener.onListLoaded(data);
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        DebugLog.logInfo(tag, "请求失败");
        // The toast comes before the list is told of the failure.
        EventHandler.toastError(activity, errorCode, errorMsg);
        listener.onListFailure();
    }

    public void fetchMembers(int raId,String currentPage,int type) {
        // currentPage is already a String, so concatenating it with "" leaves it unchanged, except
        // that null turns into "null". For example, raId 9, page "1" and type 0 give "9", "1",
        // "0".
        request.start(""+raId,""+currentPage,""+type);
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(tag, "请求开始");
        listener.onListStart();
    }

}
