/*
 * Fetches the signed-in user's guild application progress and hands it to a RequestCallback as a
 * ProgressInfo. run checks connectivity and a stored login token, builds a signed parameter map
 * and issues a GET. The response handler forwards start and finish to the callback and sends the
 * body through handleResponse, which ends in either onFailure or onSuccess. The user is loaded in
 * the constructor and loaded again at each run, so a login or logout between construction and run
 * is picked up.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.ProgressInfo;
import com.ixtania.founqforum.entity.User;

import java.util.HashMap;

import org.apache.http.Header;

import app.api.ApiUrls;
import app.api.AppInfo;
import app.forum.request.RequestCallback;
import http.JsonResponseHandler;
import app.text.StringUtil;
import app.util.DebugLog;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;

public class ApplyProgressTask extends NetworkTask {

    /**
     * Receives the outcome of every path through run; the early exits call onStart, onFailure and
     * onFinish themselves, in that order.
     */
    private RequestCallback<ProgressInfo> callback;
    private User user;

    public ApplyProgressTask(Activity _context, RequestCallback<ProgressInfo> callback) {
        super(_context);
        this.callback = callback;
        loadUser();
    }

    @Override
    public void run(Object... params) {

        // With neither Wi-Fi nor mobile data the task reports failure with code 0 and no message,
        // and no request is made.
        if (!NetworkUtil.isWifiConnected(context) && 
                !NetworkUtil.isMobileConnected(context)) {
            Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
            // The full start, failure, finish sequence is replayed, so a caller that shows a
            // spinner in onStart and hides it in onFinish still gets a matched pair.
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return ;
        }
        // Reloaded because the stored login may have changed since construction; a null user or an
        // empty token ends the run the same way as the offline case.
        loadUser();
        if (user == null || StringUtil.isEmpty(user.getToken())) {
            Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return ;
        }
        // The version gets an "a" prefix, so a version name of 1.4.2 is sent as a1.4.2.
        String version = "a" + AppInfo.getVersionName(activity);
        HashMap<String, String> para = new HashMap<String, String>();
        para.put("v", version);
        para.put("vc", "0");
        para.put("vd", deviceId);
        para.put("token", user.getToken());

        // The signature covers only the entries put before this call, and sign itself is added
        // afterwards; any new parameter must be put above this line to be signed.
        String sign = SignUtils.signParams(para);
        para.put("sign", sign);
        ApiUrls apiUrls = new ApiUrls(context);
        String url = apiUrls.guildApplyProgressUrl();
        get(url, para, new JsonResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                handleResponse(response);
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
                // Transport errors collapse to code 0 with no message; the HTTP status and the
                // response body are dropped.
                throwable.printStackTrace();
                callback.onFailure(0, null);
                
            }
            
            @Override
            public void onStart() {
                callback.onStart();
                super.onStart();
            }
            
            @Override
            public void onFinish() {
                callback.onFinish();
                super.onFinish();
            }
        });
    

    }
    
    public void loadUser() {
        user = UserPrefs.loadUser(context);
    }


    /**
     * Expects an envelope with a status string and a data object, and any status other than fail
     * counts as success. A body that fails to parse, has no status, or has fail without data
     * throws inside the try and is reported as onFailure with code 0 and no message.
     */
    public void handleResponse(String json) {
        DebugLog.logTruncated(logTag, "服务器返回JSON：" + json);
        try {
            JSONObject response = JSON.parseObject(json);
            String status = response.getString("status");
            JSONObject data = response.getJSONObject("data");
            if (status.equals("fail")) {
                String msg = data.getString("error");
                // getIntValue yields 0 when error_code is absent, so a missing code looks the same
                // as code 0.
                int error = data.getIntValue("error_code");
                callback.onFailure(error, msg);
            } else {
                ProgressInfo progressInfo = parseProgress(data);
                callback.onSuccess(0, progressInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(0, null);
        }
    }
    
    /**
     * Missing apply_status or apply_order keys become 0 through getIntValue rather than throwing.
     */
    public ProgressInfo parseProgress(JSONObject data) {
        int status = data.getIntValue("apply_status");
        int order = data.getIntValue("apply_order");
        ProgressInfo progressInfo = new ProgressInfo(status, order);
        return progressInfo;
    }
    
}
