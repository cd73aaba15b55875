/*
 * Searches guilds by keyword with a signed POST and returns one page of Guild objects plus the
 * current user's guild-related profile. run checks connectivity and the stored token, builds and
 * signs the parameters, and hands a successful body to handleGuildSearchResponse. That method
 * picks failure or success from the status, then runs parseUserInfo and parseGuilds on the same
 * data object. An exception from either parser becomes onFailure(0, null).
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
import com.ixtania.founqforum.entity.UserInfoMemberMore;
import com.ixtania.founqforum.entity.UserLevel;

import app.api.ApiUrls;
import app.api.AppInfo;
import app.forum.request.RequestCallback;
import app.util.DebugLog;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;
import http.JsonResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import app.text.StringUtil;

public class GuildSearchTask extends NetworkTask {

    private RequestCallback<ObjectList<Guild>> callback;

    /**
     * Re-read from UserPrefs at the start of each run. Only its token is sent.
     */
    private User user;

    public GuildSearchTask(Activity activity, RequestCallback<ObjectList<Guild>> callback) {
        super(activity);

        this.callback = callback;

    }

    @Override
    public void run(Object... params) {
        boolean isNetWorkConnect = NetworkUtil.isWifiConnected(context);
        boolean isWifiConnect = NetworkUtil.isMobileConnected(context);
        if (isNetWorkConnect || isWifiConnect) {

            this.user = UserPrefs.loadUser(context);
            if (user == null || StringUtil.isEmpty(user.getToken())) {
                Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
                callback.onStart();
                callback.onFailure(0, null);
                callback.onFinish();
                return;
            }

            // Two String arguments are required: params[0] is the search keywords and params[1]
            // the page length. Fewer arguments, or other types, throw before any callback runs.
            String keyWords = (String)params[0];

            String length = (String) params[1];

            String version = "a" + AppInfo.getVersionName(activity);

            HashMap<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("v", version);
            requestParams.put("vc", 0 + "");
            requestParams.put("vd", deviceId);
            requestParams.put("token", user.getToken());

            requestParams.put("key_words", keyWords + "");
            requestParams.put("length", length + "");

            // Signing happens after key_words and length are added, so the search terms are
            // covered by the signature along with the version, device and token entries.
            String sign = SignUtils.signParams(requestParams);
            requestParams.put("sign", sign);

            // POST through NetworkTask.post, which copies each map entry into RequestParams before
            // sending.
            post(new ApiUrls(context).guildSearchUrl(), requestParams, new JsonResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String response, Throwable throwable) {

                    throwable.printStackTrace();

                    callback.onFailure(0, null);
                }

                @Override
                public void onSuccess(int i, Header[] headers, String response) {
                    handleGuildSearchResponse(response);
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
        } else {
            Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }
    }

    /**
     * 解析公会对象列表
     * @param data
     * @return
     */
    public ObjectList<Guild> parseGuilds(JSONObject data) {
        ArrayList<Guild> guilds = new ArrayList<Guild> ();

        // The list sits one level down, at data.guilds.list. A missing guilds object or list
        // throws, and the response handler's catch turns that into a failure callback. Absent
        // numeric fields in an entry read as 0.
        JSONObject guildsObj = data.getJSONObject("guilds");
        JSONArray guildArray = guildsObj.getJSONArray("list");

        for (int i = 0; i < guildArray.size(); i++) {
            JSONObject guildSub = guildArray.getJSONObject(i);
            int guildId = guildSub.getIntValue("guild_id");
            String guildName = guildSub.getString("guild_name");
            String logo = guildSub.getString("logo");
            String desc = guildSub.getString("description");
            int member_num = guildSub.getIntValue("member_num");
            int prosperity = guildSub.getIntValue("prosperity");
            int memberMaxNum = guildSub.getIntValue("member_max_num");
            int accProsperity = guildSub.getIntValue("acc_prosperity");
            String internal_news = guildSub.getString("internal_news");
            int guildLevel = guildSub.getIntValue("guild_level");
            int next_level_need_prosperity = guildSub.getIntValue("next_level_need_prosperity");
            // Argument order follows the Guild constructor: internal_news goes between
            // accProsperity and guildLevel, and next_level_need_prosperity goes last.
            guilds.add(new Guild(guildId, guildName, logo, desc, member_num, prosperity, memberMaxNum, accProsperity, internal_news, guildLevel, next_level_need_prosperity));
        }

        // start is read only when hasMore is true. With hasMore true and start "20" the result is
        // (guilds, true, "20"). With hasMore false or absent, start is "" even if the server sent
        // one.
        boolean hasMore = guildsObj.getBooleanValue("hasMore");
        String start = hasMore ? guildsObj.getString("start") : "";
        ObjectList<Guild> guildObjectList = new ObjectList<Guild>(guilds, hasMore, start);

        return guildObjectList;
    }

    /**
     * 处理公会搜索返回数据
     *
     * @param response
     */
    public void handleGuildSearchResponse(String response) {
        DebugLog.logTruncated(logTag, "服务器返回JSON：" + response);
        try {
            JSONObject jsonObject = JSON.parseObject(response);
            String status = jsonObject.getString("status");
            JSONObject data = jsonObject.getJSONObject("data");
            // A "fail" status sends the server's error_code and error to onFailure; any other
            // status is treated as success. A missing status or missing data throws, and the catch
            // turns that into onFailure(0, null).
            if (status.equals("fail")) {// 失败
                String error = data.getString("error");
                int errorCode = data.getIntValue("error_code");
                callback.onFailure(errorCode, error);
            } else {// 成功

                // parseUserInfo runs before parseGuilds. A missing userinfo object aborts before
                // the guild list is read.
                UserInfoMemberMore userInfoMemberMore = parseUserInfo(data);
                ObjectList<Guild> guilds = parseGuilds(data);

                callback.onSuccess(0, guilds, userInfoMemberMore);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(0, null);
        }
    }


    /**
     * 解析用户信息
     *
     * @param data
     * @return
     */
    public UserInfoMemberMore parseUserInfo(JSONObject data) {
        // userinfo and its nested level object must both be present. Missing integer keys give 0
        // and missing boolean keys give false, which callers cannot tell apart from real zero or
        // false values.
        JSONObject userInfo = data.getJSONObject("userinfo");
        int uid = userInfo.getIntValue("uid");
        String nickName = userInfo.getString("nickname");
        int badge = userInfo.getIntValue("badge");

        JSONObject levelJson = userInfo.getJSONObject("level");
        int level = levelJson.getIntValue("level");
        String tag = levelJson.getString("tag");
        UserLevel userLevel = new UserLevel(level, tag);

        String userImg = userInfo.getString("user_img");
        boolean hasGuild = userInfo.getBooleanValue("has_guild");
        boolean hasJoin = userInfo.getBooleanValue("has_join");
        int joinGuild = userInfo.getIntValue("join_guild");

        UserInfoMemberMore userInfoMemberMore = new UserInfoMemberMore(uid, nickName, badge, userLevel, userImg, hasGuild, hasJoin, joinGuild);
        return userInfoMemberMore;
    }

}
