/*
 * Fetches a guild's prosperity log together with a summary of the guild, for the signed-in user.
 * run checks connectivity and login, then sends a signed GET with the guild id and page length,
 * with the body going to handleResponse. On success, parseProsperityList builds a page of
 * Prosperity entries, each with its Member built by parseMember. parseGuild reads guild_info, and
 * both results go to the callback's three-argument onSuccess. A "fail" status or any parsing
 * exception becomes onFailure instead.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.Guild;
import com.ixtania.founqforum.entity.Member;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.Prosperity;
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

public class GuildProsperityTask extends NetworkTask {

  private RequestCallback<ObjectList<Prosperity>> callback;
  /**
   * Set by run from preferences; it holds the token used for this request.
   */
  private User user;

  public GuildProsperityTask(Activity activity,
      RequestCallback<ObjectList<Prosperity>> callback) {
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

      // run expects two String arguments in this order: the guild id, then the page length. With
      // fewer than two it throws before any request is made.
      String guildId = (String) params[0];
      String length = (String) params[1];

      String version = "a" + AppInfo.getVersionName(activity);
      HashMap<String, String> requestParams = new HashMap<String, String>();
      requestParams.put("v", version);
      requestParams.put("vc", "0");
      requestParams.put("vd", deviceId);
      requestParams.put("token", user.getToken());
      requestParams.put("guild_id", "" + guildId);
      requestParams.put("length", "" + length);
      // The signature is computed from the map as it stands here, so it covers every entry added
      // above and none added later.
      requestParams.put("sign", SignUtils.signParams(requestParams));

      get(new ApiUrls(context).guildProsperityUrl(), requestParams,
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
        // error_code and error come from data, so a fail response without a data object throws and
        // falls through to onFailure(0, null).
        callback.onFailure(errorCode, error);
      } else {

        // parse prosperity list
        ObjectList<Prosperity> prosperityList = parseProsperityList(data);
        // parse guild info
        Guild guild = parseGuild(data);
        // The page and the guild are both parsed before onSuccess. An error in either one skips
        // the success call, and the catch then reports onFailure(0, null).
        callback.onSuccess(0, prosperityList, guild);
      }
    } catch (Exception e) {
      e.printStackTrace();
      callback.onFailure(0, null);
    }
  }

  /**
   * Builds a Member from one guild_member object. Its numeric fields are read with getIntValue, so
   * any that are missing become 0 instead of failing.
   */
  private Member parseMember(JSONObject json) {

    UserInfoSimple userinfo = ForumJsonParser.parseUserInfoSimple(json
        .getJSONObject("userinfo"));
    int guildId = json.getIntValue("guild_id");
    int level = json.getIntValue("level");
    int prosperity = json.getIntValue("prosperity");
    int signNum = json.getIntValue("sign_num");
    Member m = new Member(guildId, level, prosperity, signNum, userinfo);
    return m;
  }

  /**
   * Reads the guild_info object inside data. Absent string fields come back null and absent
   * integer fields 0, so only a missing guild_info object throws.
   */
  public Guild parseGuild(JSONObject json) {

    JSONObject guildjson = json.getJSONObject("guild_info");

    int guildId = guildjson.getIntValue("guild_id");
    String guildName = guildjson.getString("guild_name");
    String guildIcon = guildjson.getString("logo");
    String guildIntro = guildjson.getString("description");
    int guildMemberNum = guildjson.getIntValue("member_num");
    int guildPros = guildjson.getIntValue("prosperity");
    int guildMemMaxNum = guildjson.getIntValue("member_max_num");
    int guildAccPros = guildjson.getIntValue("acc_prosperity");
    String guildNews = guildjson.getString("internal_news");
    int guildLevel = guildjson.getIntValue("guild_level");
    int nextLevelNeedPros = guildjson.getIntValue("next_level_need_prosperity");

    Guild guild = new Guild(guildId, guildName, guildIcon, guildIntro,
        guildMemberNum, guildPros, guildMemMaxNum, guildAccPros, guildNews,
        guildLevel, nextLevelNeedPros);
    return guild;
  }

  public ObjectList<Prosperity> parseProsperityList(JSONObject json) {

    ArrayList<Prosperity> prosperityList = new ArrayList<Prosperity>();
    JSONObject prosperityJson = json.getJSONObject("prosperityList");
    JSONArray prosList = prosperityJson.getJSONArray("list");
    // Each entry supplies time, delta and event plus a nested guild_member. An entry without
    // guild_member makes parseMember throw, which aborts the whole page rather than skipping that
    // entry.
    for (int i = 0; i < prosList.size(); i++) {
      JSONObject threadJson = prosList.getJSONObject(i);

      String time = threadJson.getString("time");
      int delta = threadJson.getIntValue("delta");
      String event = threadJson.getString("event");
      Member member = parseMember(threadJson.getJSONObject("guild_member"));
      Prosperity prosperity = new Prosperity(delta, event, time, member);
      prosperityList.add(prosperity);
    }
    // Paging cursor: {"hasMore":true,"start":"20"} gives start "20", while a false or missing
    // hasMore leaves start as the empty string.
    boolean hasMore = prosperityJson.getBooleanValue("hasMore");
    String start = "";
    if (hasMore) {
      start = prosperityJson.getString("start");
    }
    ObjectList<Prosperity> list = new ObjectList<Prosperity>(prosperityList,
        hasMore, start);
    return list;
  }

}
