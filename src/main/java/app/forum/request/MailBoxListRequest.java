/*
 * Loads one page of mailbox entries through MailListTask and reports to a ListLoadCallback.
 * onListStart runs first, then onListLoaded with the ObjectList, or onListFailure after an error
 * toast, and finally onListFinish.
 */
package app.forum.request;

import android.app.Activity;

import com.ixtania.founqforum.entity.MailBox;
import com.ixtania.founqforum.entity.ObjectList;

import app.api2.MailListTask;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.ListLoadCallback;

public class MailBoxListRequest implements RequestCallback<ObjectList<MailBox>> {
    private final String TAG = MailBoxListRequest.class.getName();
    private Activity activity;
    /**
     * Every callback calls into this view, so it must not be null.
     */
    private ListLoadCallback view;
    private MailListTask api;

    public MailBoxListRequest(Activity activity, ListLoadCallback view) {
        this.activity = activity;
        this.view = view;
        api = new MailListTask(activity, this);
    }

    @Override
    public void onFinish() {
        DebugLog.logInfo(TAG, "请求结束");
        view.onListFinish();
    }

    @Override
    public void onFailure(int status_code, String status_msg) {
        DebugLog.logInfo(TAG, "请求失败");
        EventHandler.toastError(activity, status_code, status_msg);
        view.onListFailure();
    }

    public void requestMailBoxes(String date, int page) {
        // Both arguments become strings, and a null date is sent as the text "null", so (null, 1)
        // is sent as "null", "1".
        api.start("" + date, "" + page);
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(TAG, "请求开始");
        view.onListStart();
    }

    @Override
    public void onSuccess(int status_code, ObjectList<MailBox> mailBoxObjectList, Object... params) {
        DebugLog.logInfo(TAG, "请求成功");
        view.onListLoaded(mailBoxObjectList);
    }
}
