/*
 * Searches guilds by keyword one page at a time and delivers an ObjectList of Guild entries, with
 * its paging state, to a RequestCallback. run verifies connectivity and login, signs the keyword,
 * start offset and page length, and POSTs them. The JSON handler relays start and finish and
 * passes the body to handleResponse, which calls parseGuilds on success. The user field is set by
 * the constructor through loadUser and again at the start of each run, so each run uses the login
 * stored at that moment.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.Guild;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.User;

import app.api.ApiUrls;
import app.api.AppInfo;
import app.forum.request.RequestCallback;
import app.util.DebugLog;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;
import app.text.StringUtil;
import http.JsonResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class GuildListTask extends NetworkTask {
    private User user;
    private RequestCallback<ObjectList<Guild>> callback;

    public GuildListTask(Activity activity, RequestCallback<ObjectList<Guild>> callback) {
        super(activity);
        this.callback = callback;
        loadUser();
    }

    @Override
    public void run(Object... args) {
        // Offline, the callback gets onStart, onFailure(0, null) and onFinish directly, after a
        // toast, and no request is sent.
        if (!NetworkUtil.isWifiConnected(context)
                && !NetworkUtil.isMobileConnected(context)) {
            Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }
        user = UserPrefs.loadUser(context);
        // A missing user or an empty token ends the run with the same three callback calls as the
        // offline case.
        if (user == null || StringUtil.isEmpty(user.getToken())) {
            Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }
        // All three arguments must be Strings, in the order keywords, start, length. A shorter
        // array or another type throws before any callback method runs.
        String keyWords = (String) args[0];
        String start = (String) args[1];
        String length = (String) args[2];
        String v = "a" + AppInfo.getVersionName(activity);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("v", v);
        params.put("vc", "0");
        params.put("vd", deviceId);
        params.put("token", user.getToken());
        // Prefixing with "" converts each value to text, so a null argument is sent as the four
        // letters null rather than being left out.
        params.put("key_words", "" + keyWords);
        params.put("start", "" + start);
        params.put("length", "" + length);
        // The signature is taken over the seven entries already in the map, before sign itself is
        // added.
        String sign = SignUtils.signParams(params);
        params.put("sign", sign);
        ApiUrls apiUrls = new ApiUrls(context);
        // Sent as a POST. Each handler override calls the callback first and the superclass method
        // after it.
        post(apiUrls.guildSearchMoreUrl(), params,
                new JsonResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            String rawJsonResponse, Throwable throwable) {
                        throwable.printStackTrace();
                        callback.onFailure(0, null);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            String rawJsonResponse) {
                        handleResponse(rawJsonResponse);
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

    /**
     * Refreshes the cached user from preferences. run repeats the same load, so calling this
     * between runs is not needed for run to see a new login.
     */
    public void loadUser() {
        user = UserPrefs.loadUser(context);
    }

    /**
     * Builds one Guild per element of data.guilds.list. Every numeric field is read with
     * getIntValue, which gives 0 for an absent key. An empty list yields an empty ObjectList, not
     * null, and a missing guilds object throws, which the caller catches.
     */
    public ObjectList<Guild> parseGuilds(JSONObject json) {
        ArrayList<Guild> guilds = new ArrayList<Guild>();
        JSONObject guildsJson = json.getJSONObject("guilds");
        JSONArray guildListJson = guildsJson.getJSONArray("list");
        for (int i = 0; i < guildListJson.size(); i++) {
            JSONObject guildJson = guildListJson.getJSONObject(i);
            int guildId = guildJson.getIntValue("guild_id");
            String guildName = guildJson.getString("guild_name");
            String logo = guildJson.getString("logo");
            String description = guildJson.getString("description");
            int memberNum = guildJson.getIntValue("member_num");
            int prosperity = guildJson.getIntValue("prosperity");
            int memberMaxNum = guildJson.getIntValue("member_max_num");
            int accProsperity = guildJson.getIntValue("acc_prosperity");
            String internalNews = guildJson.getString("internal_news");
            int guildLevel = guildJson.getIntValue("guild_level");
            int nextLevelNeedProsperity = guildJson.getIntValue("next_level_need_prosperity");
            Guild guild = new Guild(guildId, guildName, logo, description, memberNum, prosperity,
                    memberMaxNum, accProsperity, internalNews, guildLevel,
                    nextLevelNeedProsperity);
            guilds.add(guild);
        }
        boolean hasMore = guildsJson.getBooleanValue("hasMore");
        // When hasMore is true, nextStart is the server's start string: hasMore true and start
        // "40" give nextStart "40". When hasMore is false or absent, nextStart is the empty
        // string.
        String nextStart = hasMore ? guildsJson.getString("start") : "";
        ObjectList<Guild> result = new ObjectList<Guild>(guilds, hasMore, nextStart);
        return result;
    }

    /**
     * Status "fail" forwards the server's code and message; any other status is parsed. Parse
     * errors, including a missing guilds object, are reported as onFailure(0, null).
     */
    public void handleResponse(String rawData) {
        DebugLog.logTruncated(logTag, "服务器返回JSON：" + rawData);
        try {
            JSONObject json = JSON.parseObject(rawData);
            String status = json.getString("status");
            JSONObject data = json.getJSONObject("data");
            if (status.equals("fail")) {
                String error = data.getString("error");
                int errorCode = data.getIntValue("error_code");
                callback.onFailure(errorCode, error);
            } else {
                ObjectList<Guild> guilds = parseGuilds(data);
                callback.onSuccess(0, guilds);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(0, null);
        }
    }
}
