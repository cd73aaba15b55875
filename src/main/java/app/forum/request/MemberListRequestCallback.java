/*
 * Loads a guild's member list through GuildMemberListRequest and forwards each step of the request
 * to a DataView. Start calls showLoading, success calls showData, failure calls onLoadFailed and
 * shows an error toast, and finish calls hideLoading. No dialog is used, so no field here depends
 * on the order of calls.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.GuildMemberListRequest;
import app.util.DebugLog;
import app.util.EventHandler;

import app.view.DataView;

import com.ixtania.founqforum.entity.Member;
import com.ixtania.founqforum.entity.ObjectList;

public class MemberListRequestCallback implements RequestCallback<ObjectList<Member>> {

    private final String TAG = MemberListRequestCallback.class.getName();
    private Activity activity;
    private DataView listener;
    private GuildMemberListRequest api;

    public MemberListRequestCallback(Activity activity, DataView listener) {
        this.activity = activity;
        this.listener = listener;
        this.api = new GuildMemberListRequest(activity, this);
    }

    @Override
    public void onFinish() {
        DebugLog.logInfo(TAG, "请求结束");
        this.listener.hideLoading();
    }

    @Override
    public void onFailure(int code, String reason) {
        DebugLog.logInfo(TAG, "请求失败");
        this.listener.onLoadFailed();
        EventHandler.toastError(activity, code, reason);
    }

    public void loadMembers(int gid, int userType) {
        this.api.start("" + gid, "" + userType);
    }

    @Override
    public void onSuccess(int uid, ObjectList<Member> object, Object... others) {
        DebugLog.logInfo(TAG, "请求成功");
        // The first extra argument is passed alongside the list, so the request must supply at
        // least one; otherwise others[0] throws ArrayIndexOutOfBoundsException.
        this.listener.showData(object, others[0]);
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(TAG, "请求开始");
        this.listener.showLoading();
    }
}
