/*
 * Fetches one guild's details for the logged-in user. run checks connectivity and the stored
 * login, then builds a signed POST to the guild URL from ApiUrls. The reply goes to
 * handleGuildResponse, which uses parseGuild to read it. Every outcome reaches the RequestCallback
 * as onStart, then onSuccess or onFailure, then onFinish. The two early exits call all three
 * themselves, so callers see the same sequence even when no request is made.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.Event;
import com.ixtania.founqforum.entity.Guild;
import com.ixtania.founqforum.entity.User;

import app.api.ApiUrls;
import app.api.AppInfo;
import app.forum.request.RequestCallback;
import app.util.DebugLog;
import app.util.EventHandler;
import app.util.ForumJsonParser;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;
import app.text.StringUtil;
import http.JsonResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * @className: app.api2.GuildInfoRequest2
 */
public class GuildInfoRequest2 extends NetworkTask {
    /**
     * Receives the lifecycle calls. Its String type parameter only carries an empty string here,
     * so callers must read the Guild from the extra argument of onSuccess.
     */
    private RequestCallback<String> callback;
    private User user;

    public GuildInfoRequest2(Activity activity, RequestCallback<String> callback) {
        super(activity);
        this.callback = callback;
    }

    @Override
    public void run(Object... params) {
        /* 如果未联网 */
        if (!NetworkUtil.isWifiConnected(context) && !NetworkUtil.isMobileConnected(context)) {
            // Without a connection the request is never sent. Failure code 0 with a null message
            // is the same signal used for network and parse errors below.
            Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }
        user = UserPrefs.loadUser(context);
        // A token is required. A missing user or an empty token stops here with the same start,
        // failure, finish sequence.
        if (user == null || StringUtil.isEmpty(user.getToken())) {
            Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }
        // params[0] must be a String guild id. An empty array or another type throws before any
        // callback runs.
        String guild_id = (String) params[0];
        String v = "a" + AppInfo.getVersionName(activity);//客户端版本
        String vc = "0";
        String vd = deviceId;//设备普通ID
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("v", v); //客户端版本
        requestParams.put("vc", vc);
        requestParams.put("vd", vd);// 设备普通ID
        requestParams.put("token", user.getToken());
        requestParams.put("guild_id", guild_id);
        // The signature covers the five entries already in the map and is added last, so it is not
        // part of its own input. A parameter put after this line would be sent unsigned.
        String sign = SignUtils.signParams(requestParams);
        requestParams.put("sign", sign);
        ApiUrls apiUrls = new ApiUrls(context);
        String url = apiUrls.guildSignUrl();
        JsonResponseHandler handler = new JsonResponseHandler() {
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
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                handleGuildResponse(responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
                callback.onFailure(0, null);
            }
        };
        post(url, requestParams, handler);
    }

    /**
     * 处理公会信息回应
     *
     * @param responseString 服务器返回的JSON
     */
    public void handleGuildResponse(String responseString) {
        DebugLog.logTruncated(logTag, "服务器返回JSON：" + responseString);
        try {
            JSONObject jsonObject = JSON.parseObject(responseString);
            String status = jsonObject.getString("status");
            JSONObject data = jsonObject.getJSONObject("data");
            // Only the literal "fail" counts as an error, and any other status is treated as
            // success. A missing status throws inside the try and becomes onFailure(0, null).
            if (status.equals("fail")) {
                String error = data.getString("error");
                int error_code = data.getIntValue("error_code");
                callback.onFailure(error_code, error);
            } else {
                // Events are parsed and shown before the guild is read. If parseGuild then throws,
                // the user has already seen them while the callback gets a failure.
                ArrayList<Event> events = ForumJsonParser.parseEvents(data);
                EventHandler.showEvents(context, events);
                Guild guild = parseGuild(data);
                callback.onSuccess(0, "", guild);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(0, null);
        }
    }

    /**
     * Reads data.guild_info into a Guild. fastjson's getIntValue yields 0 for an absent number and
     * getString yields null, so a partial object still builds, but a missing guild_info throws.
     */
    public Guild parseGuild(JSONObject data) {
        JSONObject guildJO = data.getJSONObject("guild_info");
        int guild_id = guildJO.getIntValue("guild_id");
        String guild_name = guildJO.getString("guild_name");
        String logo = guildJO.getString("logo");
        String description = guildJO.getString("description");
        int member_num = guildJO.getIntValue("member_num");
        int prosperity = guildJO.getIntValue("prosperity");
        int member_max_num = guildJO.getIntValue("member_max_num");
        int acc_prosperity = guildJO.getIntValue("acc_prosperity");
        String internal_news = guildJO.getString("internal_news");
        int guild_level = guildJO.getIntValue("guild_level");
        int next_level_need_prosperity = guildJO.getIntValue("next_level_need_prosperity");
        Guild guild = new Guild(guild_id, guild_name, logo, description, member_num, prosperity, member_max_num,
                acc_prosperity, internal_news, guild_level, next_level_need_prosperity);
        return guild;
    }
}
