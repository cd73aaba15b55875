/*
 * Fetches one page of the signed-in user's mail blacklist and hands it to a RequestCallback as an
 * ObjectList of UserInfoSimple. run checks connectivity and the stored login token, builds a
 * signed parameter map from the start and length arguments, and sends a GET. The HTTP handler
 * relays start and finish to the callback and passes the body to handleResponse. handleResponse
 * separates a "fail" status from success, and parseBlacklist turns the "blacklist" object into
 * users plus a paging cursor. Every early exit still calls onStart, onFailure and onFinish in that
 * order, so callers see the same lifecycle whether or not a request went out.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.User;
import com.ixtania.founqforum.entity.UserInfoSimple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

import app.api.ApiUrls;
import app.api.AppInfo;
import app.forum.request.RequestCallback;
import http.JsonResponseHandler;
import app.util.DebugLog;
import app.util.ForumJsonParser;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.text.StringUtil;
import app.util.UserPrefs;

/**
 * 拉黑列表
 */
public class BlacklistRequest
        extends NetworkTask {
    /**
     * Reloaded from UserPrefs at each run, so a login or logout between runs is picked up.
     */
    private User user;

    /**
     * Receives every outcome; failures without a server message carry code 0 and a null message.
     */
    private RequestCallback<ObjectList<UserInfoSimple>> callback;

    public BlacklistRequest(Activity activity, RequestCallback<ObjectList<UserInfoSimple>> callback) {
        super(activity);
        this.callback = callback;
    }

    @Override
    public void run(Object... params) {
        // Only Wi-Fi or mobile connectivity is checked, and either one is enough to continue.
        if (!NetworkUtil.isWifiConnected(context) && !NetworkUtil.isMobileConnected(context)) {
            Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }

        user = UserPrefs.loadUser(context);

        if(user != null && !StringUtil.isEmpty(user.getToken())) {

            // params must hold the start cursor and then the page length, both as Strings; any
            // other type throws ClassCastException here.
            String start = (String) params[0];
            String length = (String) params[1];

            String os = "a";
            String app_version = AppInfo.getVersionName(activity);
            // The version tag is "a" followed by the app version name, e.g. a version name of
            // "1.4.2" gives "a1.4.2".
            String v = os + app_version;

            String vc = "0";
            String vd = this.deviceId;

            HashMap<String, String> data = new HashMap<String, String>();
            data.put("v", v);
            data.put("vc", vc);
            data.put("vd", vd);
            data.put("token", user.getToken());
            data.put("start", "" + start);
            data.put("length", "" + length);
            // The map is handed to signParams before "sign" is put, so any new parameter belongs
            // above this call to be part of what it signs.
            String sign = SignUtils.signParams(data);
            data.put("sign", sign);

            ApiUrls urls = new ApiUrls(context);
            String url = urls.userMailBlacklistMoreUrl();

            get(url, data, new JsonResponseHandler() {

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

                @Override
                public void onSuccess(int statusCode, Header[] headers, String json) {
                    handleResponse(json);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                    // The HTTP status and body are dropped; the callback gets the same (0, null)
                    // as in the offline case.
                    error.printStackTrace();
                    callback.onFailure(0, null);
                }
            });
        } else {
            Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }
    }

    public ObjectList<UserInfoSimple> parseBlacklist(JSONObject JObject) {
        List<UserInfoSimple> usersList = new ArrayList<>();
        JSONObject jsonUserInfo = JObject.getJSONObject("blacklist");
        JSONArray users = jsonUserInfo.getJSONArray("list");
        for (int i = 0; i < users.size(); ++i) {
            JSONObject json_user = users.getJSONObject(i);
            JSONObject userinfo = json_user.getJSONObject("userinfo");

            usersList.add(ForumJsonParser.parseUserInfoSimple(userinfo));
        }
        // The start cursor is read only when hasMore is true; otherwise it stays empty, so hasMore
        // false yields (users, false, "").
        boolean has_more = jsonUserInfo.getBooleanValue("hasMore");
        String start = "";
        if (has_more) {
            start = jsonUserInfo.getString("start");
        }
        return new ObjectList<UserInfoSimple>(usersList, has_more, start);
    }

    public void handleResponse(String json) {
        DebugLog.logTruncated(logTag, "服务器返回JSON：" + json);

        try {
            JSONObject content = JSON.parseObject(json);
            // A missing "status" makes equals throw, and the catch below reports that as (0,
            // null), the same as unparseable JSON or an error inside parseBlacklist.
            String status = content.getString("status");

            JSONObject data = content.getJSONObject("data");

            if (status.equals("fail")) {
                String msg = data.getString("error");
                int err_code = data.getIntValue("error_code");

                callback.onFailure(err_code, msg);
            } else {
                ObjectList<UserInfoSimple> blacklist = parseBlacklist(data);
                callback.onSuccess(0, blacklist);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(0, null);
        }
    }
}
