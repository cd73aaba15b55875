/*
 * Requests a gift code for a numeric id and forwards the outcome to a DataView. The view shows
 * loading on start, receives the GiftCodeStandard on success, is told of failures and hides
 * loading at the end. The GiftCodeTask built in the constructor reports back through this object,
 * and fetchCode starts it.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.GiftCodeTask;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.DataView;

import com.ixtania.founqforum.entity.GiftCodeStandard;

public class GiftCodeCallback implements RequestCallback<GiftCodeStandard> {
    private final String tag = GiftCodeCallback.class.getName();
    private Activity activity;
    private DataView listener;
    private GiftCodeTask request;

    public GiftCodeCallback(Activity activity, DataView listener) {
        this.activity = activity;
        this.listener = listener;
        request = new GiftCodeTask(activity, this);
    }

    @Override
    public void onFinish() {
        DebugLog.logInfo(tag, "请求结束");
        listener.hideLoading();
    }

    @Override
    public void onSuccess(int i, GiftCodeStandard data, Object... param) {
        DebugLog.logInfo(tag, "请求成功");
        listener.showData(data);
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        DebugLog.logInfo(tag, "请求失败");
        listener.onLoadFailed();
        // errorCode and errorMsg go to EventHandler.toastError unchanged, with the activity as
        // context.
        EventHandler.toastError(activity, errorCode, errorMsg);
    }

    public void fetchCode(int id) {
        // The int id is sent as its decimal string, so 7 becomes "7".
        request.start(""+id);
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(tag, "请求开始");
        listener.showLoading();
    }

}
