/*
 * Fetches the guild home page for the logged-in user and turns the reply into a GuildMain for the
 * callback. run checks connectivity and the stored login, signs the request parameters and issues
 * a GET. The response handler passes start and finish on to the callback and hands the body to
 * parseGuildHomeResponse. That method checks the status, shows server events and stores the
 * notice. It then builds the result through parseGuildInfo, which combines parseUserInfoMember
 * (with parseMemberSimple) and parseBanners, and saves the member info to UserPrefs before
 * onSuccess fires.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.Banner;
import com.ixtania.founqforum.entity.Click;
import com.ixtania.founqforum.entity.Event;
import com.ixtania.founqforum.entity.GuildMain;
import com.ixtania.founqforum.entity.MemberSimple;
import com.ixtania.founqforum.entity.Notice;
import com.ixtania.founqforum.entity.User;
import com.ixtania.founqforum.entity.UserInfoMember;
import com.ixtania.founqforum.entity.UserLevel;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

import app.api.ApiUrls;
import app.api.AppInfo;
import app.forum.request.RequestCallback;
import app.util.AppPrefs;
import app.util.DebugLog;
import app.util.EventHandler;
import app.util.ForumJsonParser;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;
import app.text.StringUtil;
import http.JsonResponseHandler;

// 获取公会首页
public class GuildHomeTask extends NetworkTask {
	/**
	 * Receives the start, failure or success, and finish calls, both from the early checks in run
	 * and from the response handler.
	 */
	private RequestCallback<GuildMain> callback;
	/**
	 * Loaded in the constructor and loaded again at the start of each run, so a login made after
	 * construction is still picked up.
	 */
	private User currentUser;

	public GuildHomeTask(Activity activity, RequestCallback<GuildMain> callback) {
		super(activity);
		this.callback = callback;
		refreshUser();
	}

	@Override
	public void run(Object... args) {
		// With neither Wi-Fi nor mobile data, the callback still gets the start, failure, finish
		// sequence, so callers can reset their loading state the same way as after a real request.
		if (!NetworkUtil.isWifiConnected(context) && !NetworkUtil.isMobileConnected(context)) {// 网络错误
			Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
			callback.onStart();
			callback.onFailure(0, null);
			callback.onFinish();
			return;
		}

		User aUser = UserPrefs.loadUser(context);
		this.currentUser = aUser;
		// A missing user or an empty token stops here, because the request below needs a token
		// parameter.
		if (this.currentUser == null || StringUtil.isEmpty(this.currentUser.getToken())) {// 未登录
			Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
			callback.onStart();
			callback.onFailure(0, null);
			callback.onFinish();
			return;
		}

		// The version is sent with an "a" prefix, so a version name of 2.1 goes out as "a2.1".
		String v = "a" + AppInfo.getVersionName(activity);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("v", v);
		params.put("vc", "0");
		params.put("vd", deviceId);
		params.put("token", this.currentUser.getToken());
		// The signature is computed over the parameters gathered so far and only then added, so it
		// covers v, vc, vd and token but not itself; any parameter put in after this line would be
		// unsigned.
		String sign = SignUtils.signParams(params);
		params.put("sign", sign);

		String urlString = new ApiUrls(context).guildMainUrl();

		get(urlString, params, new JsonResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] aheaders, String response,
					Throwable throwable) {
				// Transport failures drop the HTTP status and report code 0 with a null message,
				// the same shape the local checks use.
				throwable.printStackTrace();
				callback.onFailure(0, null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] aheaders, String response) {
				// A "fail" status inside a received body is still turned into onFailure by the
				// parser.
				parseGuildHomeResponse(response);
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
	 * Builds the banner list from the "banners" array, keeping only entries marked for this
	 * platform. Each kept banner carries its image URLs and an optional click action.
	 */
	public ArrayList<Banner> parseBanners(JSONObject rootObject) {
		ArrayList<Banner> banners = new ArrayList<Banner>();
		// The banners key is required: if it is absent, getJSONArray yields null and size()
		// throws, and parseGuildHomeResponse catches that as a failure.
		JSONArray bannersArray = rootObject.getJSONArray("banners");
		if (bannersArray.size() == 0) {// 空数组
			return banners;
		}
		for (int i = 0; i < bannersArray.size(); i++) {
			JSONObject itemObject = bannersArray.getJSONObject(i);
			// The os_type array is tested as its JSON text, so ["a","i"] passes because the text
			// contains "a", while ["i"] is skipped.
			String osType = itemObject.getJSONArray("os_type").toString();
			// 只保留 os_type 中含 "a" 的 banner
			if (!StringUtil.contains(osType, "a")) {
				continue;
			}
			// fastjson's getLongValue and getIntValue give 0 for absent keys, so a banner without
			// times or duration gets 0 rather than failing.
			long startTime = itemObject.getLongValue("starttime");
			long endTime = itemObject.getLongValue("endtime");
			int duration = itemObject.getIntValue("duration");
			int bannerType = itemObject.getIntValue("banner_type");
			String title = itemObject.getString("title");
			String image = "";
			ArrayList<String> images = new ArrayList<String>();
			// imgs must be present; the four sizes go into the list in the fixed order normal,
			// large, xlarge, xxlarge, with null entries for missing sizes.
			JSONObject imgsObject = itemObject.getJSONObject("imgs");
			String normal = imgsObject.getString("normal");
			String large = imgsObject.getString("large");
			String xlarge = imgsObject.getString("xlarge");
			String xxlarge = imgsObject.getString("xxlarge");
			images.add(normal);
			images.add(large);
			images.add(xlarge);
			images.add(xxlarge);

			Click click = null;
			Object clickObject = itemObject.get("click");
			// Only an object-valued click becomes a Click; an absent or null click, or one of any
			// other type, leaves click null.
			if (clickObject instanceof JSONObject) {
				JSONObject jsonObject = itemObject.getJSONObject("click");
				int event = jsonObject.getIntValue("event");
				String eventName = jsonObject.getString("name");
				// object may be a number or a string in the JSON; String.valueOf turns 42 into
				// "42" and an absent value into "null".
				String object = String.valueOf(jsonObject.get("object"));
				click = new Click(event, eventName, object);
			}

			Banner banner = new Banner(title, startTime, endTime, duration, bannerType, image,
					images, click);
			banners.add(banner);
		}
		return banners;
	}

	public GuildMain parseGuildInfo(JSONObject data) {
		UserInfoMember userInfoMember = parseUserInfoMember(data);
		ArrayList<Banner> banners = parseBanners(data);
		int joinNum = data.getIntValue("join_num");
		GuildMain guildMain = new GuildMain(banners, userInfoMember, joinNum);
		return guildMain;
	}

	// 解析服务器返回的消息
	public void parseGuildHomeResponse(String response) {
		DebugLog.logTruncated(logTag, "服务器返回JSON：" + response);
		try {
			JSONObject rootObject = JSON.parseObject(response);
			String status = rootObject.getString("status");
			JSONObject dataObject = rootObject.getJSONObject("data");
			// status must be present; a null status makes equals throw, which the catch below
			// reports as onFailure(0, null).
			if (status.equals("fail")) {
				String errorString = dataObject.getString("error");
				int errorCode = dataObject.getIntValue("error_code");
				callback.onFailure(errorCode, errorString);
			} else {
				// Events are shown and the notice is stored before the guild data is parsed, so
				// they take effect even if parseGuildInfo later throws and the callback gets a
				// failure.
				ArrayList<Event> events = ForumJsonParser.parseEvents(dataObject);
				EventHandler.showEvents(context, events);
				Notice notice = ForumJsonParser.parseNotice(dataObject);
				AppPrefs.setNotice(context, notice);
				GuildMain guildMain = parseGuildInfo(dataObject);
				// Member info is saved before onSuccess, so the callback can read it back from
				// UserPrefs.
				UserPrefs.saveUserInfoMember(context, guildMain.getUserInfoMember());
				callback.onSuccess(0, guildMain);
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onFailure(0, null);
		}
	}

	public MemberSimple parseMemberSimple(JSONObject rootObject) {
		MemberSimple memberSimple = null;
		// member_info comes either as an object or as an array. The array form yields null, while
		// an absent key reaches getJSONObject as null and throws.
		Object memberSimpleObj = rootObject.get("member_info");
		// member_info 为数组时返回 null
		if (!(memberSimpleObj instanceof JSONArray)) {
			JSONObject member_info = rootObject.getJSONObject("member_info");
			int guild_id = member_info.getIntValue("guild_id");
			int level = member_info.getIntValue("level");
			int prosperity = member_info.getIntValue("prosperity");
			int sign_num = member_info.getIntValue("sign_num");
			memberSimple = new MemberSimple(guild_id, level, prosperity, sign_num);
		}
		return memberSimple;
	}

	public UserInfoMember parseUserInfoMember(JSONObject rootObject) {
		JSONObject dataObject = rootObject.getJSONObject("userinfo");
		int uid = dataObject.getIntValue("uid");
		String nickname = dataObject.getString("nickname");
		int badge = dataObject.getIntValue("badge");
		// The level object must exist; its number and tag are wrapped into a UserLevel.
		JSONObject levelObject = dataObject.getJSONObject("level");
		int level = levelObject.getIntValue("level");
		String tag = levelObject.getString("tag");
		UserLevel userLevel = new UserLevel(level, tag);
		String user_img = dataObject.getString("user_img");
		boolean has_guild = dataObject.getBooleanValue("has_guild");
		MemberSimple memberSimple = parseMemberSimple(dataObject);
		UserInfoMember userInfoMember = new UserInfoMember(uid, nickname, badge, userLevel,
				user_img, has_guild, memberSimple);
		return userInfoMember;
	}
}
