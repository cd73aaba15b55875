/*
 * Updates the signed-in user's profile picture, birthday, introduction and sex on the server, then
 * copies the change into the stored user. The constructor and run each load the user from
 * preferences. The four values from run are kept in fields so handleResponse can apply them after
 * a status other than "fail" and save the user. A "fail" status or a parse error leaves local data
 * unchanged and reports onFailure.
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

public class ProfileUpdateTask extends NetworkTask {

  private RequestCallback<String> callback;
  private User user;
  private String userImage;
  private String birthday;
  private String introduce;
  /**
   * Holds the parsed integer form of params[3]; it is sent as a string and stored on the user as
   * an int.
   */
  private int sex;

  public ProfileUpdateTask(Activity activity,
      RequestCallback<String> callback) {
    super(activity);
    this.callback = callback;
    loadUser();
  }

  @Override
  public void run(Object... params) {
    if (!NetworkUtil.isWifiConnected(context) && !NetworkUtil.isMobileConnected(context)) {
      Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
      callback.onStart();
      callback.onFailure(0, null);
      callback.onFinish();
    } else {
      // Reloading here means the User saved on success is the one read when run started, not the
      // one the constructor loaded.
      user = UserPrefs.loadUser(context);
      if (user == null || StringUtil.isEmpty(user.getToken())) {
        Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
        callback.onStart();
        callback.onFailure(0, null);
        callback.onFinish();
        return;
      }

      userImage = (String) params[0];
      birthday = (String) params[1];
      introduce = (String) params[2];
      // params[3] must be a decimal string such as "1". A non-numeric value throws
      // NumberFormatException out of run itself, before the request is sent or any callback is
      // invoked.
      sex = Integer.parseInt((String) params[3]);

      String version = "a" + AppInfo.getVersionName(activity);
      HashMap<String, String> requestParams = new HashMap<>();
      requestParams.put("v", version);
      requestParams.put("vc", "0");
      requestParams.put("vd", deviceId);
      requestParams.put("token", user.getToken());
      // A null image leaves the picture as it is: user_img is not sent, and handleResponse does
      // not copy it onto the user either.
      if (userImage != null) {
        requestParams.put("user_img", userImage);
      }
      requestParams.put("birthday", birthday);
      requestParams.put("introduce", introduce);
      requestParams.put("sex", "" + sex);
      // The sign entry is computed from every parameter above, including user_img only when it was
      // present.
      requestParams.put("sign", SignUtils.signParams(requestParams));

      post(new ApiUrls(context).userSetBaseinfoUrl(), requestParams, new JsonResponseHandler() {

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

  /**
   * Reads the stored user into the field. run repeats this load, so its value replaces whatever
   * this call found.
   */
  public void loadUser() {
    user = UserPrefs.loadUser(context);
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
        // save baseinfo
        if (userImage != null) {
          user.setUserImg(userImage);
        }
        user.setBirthday(birthday);
        user.setIntroduce(introduce);
        user.setSex(sex);
        // The user is saved once, after every field from this request has been applied.
        UserPrefs.saveUser(context, user);

        callback.onSuccess(0, "");
      }

    } catch (Exception e) {
      e.printStackTrace();
      callback.onFailure(0, null);
    }
  }

}
