/*
 * Fetches a page of threads posted by a user, either another user or the logged-in one, as an
 * ObjectList of ThreadFull. run requires network and a stored token. It decides which uid to send,
 * signs the parameters and issues a GET to the user-thread URL. parseResponse forwards server
 * errors, or parses the thread page and passes it to onSuccess.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.ThreadFull;
import com.ixtania.founqforum.entity.User;

import java.util.HashMap;

import org.apache.http.Header;

import app.api.ApiUrls;
import app.api.AppInfo;
import app.forum.request.RequestCallback;
import app.util.DebugLog;
import app.util.ForumJsonParser;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;
import app.text.StringUtil;
import http.JsonResponseHandler;

public class UserThreadsRequest extends NetworkTask{
    
    private RequestCallback<ObjectList<ThreadFull>> callback;
    /**
     * Loaded at construction and reloaded at each online run; its uid is used when the caller asks
     * for the logged-in user's own threads.
     */
    private User user;

    public UserThreadsRequest(Activity activity, RequestCallback<ObjectList<ThreadFull>> requestCallback) {
        super(activity);
        this.callback = requestCallback;
        loadUser();
    }

    @Override
    public void run(Object... params) {
        if (!NetworkUtil.isWifiConnected(context) && !NetworkUtil.isMobileConnected(context)) {
            Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }
        this.user = UserPrefs.loadUser(context);
        
        // Without a token, a toast is shown and the callback gets start, failure and finish, with
        // no request sent.
        if(user == null || StringUtil.isEmpty(user.getToken())){
            Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }
        
        // params must hold four Strings: other uid, start offset, page length, and a boolean flag
        // as text.
        String otherUid = (String) params[0];
        String start = (String) params[1];
        String length = (String) params[2];
        // Boolean.parseBoolean is true only for "true" in any letter case. Any other text, or
        // null, gives false.
        boolean isEnterMainUserActivity = Boolean.parseBoolean((String)params[3]);
        
        String v = "a" + AppInfo.getVersionName(context);
        String vc = "0";
        String vd = deviceId;
        String token = user.getToken();

        HashMap<String, String> unSignedParams = new HashMap<String, String>();
        unSignedParams.put("v", v);
        unSignedParams.put("vc", vc);
        unSignedParams.put("vd", vd);
        unSignedParams.put("token", token);
        // When the flag is true, the caller's uid is ignored. For example, params ("42", "0",
        // "20", "true") with a logged-in uid of 7 sends other_uid "7". With "false" in the last
        // element, it sends "42".
        unSignedParams.put("other_uid", "" + (isEnterMainUserActivity ? "" + user.getUid() : otherUid));
        unSignedParams.put("start", ""+start);
        unSignedParams.put("length", ""+length);
        
        // The signature covers all seven entries above; "sign" is added after it is computed.
        String sign = SignUtils.signParams(unSignedParams);
        unSignedParams.put("sign", sign);
        
        ApiUrls urls = new ApiUrls(context);
        String url = urls.userThreadMoreUrl();
        
        get(url, unSignedParams, new JsonResponseHandler(){

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    String rawJsonResponse, Throwable throwable) {
                throwable.printStackTrace();
                callback.onFailure(0, null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    String rawJsonResponse) {
                parseResponse(rawJsonResponse);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
                super.onFinish();
            }

            @Override
            public void onStart() {
                callback.onStart();
                super.onStart();
            }
        });
    }

    public void loadUser() {
        user = UserPrefs.loadUser(context);
    }

    public void parseResponse(String rawJsonResponse) {
        DebugLog.logTruncated(logTag, "服务器返回JSON：" + rawJsonResponse);
        try {
            JSONObject rootJsonObject = JSON.parseObject(rawJsonResponse);
            String status = rootJsonObject.getString("status");
            JSONObject dataJsonObject = rootJsonObject.getJSONObject("data");
            // A missing status or data field throws and becomes onFailure(0, null).
            if (status.equals("fail")) {
                String errorMessage = dataJsonObject.getString("error");
                int errorCode = dataJsonObject.getIntValue("error_code");
                callback.onFailure(errorCode, errorMessage);
            } else {
                // Only the paged thread list is read from data.
                ObjectList<ThreadFull> threadFullPage = ForumJsonParser.parseThreadFullPage(dataJsonObject);
                callback.onSuccess(0, threadFullPage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(0, null);
        }
    }
}
