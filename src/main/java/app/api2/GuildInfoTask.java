/*
 * Loads one guild's details for the signed-in user. The result goes to a RequestCallback together
 * with the has_sign flag and optional share data. The constructor and run both load the stored
 * user; run checks connectivity and login, sends a signed GET request with the guild id and passes
 * the body to handleResponse. On success handleResponse first shows events sent by the server and
 * stores the notice, then builds the Guild from data.guild_info and the ShareInfo from
 * data.shareInfo.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.Event;
import com.ixtania.founqforum.entity.Guild;
import com.ixtania.founqforum.entity.Notice;
import com.ixtania.founqforum.entity.ShareInfo;
import com.ixtania.founqforum.entity.User;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

import app.api.ApiUrls;
import app.api.AppInfo;
import app.forum.request.RequestCallback;
import http.JsonResponseHandler;
import app.text.StringUtil;
import app.util.AppPrefs;
import app.util.DebugLog;
import app.util.EventHandler;
import app.util.ForumJsonParser;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;

/** 获取家族信息 */

public class GuildInfoTask extends NetworkTask {
    public GuildInfoTask(Activity activity, RequestCallback<Guild> callback) {
        super(activity);
        this.callback = callback;
        // The user is available right after construction; run loads it again before use.
        this.loadUser();
    }

    private RequestCallback<Guild> callback;

    /**
     * Replaced by each loadUser or run call; it may be null until the login check in run has
     * passed.
     */
    private User user;

    /**
     * Returns null when data has no shareInfo key, so the callback can receive a null share. The
     * keys link and imgUrl become the share URL and cover, and content is always empty.
     */
    private ShareInfo parseShareInfo(JSONObject dataObj) {
        ShareInfo shareInfo = null;
        if (dataObj.containsKey("shareInfo")) {
            JSONObject shareInfoObj = dataObj.getJSONObject("shareInfo");
            String title = shareInfoObj.getString("title");
            String desc = shareInfoObj.getString("desc");
            String shareUrl = shareInfoObj.getString("link");
            String cover = shareInfoObj.getString("imgUrl");
            String content = "";
            shareInfo = new ShareInfo(title, desc, shareUrl, cover, content);
        }
        return shareInfo;
    }

    @Override
    public void run(Object... args) {
        // When offline, the callback gets start, failure with code 0 and a null message, then
        // finish, synchronously after a toast.
        if (!NetworkUtil.isWifiConnected(this.context) && !NetworkUtil.isMobileConnected(this.context)) {
            Toast.makeText(this.context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();

            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }

        // Reloading here makes the token match the stored user at call time, not at construction
        // time.
        user = UserPrefs.loadUser(context);

        // No user or an empty token ends the call with the same start, failure and finish
        // sequence.
        if ((user == null) || StringUtil.isEmpty((user.getToken()))) {
            Toast.makeText(this.context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();

            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }

        // args must hold at least one String, the guild id.
        String guildId = (String) args[0];

        String v = "a" + AppInfo.getVersionName(activity);

        HashMap<String, String> params = new HashMap<>();
        params.put("v", v);
        params.put("vc", "0");
        params.put("vd", deviceId);
        params.put("token", this.user.getToken());
        params.put("guild_id", guildId);

        // The signature covers all five parameters above, so any new one must be put before this
        // call.
        String sign = SignUtils.signParams(params);
        params.put("sign", sign);

        String requestUrl = new ApiUrls(context).guildInfoUrl();
        get(requestUrl, params, new JsonResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // HTTP failures reach the caller as code 0 and a null message.
                throwable.printStackTrace();
                callback.onFailure(0, null);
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

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                handleResponse(responseString);
            }
        });
    }

    /**
     * Replaces the cached user with whatever UserPrefs holds now, which may be null.
     */
    public void loadUser() {
        user = UserPrefs.loadUser(context);
    }

    /**
     * A missing guild_info object throws, which handleResponse reports as onFailure(0, null).
     * Missing numbers read as 0 and missing strings as null.
     */
    public Guild parseGuild(JSONObject dataObj) {
        JSONObject guildInfoObj = dataObj.getJSONObject("guild_info");
        int guildId = guildInfoObj.getIntValue("guild_id");
        String guildName = guildInfoObj.getString("guild_name");
        String logo = guildInfoObj.getString("logo");
        String desc = guildInfoObj.getString("description");
        int guildNum = guildInfoObj.getIntValue("member_num");
        int prosperity = guildInfoObj.getIntValue("prosperity");
        int guildMaxNum = guildInfoObj.getIntValue("member_max_num");
        int accProsperity = guildInfoObj.getIntValue("acc_prosperity");
        String internalNews = guildInfoObj.getString("internal_news");
        int guildLevel = guildInfoObj.getIntValue("guild_level");
        int nNeedProsperity = guildInfoObj.getIntValue("next_level_need_prosperity");
        Guild guild = new Guild(guildId, guildName, logo, desc, guildNum, prosperity, guildMaxNum,
                accProsperity, internalNews, guildLevel, nNeedProsperity);
        return guild;
    }

    public void handleResponse(String response) {
        DebugLog.logTruncated(logTag, "服务器返回JSON：" + response);

        try {
            JSONObject topObj = JSON.parseObject(response);
            String status = topObj.getString("status");
            JSONObject dataObj = topObj.getJSONObject("data");

            // Only the status fail is treated as a server error; a missing status throws into the
            // catch.
            if (status.equals("fail")) {
                String error = dataObj.getString("error");
                int errorCode = dataObj.getIntValue("error_code");

                callback.onFailure(errorCode, error);
            } else {
                // Events and the notice are handled before the guild is parsed. If parseGuild then
                // throws, the events have already been shown and the notice saved, yet the
                // callback receives onFailure(0, null).
                ArrayList<Event> events = ForumJsonParser.parseEvents(dataObj);
                EventHandler.showEvents(context, events);

                Notice notice = ForumJsonParser.parseNotice(dataObj);
                AppPrefs.setNotice(context, notice);

                Guild guild = parseGuild(dataObj);
                // A missing has_sign key reads as false.
                boolean hasSign = dataObj.getBooleanValue("has_sign");
                ShareInfo shareInfo = parseShareInfo(dataObj);
                // shareInfo is null when the response has no shareInfo object.
                callback.onSuccess(0, guild, hasSign, shareInfo);
            }
        } catch (Exception e) {
            // Any exception, from parsing or from the event and notice steps, becomes code 0 with
            // a null message.
            e.printStackTrace();
            callback.onFailure(0, null);
        }
    }
}
