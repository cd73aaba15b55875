/*
 * Searches guild members by nickname, page by page, and returns an ObjectList of Member entries
 * with its paging state. run rejects offline or logged-out use, signs the nickname, start and
 * length, and POSTs them. The handler relays start and finish and sends the body to
 * handleResponse, which calls parseMembers on success. The stored user is loaded into a local
 * variable on each run rather than kept in a field.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.Member;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.User;
import com.ixtania.founqforum.entity.UserInfoSimple;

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

public class MemberListTask extends NetworkTask {
    private RequestCallback<ObjectList<Member>> callback;

    public MemberListTask(Activity activity, RequestCallback<ObjectList<Member>> callback) {
        super(activity);
        this.callback = callback;
    }

    @Override
    public void run(Object... args) {
        if (!NetworkUtil.isWifiConnected(context)
                && !NetworkUtil.isMobileConnected(context)) {
            Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }
        // Loaded fresh on every run. A missing user or an empty token produces a toast and the
        // onStart, onFailure(0, null), onFinish sequence before any request is made.
        User user = UserPrefs.loadUser(context);
        if (user == null || StringUtil.isEmpty(user.getToken())) {
            Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }
        // Arguments are Strings in the order nickname, start, length; a shorter array or another
        // type throws here.
        String nickname = (String) args[0];
        String start = (String) args[1];
        String length = (String) args[2];
        String v = "a" + AppInfo.getVersionName(activity);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("v", v);
        params.put("vc", "0");
        params.put("vd", deviceId);
        params.put("token", user.getToken());
        // nickname is stored as given, while start and length go through "" +, which turns a null
        // into the text null.
        params.put("nickname", nickname);
        params.put("start", "" + start);
        params.put("length", "" + length);
        // The signature is computed before sign is put into the map, so it covers only the seven
        // earlier entries.
        String sign = SignUtils.signParams(params);
        params.put("sign", sign);
        ApiUrls apiUrls = new ApiUrls(context);
        post(apiUrls.guildSearchMemberMoreUrl(), params,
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
     * Each list element yields a Member from its guild_id, level, prosperity and sign_num, each 0
     * when absent, plus a UserInfoSimple parsed from its nested userinfo object. Paging follows
     * hasMore: true with start "20" gives nextStart "20"; otherwise nextStart is the empty string.
     */
    public ObjectList<Member> parseMembers(JSONObject json) {
        ArrayList<Member> members = new ArrayList<Member>();
        JSONObject membersJson = json.getJSONObject("members");
        JSONArray memberJsonArray = membersJson.getJSONArray("list");
        for (int i = 0; i < memberJsonArray.size(); i++) {
            JSONObject memberJson = memberJsonArray.getJSONObject(i);
            UserInfoSimple user = ForumJsonParser.parseUserInfoSimple(memberJson
                    .getJSONObject("userinfo"));
            int guildId = memberJson.getIntValue("guild_id");
            int level = memberJson.getIntValue("level");
            int prosperity = memberJson.getIntValue("prosperity");
            int signNum = memberJson.getIntValue("sign_num");
            Member member = new Member(guildId, level, prosperity, signNum,
                    user);
            members.add(member);
        }
        boolean hasMore = membersJson.getBooleanValue("hasMore");
        String nextStart = hasMore ? membersJson.getString("start") : "";
        ObjectList<Member> result = new ObjectList<Member>(members, hasMore,
                nextStart);
        return result;
    }

    /**
     * Exceptions from parseMembers, such as one caused by a missing members object, are caught
     * here. They are reported as onFailure(0, null), the same call a network failure produces.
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
                ObjectList<Member> members = parseMembers(data);
                callback.onSuccess(0, members);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(0, null);
        }
    }
}
