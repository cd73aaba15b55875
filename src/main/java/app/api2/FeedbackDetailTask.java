/*
 * Fetches the details of one feedback item for the signed-in user and passes the parsed
 * FeedbackInfo to a RequestCallback. run checks connectivity and the stored login token, builds
 * and signs the query parameters, then sends a GET. The GET's handler forwards start, finish and
 * failure to the callback and sends the body to handleResponse. A "fail" status becomes onFailure
 * with the server's code and message, and any other status becomes onSuccess. Any exception while
 * parsing ends in onFailure(0, null).
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.FeedbackInfo;
import com.ixtania.founqforum.entity.User;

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

public class FeedbackDetailTask extends NetworkTask {

  private RequestCallback<FeedbackInfo> callback;

  public FeedbackDetailTask(Activity activity,
      RequestCallback callback) {
    super(activity);
    this.callback = callback;
  }

  @Override
  public void run(Object... params) {
    // The task stops only when neither Wi-Fi nor mobile data is connected. The callback still
    // receives onStart, onFailure(0, null) and onFinish in that order, the same sequence a real
    // request produces, so callers can count on onFinish to clear loading state.
    if (!NetworkUtil.isWifiConnected(context) && !NetworkUtil.isMobileConnected(context)) {
      Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
      callback.onStart();
      callback.onFailure(0, null);
      callback.onFinish();
    } else {
      User user = UserPrefs.loadUser(context);
      if (user == null || StringUtil.isEmpty(user.getToken())) {
        Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
        callback.onStart();
        callback.onFailure(0, null);
        callback.onFinish();
        return;
      }

      // params[0] must be the feedback id as a String; a missing or non-String argument throws
      // here, before any callback fires.
      String feedbackId = (String) params[0];

      String version = "a" + AppInfo.getVersionName(activity);
      HashMap<String, String> requestParams = new HashMap<String, String>();
      requestParams.put("v", version);
      requestParams.put("vc", "0");
      requestParams.put("vd", deviceId);
      requestParams.put("token", user.getToken());
      requestParams.put("feedback_id", feedbackId);
      // The sign entry is added last, so the map handed to signParams already holds every other
      // parameter; a parameter put after this line would not be part of what was signed.
      requestParams.put("sign", SignUtils.signParams(requestParams));

      get(new ApiUrls(context).systemFeedbackInfoUrl(), requestParams,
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
      // If status is absent this equals call throws, and the catch below reports it as
      // onFailure(0, null).
      if (status.equals("fail")) {
        String error = data.getString("error");
        int errorCode = data.getIntValue("error_code");
        callback.onFailure(errorCode, error);
      } else {
        FeedbackInfo feedbackInfo = ForumJsonParser.parseFeedbackInfo(data);
        callback.onSuccess(0, feedbackInfo);
      }
    } catch (Exception e) {
      e.printStackTrace();
      callback.onFailure(0, null);
    }
  }

}
