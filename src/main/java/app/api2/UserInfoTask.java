/*
 * Fetches another user's full profile and the viewer's relationship to that user. run requires a
 * connection and a stored token, signs the target id as other_uid and sends a GET. handleResponse
 * parses the userinfo object through ForumJsonParser and the optional relationship object through
 * parseRelationship. Both are passed to a callback overload that takes two result values.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.Relationship;
import com.ixtania.founqforum.entity.User;
import com.ixtania.founqforum.entity.UserInfoFull;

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

import java.util.HashMap;

import org.apache.http.Header;

public class UserInfoTask extends NetworkTask {
    private User user;
    private RequestCallback<UserInfoFull> callback;

    public UserInfoTask(Activity activity, RequestCallback<UserInfoFull> callback) {
        super(activity);
        this.callback = callback;
        loadUser();
    }

    @Override
    public void run(Object... args) {
        if (!NetworkUtil.isWifiConnected(context)
                && !NetworkUtil.isMobileConnected(context)) {
            Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }
        // The user is reloaded on each run. A missing user or an empty token stops the run with
        // the same onStart, onFailure(0, null), onFinish sequence as the offline case.
        user = UserPrefs.loadUser(context);
        if (user == null || StringUtil.isEmpty(user.getToken())) {
            Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }
        // args[0] is the target user's id as a String. It is put into the map without "" +, so a
        // null stays null there.
        String userId = (String) args[0];
        String v = "a" + AppInfo.getVersionName(activity);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("v", v);
        params.put("vc", "0");
        params.put("vd", deviceId);
        params.put("token", user.getToken());
        params.put("other_uid", userId);
        String sign = SignUtils.signParams(params);
        params.put("sign", sign);
        ApiUrls apiUrls = new ApiUrls(context);
        get(apiUrls.userPersonalDataUrl(), params, new JsonResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                    String rawJsonResponse, Throwable throwable) {
                callback.onFailure(0, null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    String rawJsonResponse) {
                handleResponse(rawJsonResponse);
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

    /**
     * Returns null when the response has no relationship key, so the second callback value can be
     * null. When the key is present, each flag reads as false if its key is missing: {"is_friend":
     * true} gives friend true and both blacklist flags false.
     */
    private Relationship parseRelationship(JSONObject data) {
        Relationship relationship = null;
        if (data.containsKey("relationship")) {
            JSONObject json = data.getJSONObject("relationship");
            boolean isFriend = json.getBooleanValue("is_friend");
            boolean otherInBlacklist = json
                    .getBooleanValue("other_in_blacklist");
            boolean inOtherBlacklist = json
                    .getBooleanValue("in_other_blacklist");
            relationship = new Relationship(isFriend, otherInBlacklist,
                    inOtherBlacklist);
        }
        return relationship;
    }

    /**
     * Any exception thrown while parsing the JSON, userinfo or relationship is caught and reported
     * as onFailure(0, null).
     */
    public void handleResponse(String rawData) {
        DebugLog.logTruncated(logTag, "服务器返回JSON：" + rawData);
        try {
            JSONObject json = JSON.parseObject(rawData);
            String status = json.getString("status");
            JSONObject data = json.getJSONObject("data");
            if (status.equals("fail")) {
                String error = data.getString("error");
                int errorCode = data.getIntValue("error_code");
                callback.onFailure(errorCode, error);
            } else {
                JSONObject userJson = data.getJSONObject("userinfo");
                UserInfoFull userInfo = ForumJsonParser.parseUserInfoFull(userJson);
                Relationship relationship = parseRelationship(data);
                callback.onSuccess(0, userInfo, relationship);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(0, null);
        }
    }
}
