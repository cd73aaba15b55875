/*
 * Loads one page of a guild's member list together with the caller's own member profile. run
 * rejects the call when offline or logged out, then sends a signed GET with the guild id and page
 * length to the guild-member URL. handleMembersResponse parses the reply: parseUserInfoMember
 * builds the caller's profile, using parseMemberSimple for the optional guild membership, and
 * parseMembers builds the page. The page goes to onSuccess as the typed result and the profile as
 * the extra argument.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.ixtania.founqforum.entity.Member;
import com.ixtania.founqforum.entity.MemberSimple;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.User;
import com.ixtania.founqforum.entity.UserInfoMember;
import com.ixtania.founqforum.entity.UserInfoSimple;
import com.ixtania.founqforum.entity.UserLevel;

import app.api.ApiUrls;
import app.api.AppInfo;
import app.forum.request.RequestCallback;
import app.util.DebugLog;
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
 * @className: app.api2.GuildMemberListRequest
 */
public class GuildMemberListRequest extends NetworkTask {

    /**
     * Gets onStart, then onSuccess or onFailure, then onFinish for each run.
     */
    private RequestCallback<ObjectList<Member>> callback;
    private User user;

    public GuildMemberListRequest(Activity activity, RequestCallback<ObjectList<Member>> callback) {
        super(activity);
        this.callback = callback;
    }

    @Override
    public void run(Object... params) {
        /* 如果未联网 */
        if (!NetworkUtil.isWifiConnected(context) && !NetworkUtil.isMobileConnected(context)) {
            Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
            // Both early exits call onStart, onFailure(0, null) and onFinish directly, so the
            // caller's start and finish handling still pairs up even though no request is made.
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }
        user = UserPrefs.loadUser(context);
        if (user == null || StringUtil.isEmpty(user.getToken())) {
            Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }
        // params must hold at least two Strings: the guild id, then the page length.
        String guild_id = (String) params[0];
        String length = (String) params[1];
        String v = "a" + AppInfo.getVersionName(activity);//客户端版本
        String vc = "0";
        String vd = deviceId;//设备普通ID
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("v", v); //客户端版本
        requestParams.put("vc", vc);
        requestParams.put("vd", vd);// 设备普通ID
        requestParams.put("token", user.getToken());
        // The "" + prefix turns a null argument into the text "null" rather than throwing, so a
        // missing value is still sent and signed.
        requestParams.put("guild_id", "" + guild_id);
        requestParams.put("length", "" + length);
        // Signs the six entries present. sign is added afterwards and so is excluded from its own
        // input.
        String sign = SignUtils.signParams(requestParams);
        requestParams.put("sign", sign);
        ApiUrls apiUrls = new ApiUrls(context);
        String url = apiUrls.guildMemberUrl();
        // Forwards start and finish to the callback before the base handler's own handling.
        // Transport errors are reduced to code 0 with a null message.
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
                handleMembersResponse(responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
                callback.onFailure(0, null);
            }
        };
        get(url, requestParams, handler);
    }

    /**
     * 处理成员列表回应
     *
     * @param responseString 服务器返回的JSON
     */
    public void handleMembersResponse(String responseString) {
        DebugLog.logTruncated(logTag, "服务器返回JSON：" + responseString);
        try {
            com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(responseString);
            String status = jsonObject.getString("status");
            com.alibaba.fastjson.JSONObject data = jsonObject.getJSONObject("data");
            // Server errors carry error and error_code inside data, and those two values are
            // passed straight to onFailure.
            if (status.equals("fail")) {
                String error = data.getString("error");
                int error_code = data.getIntValue("error_code");
                callback.onFailure(error_code, error);
            } else {
                // The profile is parsed first. A throw here skips the member list and ends in
                // onFailure(0, null) from the catch.
                UserInfoMember userinfoMember = parseUserInfoMember(data);
                ObjectList<Member> members = parseMembers(data);
                callback.onSuccess(0, members, userinfoMember);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(0, null);
        }
    }

    /**
     * data.userinfo and its level object are both required. If either is missing the method throws
     * and the whole response becomes a failure.
     */
    public UserInfoMember parseUserInfoMember(com.alibaba.fastjson.JSONObject data) {
        com.alibaba.fastjson.JSONObject userinfoJO = data.getJSONObject("userinfo");
        int uid = userinfoJO.getIntValue("uid");
        String nickname = userinfoJO.getString("nickname");
        int badge = userinfoJO.getIntValue("badge");
        com.alibaba.fastjson.JSONObject levelJO = userinfoJO.getJSONObject("level");
        int level = levelJO.getIntValue("level");
        String tag = levelJO.getString("tag");
        UserLevel userlevel = new UserLevel(level, tag);
        String user_img = userinfoJO.getString("user_img");
        boolean has_guild = userinfoJO.getBooleanValue("has_guild");
        MemberSimple memberSimple = null;
        memberSimple = parseMemberSimple(userinfoJO);
        UserInfoMember userinfoMember = new UserInfoMember(uid, nickname, badge, userlevel, user_img, has_guild, memberSimple);
        return userinfoMember;
    }

    public MemberSimple parseMemberSimple(com.alibaba.fastjson.JSONObject userinfoJO) {
        MemberSimple memberSimple = null;
        // member_info 为数组时表示没有公会信息
        if (!(userinfoJO.get("member_info") instanceof JSONArray)) {
            com.alibaba.fastjson.JSONObject member_infoJO = userinfoJO.getJSONObject("member_info");
            int guild_id = member_infoJO.getIntValue("guild_id");
            int mlevel = member_infoJO.getIntValue("level");
            int mprosperity = member_infoJO.getIntValue("prosperity");
            int sign_num = member_infoJO.getIntValue("sign_num");
            memberSimple = new MemberSimple(guild_id, mlevel, mprosperity, sign_num);
        }
        return memberSimple;
    }

    /**
     * Builds one page in server order. The cursor start is read only when hasMore is true;
     * otherwise it stays "". Example: a list of 3 entries with hasMore true and start "20" gives
     * an ObjectList of 3 members, true and "20". With hasMore false the same list gives 3, false
     * and "".
     */
    public ObjectList<Member> parseMembers(com.alibaba.fastjson.JSONObject data) {
        ArrayList<Member> members = new ArrayList<Member>();
        boolean hasMore = false;
        String start = "";
        com.alibaba.fastjson.JSONObject membersJO = data.getJSONObject("members");
        com.alibaba.fastjson.JSONArray listJA = membersJO.getJSONArray("list");
        for (int index = 0; index < listJA.size(); index++) {
            com.alibaba.fastjson.JSONObject membersListJO = listJA.getJSONObject(index);
            com.alibaba.fastjson.JSONObject userinfoJO = membersListJO.getJSONObject("userinfo");
            // Each entry's nested userinfo is parsed by ForumJsonParser, while the guild fields
            // come from the entry itself. Absent numbers read as 0.
            UserInfoSimple userinfo = ForumJsonParser.parseUserInfoSimple(userinfoJO);
            int guild_id = membersListJO.getIntValue("guild_id");
            int level = membersListJO.getIntValue("level");
            int prosperity = membersListJO.getIntValue("prosperity");
            int sign_num = membersListJO.getIntValue("sign_num");
            Member member = new Member(guild_id, level, prosperity, sign_num, userinfo);
            members.add(member);
        }
        hasMore = membersJO.getBooleanValue("hasMore");
        if (hasMore) {
            start = membersJO.getString("start");
        }
        ObjectList<Member> membersList = new ObjectList<Member>(members, hasMore, start);
        return membersList;
    }
}
