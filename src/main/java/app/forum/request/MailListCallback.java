/*
 * Loads the mails for one peer id through MailListRequest and forwards the lifecycle to a
 * DataView: loading is shown on start and hidden on finish, the list plus the first extra value is
 * delivered on success, and onLoadFailed and an error toast follow a failure.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.MailListRequest;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.DataView;

import com.ixtania.founqforum.entity.Mail;
import com.ixtania.founqforum.entity.ObjectList;

public class MailListCallback implements RequestCallback<ObjectList<Mail>> {

    private MailListRequest request;
    private DataView view;
    private Activity activity;
    private final String tag = MailListCallback.class.getName();

    public MailListCallback(Activity activity, DataView view){
        this.activity = activity;
        this.view = view;
        request = new MailListRequest(activity, this);
    }

    @Override
    public void onFinish() {
        DebugLog.logInfo(tag, "请求结束");
        view.hideLoading();
    }

    @Override
    public void onFailure(int statusCode, String error_msg) {
        DebugLog.logInfo(tag,"请求失败");
        view.onLoadFailed();
        EventHandler.toastError(activity, statusCode, error_msg);
    }

    public void loadMails(int peerId){
        // The peer id is sent as a decimal string, so 15 becomes "15".
        request.start(""+peerId);
    }

    @Override
    public void onSuccess(int statusCode, ObjectList<Mail> result, Object... extra) {
        DebugLog.logInfo(tag, "请求成功");
        // Also passes the request's first extra value. The request must supply at least one extra,
        // or the index throws ArrayIndexOutOfBoundsException.
        view.showData(result,extra[0]);
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(tag, "请求开始");
        view.showLoading();
    }
}
