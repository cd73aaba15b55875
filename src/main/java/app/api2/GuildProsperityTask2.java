/*
 * Fetches a page of a guild's prosperity history together with the guild's summary, and passes
 * both to the callback. run checks the network and login, then signs guild_id, start and length
 * into a GET. The handler passes the body to parseProsperityResponse. On success that method
 * builds the page with parseProsperityList, which turns each entry's guild_member object into a
 * Member through parseMember. It then builds the Guild with parseGuild and passes it as an extra
 * argument after the page.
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
import app.forum.request.RequestCallback;
import app.util.DebugLog;
import app.util.ForumJsonParser;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;
import app.text.StringUtil;
import http.JsonResponseHandler;

// 获取公会繁荣值信息
public class GuildProsperityTask2 extends NetworkTask {
	private RequestCallback<ObjectList<Prosperity>> callback;
	/**
	 * Loaded in the constructor and again in each run, so the token sent is always the one stored
	 * at call time.
	 */
	private User currentUser;

	public GuildProsperityTask2(Activity activity, RequestCallback<ObjectList<Prosperity>> callback) {
		super(activity);
		this.callback = callback;
		refreshUser();
	}

	@Override
	public void run(Object... args) {
		if (!NetworkUtil.isWifiConnected(context) && !NetworkUtil.isMobileConnected(context)) {// 网络错误
			Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
			callback.onStart();
			callback.onFailure(0, null);
			callback.onFinish();
			return;
		}
		User aUser = UserPrefs.loadUser(context);
		this.currentUser = aUser;
		if (this.currentUser == null || StringUtil.isEmpty(this.currentUser.getToken())) {// 未登录
			Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
			callback.onStart();
			callback.onFailure(0, null);
			callback.onFinish();
			return;
		}

		// args must hold three Strings in this order: guild id, start cursor, page length.
		String guild_id = (String) args[0];
		String start = (String) args[1];
		String length = (String) args[2];

		String v = "a" + AppInfo.getVersionName(activity);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("v", v);
		params.put("vc", "0");
		params.put("vd", deviceId);
		params.put("token", this.currentUser.getToken());
		params.put("guild_id", guild_id + "");
		// start is meant to be the cursor from a previous page's ObjectList; a null argument is
		// sent as the text "null".
		params.put("start", start + "");
		params.put("length", length + "");
		// Signed after all three paging fields are in, so each of them is covered.
		String sign = SignUtils.signParams(params);
		params.put("sign", sign);

		String urlString = new ApiUrls(context).guildProsperityMoreUrl();

		get(urlString, params, new JsonResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] aheaders, String response,
					Throwable throwable) {
				throwable.printStackTrace();
				callback.onFailure(0, null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] aheaders, String response) {
				parseProsperityResponse(response);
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

	public void refreshUser() {
		this.currentUser = UserPrefs.loadUser(context);
	}

	/**
	 * guild_info must be present; numeric fields missing from it read as 0 and string fields as
	 * null.
	 */
	public Guild parseGuild(JSONObject rootObject) {
		JSONObject guildObject = rootObject.getJSONObject("guild_info");
		int guild_id = guildObject.getIntValue("guild_id");
		String guild_name = guildObject.getString("guild_name");
		String logo = guildObject.getString("logo");
		String description = guildObject.getString("description");
		int member_num = guildObject.getIntValue("member_num");
		int prosperity = guildObject.getIntValue("prosperity");
		int member_max_num = guildObject.getIntValue("member_max_num");
		int acc_prosperity = guildObject.getIntValue("acc_prosperity");
		String internal_news = guildObject.getString("internal_news");
		int guild_level = guildObject.getIntValue("guild_level");
		int next_level_need_prosperity = guildObject.getIntValue("next_level_need_prosperity");

		Guild guild = new Guild(guild_id, guild_name, logo, description, member_num, prosperity,
				member_max_num, acc_prosperity, internal_news, guild_level, next_level_need_prosperity);
		return guild;
	}

	// 解析服务器返回的消息
	public void parseProsperityResponse(String response) {
		DebugLog.logTruncated(logTag, "服务器返回JSON：" + response);
		try {
			JSONObject rootObject = JSON.parseObject(response);
			String status = rootObject.getString("status");
			JSONObject dataObject = rootObject.getJSONObject("data");
			if (status.equals("fail")) {
				String errorString = dataObject.getString("error");
				int errorCode = dataObject.getIntValue("error_code");
				callback.onFailure(errorCode, errorString);
			} else {
				// The list is parsed before the guild summary. If either throws, the catch reports
				// only onFailure, so no partial result reaches the callback.
				ObjectList<Prosperity> prosperityPage = parseProsperityList(dataObject);
				Guild guild = parseGuild(dataObject);
				// The Guild goes in as a third argument beside the typed page, so callbacks must
				// read it from the extra arguments.
				callback.onSuccess(0, prosperityPage, guild);
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onFailure(0, null);
		}
	}

	/**
	 * Expects a guild_member object with a nested userinfo object, which ForumJsonParser parses;
	 * numeric fields missing here become 0.
	 */
	private Member parseMember(JSONObject rootObject) {
		JSONObject userInfoObject = rootObject.getJSONObject("userinfo");
		UserInfoSimple userInfoSimple = ForumJsonParser.parseUserInfoSimple(userInfoObject);
		int guild_id = rootObject.getIntValue("guild_id");
		int level = rootObject.getIntValue("level");
		int prosperity = rootObject.getIntValue("prosperity");
		int sign_num = rootObject.getIntValue("sign_num");
		Member member = new Member(guild_id, level, prosperity, sign_num, userInfoSimple);
		return member;
	}

	public ObjectList<Prosperity> parseProsperityList(JSONObject rootObject) {
		ObjectList<Prosperity> prosperityList = null;
		ArrayList<Prosperity> prosperities = new ArrayList<Prosperity>();
		JSONObject prosperityListObject = rootObject.getJSONObject("prosperityList");
		JSONArray listArray = prosperityListObject.getJSONArray("list");
		for (int i = 0; i < listArray.size(); i++) {
			JSONObject listItemObject = listArray.getJSONObject(i);
			String time = listItemObject.getString("time");
			int delta = listItemObject.getIntValue("delta");
			String event = listItemObject.getString("event");
			// Each entry needs a guild_member object; a missing one makes parseMember throw on
			// null, which fails the whole page.
			JSONObject guild_memberObject = listItemObject.getJSONObject("guild_member");
			Member member = parseMember(guild_memberObject);
			Prosperity prosperity = new Prosperity(delta, event, time, member);
			prosperities.add(prosperity);
		}
		// As with the joiners list, start is taken only when hasMore is true and is "" on the last
		// page.
		boolean hasMore = prosperityListObject.getBooleanValue("hasMore");
		String start = "";
		if (hasMore) {
			start = prosperityListObject.getString("start");
		}
		prosperityList = new ObjectList<Prosperity>(prosperities, hasMore, start);
		return prosperityList;
	}
}
