/*
 * Loads a list of guilds together with the current member's guild-related info. run requires a
 * network and a logged-in token, sends a signed GET with the requested length, and its handler
 * passes the HTTP body to handleResponse. On a non-"fail" status, handleResponse builds the member
 * info with parseUserInfoMember and the guild list with parseGuildList and delivers both in one
 * onSuccess call; a parse exception yields onFailure(0, null).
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

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

import app.api.ApiUrls;
import app.api.AppInfo;
import app.forum.request.RequestCallback;
import http.JsonResponseHandler;
import app.text.StringUtil;
import app.util.DebugLog;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;

public class GuildListRequest extends NetworkTask {
	private RequestCallback<ObjectList<Guild>> callback;
	
	/**
	 * Refreshed from preferences on each run, so the token sent is the one stored at send time.
	 */
	private User currentUser;
	
	public GuildListRequest(Activity activity, RequestCallback<ObjectList<Guild>> callback) {
		super(activity);
		
		this.callback = callback;
	}
	
	@Override
	public void run(Object... arg) {
		if (!NetworkUtil.isWifiConnected(context) && !NetworkUtil.isMobileConnected(context)) {
			Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
			
			callback.onStart();
			
			callback.onFailure(0, null);
			
			callback.onFinish();
			
			return;
		}
		
		currentUser = UserPrefs.loadUser(context);
		
		if (currentUser == null || StringUtil.isEmpty(currentUser.getToken())) {
			Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
			
			callback.onStart();
			
			callback.onFailure(0, null);
			
			callback.onFinish();
			
			return;
		}
		
		// The single argument is the page length as a String; the concatenation below turns a null
		// into the text "null" rather than omitting the key.
		String length = (String) arg[0];
		
		String versionName = "a" + AppInfo.getVersionName(activity);
		
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("v", versionName);
		params.put("vc", "0");
		params.put("vd", deviceId);

		params.put("token", currentUser.getToken());
		params.put("length", "" + length);
		
		// 生成sign
		String sign = SignUtils.signParams(params);
		// The signature covers v, vc, vd, token and length, every key put before it.
		params.put("sign", sign);
		
		JsonResponseHandler handler = new JsonResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String json) {
				handleResponse(json);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String errorMessage, Throwable error) {
				error.printStackTrace();
				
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
		};
		
		String url = new ApiUrls(context).guildGuildUrl();
		get(url, params, handler);
	}
	
	public ObjectList<Guild> parseGuildList(JSONObject jsonData) {
		ArrayList<Guild> guilds = new ArrayList<Guild>();
		
		// There is no null guard here, so a response without guilds throws and handleResponse
		// reports onFailure(0, null).
		JSONArray guildList = jsonData.getJSONArray("guilds");
		
		for (int i = 0; i < guildList.size(); ++i) {
			JSONObject guildObj = guildList.getJSONObject(i);
			
			int id = guildObj.getIntValue("guild_id");
			
			String name = guildObj.getString("guild_name");
			
			String img = guildObj.getString("logo");
			
			String description = guildObj.getString("description");
			
			int allMember = guildObj.getIntValue("member_num");
			
			int all = guildObj.getIntValue("prosperity");
			
			int maxMembers = guildObj.getIntValue("member_max_num");
			
			int cur = guildObj.getIntValue("acc_prosperity");
			
			String bulletin = guildObj.getString("internal_news");
			
			int level = guildObj.getIntValue("guild_level");
			
			int nextLevelNeed = guildObj.getIntValue("next_level_need_prosperity");
			
			// Example: an array of three guild objects produces three Guild entries in the same
			// order.
			guilds.add(new Guild(id, name, img, description, allMember, all, maxMembers, cur, bulletin, level, nextLevelNeed));
		}
		
		// The list is always marked as having no more pages with an empty start, whatever the
		// response holds.
		return new ObjectList<Guild>(guilds, false, "");
	}
	
	public void handleResponse(String json) {
		DebugLog.logTruncated(logTag, "服务器返回JSON：" + json);
		
		try {
			JSONObject jsonRoot = JSON.parseObject(json);
			
			String status = jsonRoot.getString("status");
			JSONObject jsonData = jsonRoot.getJSONObject("data");
			
			if (status.equals("fail")) {
				// 获取错误码和信息
				String error = jsonData.getString("error");
				int errorCode = jsonData.getIntValue("error_code");
				
				callback.onFailure(errorCode, error);
			} else {
				// User info is parsed before the guild list and both must succeed; a failure in
				// either discards both.
				UserInfoMemberMore userInfoMember = parseUserInfoMember(jsonData);
				ObjectList<Guild> guildList = parseGuildList(jsonData);
				
				callback.onSuccess(0, guildList, userInfoMember);
			}
		} catch (Exception ex) {
			// 解析失败
			ex.printStackTrace();
			
			callback.onFailure(0, null);
		}
	}

	public UserInfoMemberMore parseUserInfoMember(JSONObject jsonData) {
		// Requires userinfo with a nested level object; if either is missing the exception makes
		// handleResponse report onFailure(0, null).
		JSONObject userInfoObject = jsonData.getJSONObject("userinfo");

		int uid = userInfoObject.getIntValue("uid");
		String nickname = userInfoObject.getString("nickname");
		int badge = userInfoObject.getIntValue("badge");

		JSONObject levelObject = userInfoObject.getJSONObject("level");
		int levelLevel = levelObject.getIntValue("level");
		String levelName = levelObject.getString("tag");
		UserLevel level = new UserLevel(levelLevel, levelName);
		
		String userImg = userInfoObject.getString("user_img");
		// getBooleanValue reads an absent flag as false, so a missing has_guild or has_join reads
		// as false rather than an error.
		boolean hasGuild = userInfoObject.getBooleanValue("has_guild");
		boolean hasJoin = userInfoObject.getBooleanValue("has_join");
		int joinGuild = userInfoObject.getIntValue("join_guild");
		
		return new UserInfoMemberMore(uid, nickname, badge, level, userImg, hasGuild, hasJoin, joinGuild);
	}
}
