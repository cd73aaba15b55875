/*
 * Fetches a mail for a user id and mail id, then passes the Mail to a DataView together with the
 * first extra value reported by the task. Loading is shown in onStart and hidden in onFinish, and
 * failures reach both the view and an error toast. The SendMailRequest is built in the constructor
 * with this object as its callback.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.SendMailRequest;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.DataView;

import com.ixtania.founqforum.entity.Mail;

public class MailCallback implements RequestCallback<Mail> {
    private final String tag = MailCallback.class.getName();
    private Activity activity;
    private DataView listener;
    private SendMailRequest request;

    public MailCallback(Activity activity, DataView listener) {
        this.activity = activity;
        this.listener = listener;
        request = new SendMailRequest(activity, this);
    }

    @Override
    public void onFinish() {
        DebugLog.logInfo(tag, "请求结束");
        listener.hideLoading();
    }

    @Override
    public void onSuccess(int i, Mail data, Object... param) {
        DebugLog.logInfo(tag, "请求成功");
        // param must hold at least one value; with none, param[0] throws
        // ArrayIndexOutOfBoundsException.
        listener.showData(data, param[0]);
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        DebugLog.logInfo(tag, "请求失败");
        listener.onLoadFailed();
        EventHandler.toastError(activity, errorCode, errorMsg);
    }

    public void fetchMail(int userId,String mailId) {
        // The user id is converted to text, so userId 12 with mailId "m1" starts the task with
        // "12" and "m1".
        request.start(""+userId, mailId);
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(tag, "请求开始");
        listener.showLoading();
    }

}
