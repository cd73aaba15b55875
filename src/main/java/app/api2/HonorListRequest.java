/*
 * Loads the logged-in user's honor labels together with the full label list and a short profile of
 * that user. run refuses to contact the server without network or without a stored token.
 * Otherwise it signs the version, device and token parameters and issues a GET whose handler
 * passes the body to parseResponse. On success the callback receives three values parsed from the
 * data object: the user's own honors, all honors, and user_info as a UserInfoSimple.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.User;
import com.ixtania.founqforum.entity.UserHonor;
import com.ixtania.founqforum.entity.UserInfoSimple;

import java.util.ArrayList;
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

public class HonorListRequest extends NetworkTask{

    private RequestCallback<ArrayList<UserHonor>> callback;

    public HonorListRequest(Activity activity, RequestCallback<ArrayList<UserHonor>> requestCallback) {
        super(activity);
        this.callback = requestCallback;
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
        
        // The user is read fresh on each run; this class keeps no user field.
        User user = UserPrefs.loadUser(context);
        
        // Login is mandatory here. A missing user or empty token shows a toast and emits the same
        // start, failure, finish sequence as the offline case, without any request.
        if(user == null || StringUtil.isEmpty(user.getToken())){
            Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }
        
        
        // No caller params are read; the request is defined only by the client version, the device
        // id and the token.
        String v = "a" + AppInfo.getVersionName(context);
        String vc = "0";
        String vd = deviceId;
        String token = user.getToken();
        
        HashMap<String, String> unSignedParams = new HashMap<String, String>();
        unSignedParams.put("v", v);
        unSignedParams.put("vc", vc);
        unSignedParams.put("vd", vd);
        unSignedParams.put("token", token);
        
        // The signature covers v, vc, vd and token. It is added last, so it is not part of its own
        // input.
        String sign = SignUtils.signParams(unSignedParams);
        unSignedParams.put("sign", sign);
        
        ApiUrls urls = new ApiUrls(context);
        String url = urls.userHonorLabelUrl();
        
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

    public void parseResponse(String rawJsonResponse) {
        DebugLog.logTruncated(logTag, "服务器返回JSON：" + rawJsonResponse);
        try {
            JSONObject rootJsonObject = JSON.parseObject(rawJsonResponse);
            String status = rootJsonObject.getString("status");
            JSONObject dataJsonObject = rootJsonObject.getJSONObject("data");
            if (status.equals("fail")) {
                String errorMessage = dataJsonObject.getString("error");
                int errorCode = dataJsonObject.getIntValue("error_code");
                // Server-side errors pass the server's own code and message through. fastjson
                // returns 0 for a missing error_code.
                callback.onFailure(errorCode, errorMessage);
            } else {
                ArrayList<UserHonor> userHonors = ForumJsonParser.parseMyUserHonors(dataJsonObject);
                ArrayList<UserHonor> allHonorLabels = ForumJsonParser.parseAllUserHonors(dataJsonObject);
                // The profile comes from the nested user_info object rather than from data itself.
                UserInfoSimple userInfoSimple = ForumJsonParser.parseUserInfoSimple(dataJsonObject.getJSONObject("user_info"));
                // This callback overload receives both lists and the profile in addition to the
                // code.
                callback.onSuccess(0, userHonors, allHonorLabels, userInfoSimple);
            }
        } catch (Exception e) {
            // Any exception while parsing, including a missing status or data field, ends as
            // onFailure(0, null).
            e.printStackTrace();
            callback.onFailure(0, null);
        }
    }
}
