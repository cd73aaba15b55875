/*
 * Loads one page of mailbox entries through MailBoxRequest and forwards the lifecycle to a
 * DataView. onStart calls showLoading and onFinish calls hideLoading. On success the view gets
 * showData with the list; on failure it gets onLoadFailed, followed by an error toast.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.MailBoxRequest;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.DataView;

import com.ixtania.founqforum.entity.MailBox;
import com.ixtania.founqforum.entity.ObjectList;

public class MailBoxCallback implements RequestCallback<ObjectList<MailBox>> {

    private MailBoxRequest request;
    private DataView view;
    private Activity activity;
    private final String tag = MailBoxCallback.class.getName();

    public MailBoxCallback(Activity activity, DataView view){
        this.activity = activity;
        this.view = view;
        // The request receives this object, so its lifecycle calls arrive below.
        request = new MailBoxRequest(activity, this);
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

    public void loadMailBox(int page){
        // The page number is sent as a decimal string; for example, 2 becomes "2".
        request.start(""+page);
    }

    @Override
    public void onSuccess(int statusCode, ObjectList<MailBox> result, Object... extra) {
        DebugLog.logInfo(tag, "请求成功");
        view.showData(result);
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(tag, "请求开始");
        view.showLoading();
    }
}
