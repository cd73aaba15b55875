/*
 * Reports a forum object to the server. run takes a report type and an object id and sends them
 * with the login token in a signed POST. handleResponse turns the reply into onSuccess with an
 * empty string, or onFailure with the server's code and message. Connectivity and a stored token
 * are checked first; if either is missing, the callback gets start, failure and finish and no
 * request is sent.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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

public class ReportTask extends NetworkTask {

    private RequestCallback<String> callback;
    private User user;

    public ReportTask(Activity _context, RequestCallback<String> callback) {
        super(_context);
        this.callback = callback;
        loadUser();
    }

    @Override
    public void run(Object... params) {
        if (!NetworkUtil.isWifiConnected(context) && 
                !NetworkUtil.isMobileConnected(context)) {
            // Without a network the callback gets the same start, failure and finish order a real
            // request would, with code 0 and no message.
            Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return ;
        }
        // Reloaded so a login made after construction counts; a null user or an empty token fails
        // like the offline case.
        loadUser();
        if (user == null || StringUtil.isEmpty(user.getToken())) {
            Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return ;
        }
        // params[0] is the report type and params[1] the object id; both must be Strings, and at
        // least two elements must be present.
        String type = (String) params[0];
        String object = (String) params[1]; 
        String version = "a" + AppInfo.getVersionName(activity);
        HashMap<String, String> para = new HashMap<String, String>();
        para.put("v", version);
        para.put("vc", "0");
        para.put("vd", deviceId);
        para.put("token", user.getToken());
        para.put("type", type);
        para.put("object_id", object);

        // Signs the six entries put above; sign is added afterwards and is not covered.
        String sign = SignUtils.signParams(para);
        para.put("sign", sign);
        ApiUrls apiUrls = new ApiUrls(context);
        String url = apiUrls.forumReportUrl();
        post(url, para, new JsonResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                handleResponse(response);
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
                // Transport errors lose their status and body and reach the callback as code 0
                // with no message.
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
     * On success the data object is not read and the payload is always an empty string. A fail
     * status reads error and error_code from data; anything that cannot be parsed becomes code 0
     * with no message.
     */
    public void handleResponse(String json) {
        DebugLog.logTruncated(logTag, "服务器返回JSON：" + json);
        try {
            JSONObject response = JSON.parseObject(json);
            String status = response.getString("status");
            JSONObject data = response.getJSONObject("data");
            if (status.equals("fail")) {
                String msg = data.getString("error");
                int error = data.getIntValue("error_code");
                callback.onFailure(error, msg);
            } else {
                callback.onSuccess(0, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(0, null);
        }
    }
    
}
