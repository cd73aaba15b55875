/*
 * POSTs a center id to the URL from ApiUrls.userExchangeGiftUrl and passes the code field of the
 * JSON reply to a DataView. The constructor gives an EventListTask this object as its callback.
 * onStart opens a progress dialog and the view's loading state, onFailure shows a toast and marks
 * the view failed, and onFinish closes both. The result is cancelled in onSuccess as well as in
 * onFinish.
 */
package app.forum.request;

import android.app.Activity;
import android.app.ProgressDialog;

import app.api.ApiUrls;
import app.api2.EventListTask;
import app.util.DebugLog;
import app.util.EventHandler;
import app.util.UiUtils;
import app.view.DataView;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;

public class CenterCodeCallback implements RequestCallback {

    private final String tag = CenterCodeCallback.class.getName();

    private Activity activity;

    private DataView view;

    private EventListTask request;

    /**
     * Created by onStart, so onSuccess and onFinish need onStart to have run first.
     */
    private ProgressDialog progressDialog;

    public CenterCodeCallback(Activity activity, DataView view) {
        super();
        this.activity = activity;
        this.view = view;
        this.request = new EventListTask(this.activity, this);
    }

    @Override
    public void onFinish() {
        progressDialog.cancel();
        DebugLog.logInfo(tag, "请求结束");
        this.view.hideLoading();
    }

    @Override
    public void onFailure(int status, String message) {
        DebugLog.logInfo(tag, "请求失败");
        EventHandler.toastError(activity, status, message);
        this.view.onLoadFailed();
    }

    @Override
    public void onSuccess(int status, Object data, Object... otherData) {
        DebugLog.logInfo(tag, "请求成功");
        progressDialog.cancel();
        // data is cast to a fastjson JSONObject, and only its code value reaches the view, as a
        // String.
        this.view.showData(((JSONObject)data).getString("code"));
    }

    public void loadCenter(int centerId) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The id is sent as a decimal string, so 42 becomes "42".
        params.put("center_id", centerId + "");
        // ApiUrls is built from the activity on each call.
        this.request.requestPost((new ApiUrls(activity)).userExchangeGiftUrl(), params, true);
    }

    @Override
    public void onStart() {
        progressDialog = UiUtils.showProgressDialog(activity, "正在请求", "请稍后...");
        DebugLog.logInfo(tag, "请求开始");
        this.view.showLoading();
    }

}
