/*
 * Fetches a guild ranking for a given mode, together with the current user's guild-related
 * profile, through a signed GET request. run checks connectivity and the stored token, and the
 * anonymous handler passes lifecycle events on to the callback. handleGuildRankResponse parses
 * data into a UserInfoMemberMore and an ObjectList<GuildRank> and passes both to the
 * three-argument onSuccess. An exception thrown by either parser ends in the handler's catch, so
 * the callback gets onFailure(0, null) rather than a partial result.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.GuildRank;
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

/**
 * 公会排行请求处理类
 *
 *
 */
public class GuildRankTask extends NetworkTask {

    private RequestCallback<ObjectList<GuildRank>> callback;

    /**
     * Reloaded from UserPrefs on every run. It is used only to supply the token.
     */
    private User user;

    public GuildRankTask(Activity activity, RequestCallback<ObjectList<GuildRank>> callback) {
        super(activity);
        this.callback = callback;
    }

    @Override
    public void run(Object... params) {
        boolean isNetWorkConnect = NetworkUtil.isWifiConnected(context);
        boolean isWifiConnect = NetworkUtil.isMobileConnected(context);
        if (isNetWorkConnect || isWifiConnect) {

            this.user = UserPrefs.loadUser(context);
            // With no stored user, or when StringUtil.isEmpty finds no token, no request is sent. The same
            // start, failure, finish sequence the handler would produce is reported directly, so
            // callers always get onFinish.
            if (user == null || StringUtil.isEmpty(user.getToken())) {
                Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
                callback.onStart();
                callback.onFailure(0, null);
                callback.onFinish();
                return;
            }

            // params[0] is the ranking mode as a String and is sent unchanged under "mode". A
            // missing or non-String argument throws before any callback runs.
            String mode = (String) params[0];

            String version = "a" + AppInfo.getVersionName(activity);

            HashMap<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("v", version);
            requestParams.put("vc", 0 + "");
            requestParams.put("vd", deviceId);
            requestParams.put("token", user.getToken());
            requestParams.put("mode", mode + "");

            // The sign is computed after all five request entries are in place and is then added
            // as a sixth.
            String sign = SignUtils.signParams(requestParams);
            requestParams.put("sign", sign);

            get(new ApiUrls(context).guildRankUrl(), requestParams, new JsonResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String response, Throwable throwable) {

                    // A transport error gives no server code or message, so the callback always
                    // sees code 0 and a null message here.
                    throwable.printStackTrace();

                    callback.onFailure(0, null);
                }

                @Override
                public void onSuccess(int i, Header[] headers, String response) {
                    handleGuildRankResponse(response);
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
     * 解析公会排行对象列表
     *
     * @param data
     * @return
     */
    public ObjectList<GuildRank> parseGuildRanks(JSONObject data) {
        ArrayList<GuildRank> ranks = new ArrayList<GuildRank>();

        // rankList must be present. If it is absent, getJSONArray returns null and size() throws;
        // handleGuildRankResponse catches that. A missing numeric field reads as 0 through
        // getIntValue, and a missing string stays null.
        JSONArray rankArray = data.getJSONArray("rankList");

        for (int i = 0; i < rankArray.size(); i++) {
            JSONObject rankObj = rankArray.getJSONObject(i);
            int activeProsperity = rankObj.getIntValue("active_prosperity");
            int guildId = rankObj.getIntValue("guild_id");
            String guildName = rankObj.getString("guild_name");
            String logo = rankObj.getString("logo");
            String desc = rankObj.getString("description");
            int member_num = rankObj.getIntValue("member_num");
            int prosperity = rankObj.getIntValue("prosperity");
            int memberMaxNum = rankObj.getIntValue("member_max_num");
            int accProsperity = rankObj.getIntValue("acc_prosperity");
            int guildLevel = rankObj.getIntValue("guild_level");
            // activeProsperity is read first but goes into the ninth constructor slot. Argument
            // order here follows the GuildRank constructor, not the order of the reads.
            ranks.add(new GuildRank(guildId, guildName, logo, desc, member_num, prosperity, memberMaxNum, accProsperity, activeProsperity, guildLevel));
        }

        // The ranking comes back in one piece. The constructor slots that
        // GuildSearchTask.parseGuilds fills from hasMore and start are given false and "0" here.
        ObjectList<GuildRank> guildRanks = new ObjectList<GuildRank>(ranks, false, "0");
        return guildRanks;
    }

    /**
     * 处理公会排行列表返回数据
     *
     * @param response
     */
    public void handleGuildRankResponse(String response) {
        DebugLog.logTruncated(logTag, "服务器返回JSON：" + response);
        try {
            JSONObject jsonObject = JSON.parseObject(response);
            String status = jsonObject.getString("status");
            JSONObject data = jsonObject.getJSONObject("data");
            // For example, {"status":"fail","data":{"error":"...","error_code":12}} gives
            // onFailure(12, "..."). Any status other than "fail" is handled as success. A missing
            // status throws NullPointerException, and the catch reports it as onFailure(0, null).
            if (status.equals("fail")) {// 失败
                String error = data.getString("error");
                int errorCode = data.getIntValue("error_code");
                callback.onFailure(errorCode, error);
            } else {// 成功

                // The user info is parsed before the ranks. If userinfo is missing, the exception
                // skips rank parsing and onSuccess altogether.
                UserInfoMemberMore userInfoMemberMore = parseUserInfo(data);
                ObjectList<GuildRank> guildRanks = parseGuildRanks(data);

                callback.onSuccess(0, guildRanks, userInfoMemberMore);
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
        // Both userinfo and its nested level object are required, and a missing one throws. Absent
        // integer keys read as 0 and absent boolean keys as false, so a user with no guild fields
        // comes out with hasGuild false and joinGuild 0.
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
