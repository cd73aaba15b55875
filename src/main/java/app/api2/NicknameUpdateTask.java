/*
 * Changes the signed-in user's nickname on the server and then in the locally stored user. run
 * checks connectivity and login, keeps the new nickname and the loaded user in fields, and sends a
 * signed POST. handleResponse applies the nickname to that same User object and saves it only when
 * the status is not "fail". When the server rejects the change, the local copy stays untouched.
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
import http.JsonResponseHandler;
import app.forum.request.RequestCallback;
import app.text.StringUtil;
import app.util.DebugLog;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;

public class NicknameUpdateTask extends NetworkTask {

  private RequestCallback<String> callback;
  /**
   * user and nickname are written by run and read by handleResponse. Calling handleResponse before
   * run leaves user null, and the exception that follows is reported as onFailure(0, null).
   */
  private User user;
  private String nickname;

  public NicknameUpdateTask(Activity activity,
      RequestCallback<String> callback) {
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

      // params[0] is the new nickname; it is kept in the field so the success branch can apply the
      // value that was sent.
      nickname = (String) params[0];

      String version = "a" + AppInfo.getVersionName(activity);
      HashMap<String, String> requestParams = new HashMap<String, String>();
      requestParams.put("v", version);
      requestParams.put("vc", "0");
      requestParams.put("vd", deviceId);
      requestParams.put("token", user.getToken());
      requestParams.put("nickname", nickname);
      // Signing happens once every other parameter is in the map.
      requestParams.put("sign", SignUtils.signParams(requestParams));

      // This task uses POST, while the fetching tasks in this package use get.
      post(new ApiUrls(context).userSetNicknameUrl(), requestParams,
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
        int errorCode = data.getIntValue("error_code");
        callback.onFailure(errorCode, error);
      } else {
        // The local user changes only here, after the server reports success.
        user.setNickname(nickname);
        UserPrefs.saveUser(context, user);
        // The callback receives an empty string as its result.
        callback.onSuccess(0, "");
      }
    } catch (Exception e) {
      e.printStackTrace();
      callback.onFailure(0, null);
    }
  }

}
