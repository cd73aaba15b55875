/*
 * Searches users page by page through UserSearchRequest and drives a ListLoadCallback. onStart
 * calls onListStart and onFinish calls onListFinish. On success the list goes to onListLoaded; on
 * failure an error toast comes before onListFailure.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.UserSearchRequest;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.ListLoadCallback;

import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.UserInfoFull;

public class UserSearchCallback2 implements RequestCallback<ObjectList<UserInfoFull>> {


    private UserSearchRequest request;
    /**
     * Held as a raw ListLoadCallback, although the constructor only accepts
     * ListLoadCallback<UserInfoFull>.
     */
    private ListLoadCallback view;
    private Activity activity;
    private final String tag = UserSearchCallback2.class.getName();

    public UserSearchCallback2(Activity activity, ListLoadCallback<UserInfoFull> view){
        this.activity = activity;
        this.view = view;
        // The request receives this object, so its lifecycle calls arrive below.
        request = new UserSearchRequest(activity, this);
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

    public void searchUsers(String keyword,String type,int page){
        // keyword passes unchanged, type is concatenated (null becomes "null"), and page becomes a
        // decimal string.
        request.start(keyword,""+type,""+page);
    }

    @Override
    public void onSuccess(int statusCode, ObjectList<UserInfoFull> result, Object... extra) {
        DebugLog.logInfo(tag, "请求成功");
        view.onListLoaded(result);
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(tag, "请求开始");
        view.onListStart();
    }
}
