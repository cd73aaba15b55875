/*
 * Loads a page of guild forum threads for the signed-in user. run reads six String arguments and
 * sends them with the token as a signed GET whose body goes to handleResponse. On a status other
 * than "fail", the response also carries events and a notice. The events are shown at once and the
 * notice is saved to app preferences, and only then is the thread page parsed and passed to
 * onSuccess. Failures and parse errors reach the callback as onFailure.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.Event;
import com.ixtania.founqforum.entity.Notice;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.ThreadFull;
import com.ixtania.founqforum.entity.User;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

import app.api.ApiUrls;
import app.api.AppInfo;
import http.JsonResponseHandler;
import app.forum.request.RequestCallback;
import app.text.StringUtil;
import app.util.AppPrefs;
import app.util.DebugLog;
import app.util.EventHandler;
import app.util.ForumJsonParser;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;

public class GuildThreadListTask extends NetworkTask {

  private RequestCallback<ObjectList<ThreadFull>> callback;
  /**
   * Set by run from preferences; null before run.
   */
  private User user;

  public GuildThreadListTask(Activity activity,
      RequestCallback<ObjectList<ThreadFull>> callback) {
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

      // Positional arguments, all Strings: guild id, block type, mode, sort order, start cursor
      // and page length. Fewer than six throws here, before any callback fires.
      String guildId = (String) params[0];
      String current = (String) params[1];
      String type = (String) params[2];
      String sortby = (String) params[3];
      String start = (String) params[4];
      String length = (String) params[5];

      String version = "a" + AppInfo.getVersionName(activity);
      HashMap<String, String> requestParams = new HashMap<String, String>();
      requestParams.put("v", version);
      requestParams.put("vc", "0");
      requestParams.put("vd", deviceId);
      requestParams.put("token", user.getToken());
      requestParams.put("guild_id", guildId);
      requestParams.put("block_type", current);
      requestParams.put("mode", type);
      requestParams.put("sort", sortby);
      requestParams.put("start", start);
      requestParams.put("length", length);
      // Added after all other entries so that signParams sees the complete parameter set.
      requestParams.put("sign", SignUtils.signParams(requestParams));

      get(new ApiUrls(context).guildForumMoreUrl(), requestParams,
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
        // A missing error_code arrives as 0 through getIntValue, while a missing error arrives as
        // null.
        callback.onFailure(errorCode, error);
      } else {
        // handle events
        ArrayList<Event> events = ForumJsonParser.parseEvents(data);
        // Events and the notice are handled before the threads are parsed. If thread parsing then
        // throws, the events have already been shown and the notice stored, yet the callback
        // receives onFailure(0, null).
        EventHandler.showEvents(context, events);
        // handle notice
        Notice notice = ForumJsonParser.parseNotice(data);
        AppPrefs.setNotice(context, notice);

        // parse threads
        ObjectList<ThreadFull> threads = ForumJsonParser
            .parseThreadFullPage(data);
        // The thread page's paging state is whatever parseThreadFullPage puts into the ObjectList.
        callback.onSuccess(0, threads);
      }
    } catch (Exception e) {
      e.printStackTrace();
      callback.onFailure(0, null);
    }
  }

}
