/*
 * Fetches the signed-in user's mail blacklist one page at a time and hands it to a RequestCallback
 * as an ObjectList of UserInfoSimple. run first checks connectivity and the stored login token,
 * then sends a signed GET. Its handler forwards start and finish to the callback and passes the
 * body to onResponse. onResponse splits the server envelope into an error report or a call to
 * parseBlacklist, which builds the user list plus the hasMore flag and the next start cursor. The
 * callback sees onStart, then one onFailure or onSuccess, then onFinish, even on the paths where
 * no request is sent.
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

import org.apache.http.Header;

import app.api.ApiUrls;
import app.api.AppInfo;
import app.forum.request.RequestCallback;
import http.JsonResponseHandler;
import app.text.StringUtil;
import app.util.DebugLog;
import app.util.ForumJsonParser;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;

public class BlacklistRequest2 extends NetworkTask {

    /**
     * Must not be null: every branch of run calls it, including the offline and logged-out ones.
     */
    private RequestCallback<ObjectList<UserInfoSimple>> callback;

    /**
     * Refreshed from UserPrefs on each run; its token is the one put into the signed request.
     */
    private User user;

    public BlacklistRequest2(Activity context, RequestCallback<ObjectList<UserInfoSimple>> cb) {
        super(context);
        this.callback = cb;
    }

    @Override
    public void run(Object... args) {
        boolean hasNetwork = NetworkUtil.isWifiConnected(context) || NetworkUtil.isMobileConnected(context);                      //有网状态

        // Without Wi-Fi or mobile data the request is skipped, but onStart, onFailure(0, null) and
        // onFinish still fire in that order, so callers can reset their state the same way as
        // after a real request.
        if (!hasNetwork) {
            Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
        } else {
            User u = UserPrefs.loadUser(context);
            this.user = u;
            // A missing user or an empty token counts as logged out and ends the same way as the
            // offline case.
            if (u == null || StringUtil.isEmpty(u.getToken())) {
                Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
                callback.onStart();
                callback.onFailure(0, null);
                callback.onFinish();
            } else {
                // args[0] is the page length and must be a String; a missing or non-String
                // argument throws here, outside any try, straight to the caller.
                String length = (String) args[0];
                String v = "a" + AppInfo.getVersionName(activity);

                HashMap<String, String> queryParams = new HashMap<String, String>();
                queryParams.put("v", v);
                queryParams.put("vc", "0");
                queryParams.put("vd", deviceId);
                queryParams.put("token", user.getToken());
                // The concatenation turns a null length into the text "null" rather than leaving
                // the map value null.
                queryParams.put("length",""+length);
                // The signature is computed from the entries present at this point and is not
                // itself among them, so any new parameter has to be put above this line.
                queryParams.put("sign", SignUtils.signParams(queryParams));

                ApiUrls urls = new ApiUrls(context);
                String url = urls.userMailBlacklistListUrl();
                get(url, queryParams, new JsonResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response, Throwable t) {
                        // Transport errors drop the HTTP status and reply text; the callback only
                        // gets code 0 and a null message here.
                        t.printStackTrace();
                        callback.onFailure(0, null);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        onResponse(response);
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
        }
    }

    /**
     * Reads data.blacklist.list and takes each entry's userinfo object; for example a list of 3
     * entries with "hasMore":true and "start":"40" yields 3 users, true and "40". A missing
     * blacklist or list object gives null and then a NullPointerException, which onResponse
     * reports as a failure.
     */
    public ObjectList<UserInfoSimple> parseBlacklist(JSONObject data) {
        ArrayList<UserInfoSimple> ms = new ArrayList<UserInfoSimple>();
        JSONObject bl = data.getJSONObject("blacklist");
        JSONArray arr = bl.getJSONArray("list");
        for (int i = 0; i < arr.size(); i++) {
            JSONObject user = arr.getJSONObject(i).getJSONObject("userinfo");
            UserInfoSimple m = ForumJsonParser.parseUserInfoSimple(user);
            ms.add(m);
        }
        // getBooleanValue yields false when the key is absent, and start is only read when more
        // pages exist, so a last page always carries an empty cursor.
        boolean hasMore = bl.getBooleanValue("hasMore");
        String newStart = "";
        if(hasMore) {
            newStart = bl.getString("start");
        }

        ObjectList<UserInfoSimple> os = new ObjectList<UserInfoSimple>(ms,hasMore,newStart);
        return os;
    }

    /**
     * Only a status of exactly "fail" is an error, reported with the server's error_code and error
     * from data; any other status is parsed as success. A body that is not JSON, lacks status, or
     * is a fail reply with no data object throws and is reported as onFailure(0, null).
     */
    public void onResponse(String response) {
        DebugLog.logTruncated(logTag, "服务器返回JSON：" + response);
        try {
            JSONObject jr = JSON.parseObject(response);
            String status = jr.getString("status");
            JSONObject data = jr.getJSONObject("data");
            if (status.equals("fail")) {
                String error = data.getString("error");
                int error_code = data.getIntValue("error_code");

                callback.onFailure(error_code, error);
            } else {
                ObjectList<UserInfoSimple> ms = parseBlacklist(data);
                callback.onSuccess(0, ms);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(0, null);
        }
    }


}
