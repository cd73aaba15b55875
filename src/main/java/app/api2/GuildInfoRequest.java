/*
 * Loads the guild shop for the logged-in user, optionally for a given guild, and delivers the shop
 * items together with the guild's details. run guards on connectivity and login, signs the request
 * parameters and issues a GET. The response handler passes the body to handleResponse. On success
 * handleResponse calls parseProsShops and then parseGuild on the same data object and reports both
 * through one onSuccess call.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.Guild;
import com.ixtania.founqforum.entity.ProsShop;
import com.ixtania.founqforum.entity.User;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

import app.api.ApiUrls;
import app.api.AppInfo;
import app.forum.request.RequestCallback;
import app.util.DebugLog;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;
import http.JsonResponseHandler;
import app.text.StringUtil;

public class GuildInfoRequest extends NetworkTask {
	/**
	 * Typed on the item list; the Guild reaches onSuccess as an additional argument after the
	 * list.
	 */
	private RequestCallback<ArrayList<ProsShop>> callback;
	private User user;

	public GuildInfoRequest(Activity activity, RequestCallback<ArrayList<ProsShop>> callback) {
		super(activity);
		this.callback = callback;
	}

	@Override
	public void run(Object ... parameters) {
		// With no network nothing is sent, but the callback still receives onStart, onFailure(0,
		// null) and onFinish, synchronously inside run.
		if (!NetworkUtil.isWifiConnected(context) && !NetworkUtil.isMobileConnected(context)) {
			Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
			callback.onStart();
			callback.onFailure(0, null);
			callback.onFinish();
			return ;
		}
		user = UserPrefs.loadUser(context);
		// A null user or an empty token ends the request here with the same start, failure, finish
		// sequence.
		if (user == null || StringUtil.isEmpty(user.getToken())) {
			Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
			callback.onStart();
			callback.onFailure(0, null);
			callback.onFinish();
    		return ;
		}

		// The guild id is optional: with no arguments guild_id is left out of both the request and
		// its signature, and with one, the first argument must be a String or the cast throws.
		String guildId = null;
		if (parameters.length > 0) {
			guildId = (String) parameters[0];
		}

		String version = "a" + AppInfo.getVersionName(activity);

		HashMap<String,String> params = new HashMap<String, String>();
		params.put("v",         version);
		params.put("vc",        "0");
		params.put("vd",  		deviceId);
		params.put("token",     user.getToken());
		if (parameters.length > 0) { 
			params.put("guild_id", guildId);
		}
		// Signing must follow the optional guild_id put, since the signature only covers entries
		// already in the map.
		String sign = SignUtils.signParams(params);
		params.put("sign", sign);

		ApiUrls urls = new ApiUrls(context);
		get(urls.guildShopUrl(), params, new JsonResponseHandler() {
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
			public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
				e.printStackTrace();
				callback.onFailure(0, null);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, String jsonStr) {
				handleResponse(jsonStr);
			}
		});
	}
	
	/**
	 * Returns null when data carries no guild_info, so a caller may get a valid item list next to
	 * a null Guild. Numeric fields read with getIntValue become 0 when their key is absent, and
	 * string fields become null.
	 */
	public Guild parseGuild(JSONObject jsonData) {
		if (!jsonData.containsKey("guild_info")) {
			return null;
		}

		JSONObject jsonGuild = jsonData.getJSONObject("guild_info");
		int guildId = jsonGuild.getIntValue("guild_id");
		String guildName = jsonGuild.getString("guild_name");
		String logo = jsonGuild.getString("logo");
		String description = jsonGuild.getString("description");
		int memberNum = jsonGuild.getIntValue("member_num");
		int prosperity = jsonGuild.getIntValue("prosperity");
		int memberMaxNum = jsonGuild.getIntValue("member_max_num");
		int accProsperity = jsonGuild.getIntValue("acc_prosperity");
		String internalNews = jsonGuild.getString("internal_news");
		int guildLevel = jsonGuild.getIntValue("guild_level");
		int nextLevelNeedProsperity = jsonGuild.getIntValue("next_level_need_prosperity");

		return new Guild(guildId, guildName, logo, description, memberNum, prosperity, 
			memberMaxNum, accProsperity, internalNews, guildLevel, nextLevelNeedProsperity);
	}
	
	public void handleResponse(String jsonStr) {
		DebugLog.logTruncated(logTag, "服务器返回JSON：" + jsonStr);
		try {
			JSONObject jsonObject   = JSON.parseObject(jsonStr);
			String status         	= jsonObject.getString("status");
			JSONObject jsonData     = jsonObject.getJSONObject("data");
			// Only a status of exactly fail is reported as a server error, with its error text and
			// error_code (0 if missing).
			if (status.equals("fail")) {
				String error      = jsonData.getString("error");
				int errorCode     = jsonData.getIntValue("error_code");
				callback.onFailure(errorCode, error);
			} else {
				// parseProsShops runs first, so a missing or malformed items array throws and
				// turns the whole response into onFailure(0, null) even when guild_info is
				// present.
				ArrayList<ProsShop> items = parseProsShops(jsonData);
				Guild guild = parseGuild(jsonData);
				callback.onSuccess(0, items, guild);
			}
		} catch(Exception e) {
			e.printStackTrace();
			callback.onFailure(0, null);
		}
	}
	
	/**
	 * Builds one ProsShop per element of data.items in array order; an empty array gives an empty
	 * list, while a missing items key makes getJSONArray return null and the size call throw.
	 */
	public ArrayList<ProsShop> parseProsShops(JSONObject jsonData) {
		ArrayList<ProsShop> list = new ArrayList<ProsShop>();
		
		JSONArray array = jsonData.getJSONArray("items");
		for (int index = 0; index < array.size(); index++) {
			JSONObject jsonItem = array.getJSONObject(index);
			int id = jsonItem.getIntValue("item_id");
			String img = jsonItem.getString("img");
			String name = jsonItem.getString("name");
			String description = jsonItem.getString("description");
			int price = jsonItem.getIntValue("price");
			// The time is kept as the server's string and not parsed.
			String time = jsonItem.getString("time");

			list.add(new ProsShop(id, img, name, description, price, time));
		}

		return list;
	}
}
