/*
 * Loads one page of the signed-in user's friends and passes it to the callback as an ObjectList of
 * UserInfoSimple. run checks connectivity and login, then sends a signed GET carrying the token
 * and the requested page length, with the body routed to handleResponse. On a status other than
 * "fail", parseFriendList reads data.friend_list. Each entry's userinfo object becomes one list
 * element, and the hasMore and start fields describe paging. Parsing errors end in onFailure(0,
 * null).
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
import http.JsonResponseHandler;
import app.forum.request.RequestCallback;
import app.text.StringUtil;
import app.util.DebugLog;
import app.util.ForumJsonParser;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;

public class FriendListTask extends NetworkTask {

  private RequestCallback<ObjectList<UserInfoSimple>> callback;
  /**
   * Filled by run from stored preferences; null until run has been called.
   */
  private User user;

  public FriendListTask(Activity activity,
      RequestCallback<ObjectList<UserInfoSimple>> callback) {
    super(activity);
    this.callback = callback;
  }

  @Override
  public void run(Object... params) {
    if (!NetworkUtil.isWifiConnected(context) && !NetworkUtil.isMobileConnected(context)) {
      Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
      callback.onStart();
      callback.onFailure(0, null);
      callback.onFinish();
    } else {
      user = UserPrefs.loadUser(context);
      if (user == null || StringUtil.isEmpty(user.getToken())) {
        Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
        callback.onStart();
        callback.onFailure(0, null);
        callback.onFinish();
        return;
      }

      // params[0] is the page length as a String and is the only argument read.
      String length = (String) params[0];

      String version = "a" + AppInfo.getVersionName(activity);
      HashMap<String, String> requestParams = new HashMap<String, String>();
      requestParams.put("v", version);
      requestParams.put("vc", "0");
      requestParams.put("vd", deviceId);
      requestParams.put("token", user.getToken());
      requestParams.put("length", "" + length);
      // Signing comes after every other entry is in the map, so any new parameter must be put
      // before this line to be part of the signed set.
      requestParams.put("sign", SignUtils.signParams(requestParams));

      get(new ApiUrls(context).userFriendListUrl(), requestParams,
          new JsonResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                String errorResponse, Throwable e) {
              e.printStackTrace();
              callback.onFailure(0, null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                String response) {
              handleResponse(response);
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

  public void handleResponse(String response) {
    DebugLog.logTruncated(logTag, "服务器返回JSON：" + response);
    try {
      JSONObject json = JSON.parseObject(response);

      String status = json.getString("status");
      JSONObject data = json.getJSONObject("data");
      if (status.equals("fail")) {
        String error = data.getString("error");
        // getIntValue yields 0 when error_code is absent, so such a fail response reaches
        // onFailure with code 0 but still carries the server's message.
        int errorCode = data.getIntValue("error_code");
        callback.onFailure(errorCode, error);
      } else {
        // parse friend list
        ObjectList<UserInfoSimple> friendList = parseFriendList(data);
        callback.onSuccess(0, friendList);
      }
    } catch (Exception e) {
      e.printStackTrace();
      callback.onFailure(0, null);
    }
  }

  public ObjectList<UserInfoSimple> parseFriendList(JSONObject json) {

    ArrayList<UserInfoSimple> messageList = new ArrayList<UserInfoSimple>();
    JSONObject friendListJson = json.getJSONObject("friend_list");
    JSONArray msgList = friendListJson.getJSONArray("list");
    // An empty list array gives an empty page. A missing friend_list or list key throws a
    // NullPointerException, which handleResponse turns into onFailure(0, null).
    for (int i = 0; i < msgList.size(); i++) {
      JSONObject threadJson = msgList.getJSONObject(i);

      UserInfoSimple userinfo = ForumJsonParser.parseUserInfoSimple(threadJson
          .getJSONObject("userinfo"));
      messageList.add(userinfo);
    }

    // The cursor for the next page is read only when hasMore is true. For example,
    // {"hasMore":true,"start":"40"} gives start "40", while a false or absent hasMore leaves start
    // as the empty string.
    boolean hasMore = friendListJson.getBooleanValue("hasMore");
    String start = "";
    if (hasMore) {
      start = friendListJson.getString("start");
    }
    ObjectList<UserInfoSimple> list = new ObjectList<UserInfoSimple>(
        messageList, hasMore, start);
    return list;
  }

}
