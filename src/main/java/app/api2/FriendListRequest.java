/*
 * Fetches one page of the logged-in user's friends and hands it to a RequestCallback as an
 * ObjectList of UserInfoSimple. run checks connectivity and the stored login token, builds a
 * signed parameter map with the paging window, and issues a GET. The GET's handler forwards start
 * and finish to the callback and sends the body to handleResponse. handleResponse picks success or
 * failure from the status field, and parseFriendList turns the data object into the list plus the
 * next-page cursor.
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
import app.util.DebugLog;
import app.util.ForumJsonParser;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;
import http.JsonResponseHandler;
import app.text.StringUtil;

public class FriendListRequest extends NetworkTask {
    private RequestCallback<ObjectList<UserInfoSimple>> callback;
    /**
     * Reloaded from UserPrefs at the start of each run and only read afterwards for its token.
     */
    private User user;

    public FriendListRequest(Activity activity, RequestCallback<ObjectList<UserInfoSimple>> callback) {
        super(activity);
        this.callback = callback;
    }

    @Override
    public void run(Object... parameters) {
        // With neither Wi-Fi nor mobile data, no request is sent, yet the callback still gets
        // onStart, onFailure(0, null) and onFinish in that order, synchronously inside run, so a
        // caller pairing start with finish gets both.
        if (!NetworkUtil.isWifiConnected(context) && !NetworkUtil.isMobileConnected(context)) {
            Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }
        user = UserPrefs.loadUser(context);
        // Login is required here: a null user or an empty token stops the request with the same
        // start, failure, finish sequence.
        if (user == null || StringUtil.isEmpty(user.getToken())) {
            Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }

        // parameters[0] is the paging start and parameters[1] the page length; both must be
        // Strings or the cast throws ClassCastException, and fewer than two arguments throw
        // ArrayIndexOutOfBoundsException before anything is sent.
        String start = (String) parameters[0];
        String length = (String) parameters[1];

        // For a version name of 2.3 the v parameter becomes a2.3.
        String version = "a" + AppInfo.getVersionName(activity);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("v", version);
        params.put("vc", "0");
        params.put("vd", deviceId);
        params.put("token", user.getToken());
        params.put("start", "" + start);
        params.put("length", "" + length);
        // The signature covers every entry put so far, so it must come after the last ordinary
        // parameter; sign itself is added afterwards and is not part of its own input.
        String sign = SignUtils.signParams(params);
        params.put("sign", sign);

        ApiUrls urls = new ApiUrls(context);
        get(urls.userFriendMoreUrl(), params, new JsonResponseHandler() {
            @Override
            public void onFinish(){
                callback.onFinish();
                super.onFinish();
            }
            @Override
            public void onStart() {
                callback.onStart();
                super.onStart();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                // The HTTP status code is dropped: every transport failure reaches the callback as
                // code 0 with a null message.
                e.printStackTrace();
                callback.onFailure(0, null);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String jsonStr) {
                handleResponse(jsonStr);
            }
        });
    }

    public void handleResponse(String jsonStr) {
        // Any exception while parsing, such as a body that is not a JSON object, a missing status
        // (status.equals then throws NullPointerException) or a missing friend_list, lands in the
        // catch and becomes onFailure(0, null).
        DebugLog.logTruncated(logTag, "服务器返回JSON：" + jsonStr);
        try {
            JSONObject object = JSON.parseObject(jsonStr);
            String status = object.getString("status");
            JSONObject jsonData = object.getJSONObject("data");
            // Only the exact text fail counts as failure; any other status value is treated as
            // success and parsed.
            if (status.equals("fail")) {
                String error = jsonData.getString("error");
                int errorCode = jsonData.getIntValue("error_code");
                callback.onFailure(errorCode, error);
            } else {
                ObjectList<UserInfoSimple> mails = parseFriendList(jsonData);

                callback.onSuccess(0, mails);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(0, null);
        }
    }

    /**
     * Each entry of friend_list.list contributes the UserInfoSimple parsed from its userinfo
     * object, kept in server order.
     */
    public ObjectList<UserInfoSimple> parseFriendList(JSONObject jsonData) {
        ArrayList<UserInfoSimple> list = new ArrayList<UserInfoSimple>();
        JSONObject friendList = jsonData.getJSONObject("friend_list");

        JSONArray friends = friendList.getJSONArray("list");
        for (int i = 0; i < friends.size(); i++) {
            JSONObject jsonFriend = friends.getJSONObject(i);
            JSONObject userinfo = jsonFriend.getJSONObject("userinfo");
            UserInfoSimple userInfoSimple = ForumJsonParser.parseUserInfoSimple(userinfo);
            list.add(userInfoSimple);
        }
        // The next-page start is read only when hasMore is true; with hasMore false, or absent,
        // which getBooleanValue reads as false, the cursor stays the empty string.
        boolean hasMore = friendList.getBooleanValue("hasMore");
        String start = "";
        if (hasMore == true) {
            start = friendList.getString("start");
        }
        return new ObjectList<UserInfoSimple>(list, hasMore, start);
    }
}
