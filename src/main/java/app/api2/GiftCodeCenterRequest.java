/*
 * Fetches the level-gated gift codes for a guild together with that guild's info, and hands both
 * to a RequestCallback. run checks connectivity and login, builds a signed GET parameter map from
 * the stored user token and an optional guild ID, and sends it through the inherited get with a
 * handler that forwards start, failure and finish to the callback. On a successful HTTP response,
 * handleResponse branches on the JSON status, then parseGiftCodeCenterGifts (with
 * parseGiftCodeStandard per item) and parseGuild build the result; any exception while parsing
 * becomes onFailure(0, null).
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.GiftCodeCenterGift;
import com.ixtania.founqforum.entity.GiftCodeExtra;
import com.ixtania.founqforum.entity.GiftCodeStandard;
import com.ixtania.founqforum.entity.Guild;
import com.ixtania.founqforum.entity.User;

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

// 等级专属礼品码
public class GiftCodeCenterRequest extends NetworkTask {
	private RequestCallback<ArrayList<GiftCodeCenterGift>> callback;
	
	public GiftCodeCenterRequest(Activity activity, RequestCallback<ArrayList<GiftCodeCenterGift>> callback) {
		super(activity);
		
		this.callback = callback;
	}
	
	@Override
	public void run(Object... arg) {
		// Offline short-circuit: no request is sent, but the callback still gets onStart,
		// onFailure(0, null) and onFinish in that order, the same sequence a failed network
		// request produces.
		if (!NetworkUtil.isWifiConnected(context) && !NetworkUtil.isMobileConnected(context)) {
			Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
			
			callback.onStart();
			
			callback.onFailure(0, null);
			
			callback.onFinish();
			
			return;
		}
		
		User user = UserPrefs.loadUser(context);
		
		// A stored user without a token counts as logged out, because the request cannot be sent
		// without the token, so the same start/failure/finish sequence is replayed.
		if (user == null || StringUtil.isEmpty(user.getToken())) {
			Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
			
			callback.onStart();
			
			callback.onFailure(0, null);
			
			callback.onFinish();
			
			return;
		}
		
		String guildId = null;
		
		// The guild ID is optional: with no arguments guildId stays null and the guild_id key is
		// left out below; a non-String first argument fails the cast here.
		if (arg.length > 0) {
			guildId = (String) arg[0];
		}
		
		String versionName = "a" + AppInfo.getVersionName(activity);
		
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("v", versionName);
		params.put("vc", "0");
		params.put("vd", deviceId);
		
		params.put("token", user.getToken());
		
		// 公会ID，可选
		if (arg.length > 0) {
			params.put("guild_id", guildId);
		}
		
		// 生成sign
		String sign = SignUtils.signParams(params);
		// The signature is computed over every key already in the map, so sign itself is excluded
		// and any parameter added after this point would not be covered by it.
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
		
		String url = new ApiUrls(context).guildLvGiftUrl();
		get(url, params, handler);
	}
	
	public ArrayList<GiftCodeCenterGift> parseGiftCodeCenterGifts(JSONObject jsonData) {
		ArrayList<GiftCodeCenterGift> obtainedGifts = new ArrayList<GiftCodeCenterGift>();

		// getJSONArray returns null when the key is absent; the loop guard below then makes the
		// result an empty list instead of throwing.
		JSONArray giftArray = jsonData.getJSONArray("guild_lv_gift_list");

		for (int i = 0; giftArray != null && i < giftArray.size(); ++i) {
			JSONObject giftObj = giftArray.getJSONObject(i);

			int centerId = giftObj.getIntValue("center_id");
			String name = giftObj.getString("name");
			String img = giftObj.getString("img");
			String giftDescription = giftObj.getString("description");
			String startTime = giftObj.getString("start_time");
			String endTime = giftObj.getString("end_time");
			
			// Every gift must carry giftCodeDetails with a nested extra_info object; if either is
			// missing, a NullPointerException escapes to handleResponse and the whole response is
			// reported as onFailure(0, null), not just this item.
			GiftCodeStandard giftCodeStandard = parseGiftCodeStandard(giftObj.getJSONObject("giftCodeDetails"));

			obtainedGifts.add(new GiftCodeCenterGift(centerId, name, img, giftDescription, startTime, endTime, giftCodeStandard));
		}
		
		return obtainedGifts;
	}

	private GiftCodeStandard parseGiftCodeStandard(
			JSONObject detailsObj) {
		
		String name = detailsObj.getString("name");
		int sum = detailsObj.getIntValue("total_num");
		int left = detailsObj.getIntValue("remaining_num");
		String condition = detailsObj.getString("details");
		String start = detailsObj.getString("start_time");
		String end = detailsObj.getString("end_time");
		
		JSONObject codeObject = detailsObj.getJSONObject("extra_info");
		String code = codeObject.getString("gift_code");
		String limit = codeObject.getString("condition");
		String cost = codeObject.getString("cost");
		int status = codeObject.getIntValue("status");
		
		GiftCodeExtra giftCodeExtra = new GiftCodeExtra(code, limit, cost, status);
		
		return new GiftCodeStandard(name, sum, left, condition, start, end, giftCodeExtra);
	}

	public Guild parseGuild(JSONObject jsonData) {
		// A response without guild_info yields a null guild, which handleResponse passes on to
		// onSuccess unchanged.
		if (!jsonData.containsKey("guild_info")) {
			return null;
		}
		
		JSONObject guildObj = jsonData.getJSONObject("guild_info");
		
		int id = guildObj.getIntValue("guild_id");
		
		String name = guildObj.getString("guild_name");
		
		String img = guildObj.getString("logo");
		
		String description = guildObj.getString("description");
		
		int memberNum = guildObj.getIntValue("member_num");
		
		int prosperity = guildObj.getIntValue("prosperity");
		
		int maxMembers = guildObj.getIntValue("member_max_num");
		
		int accProsperity = guildObj.getIntValue("acc_prosperity");
		
		String bulletin = guildObj.getString("internal_news");
		
		int level = guildObj.getIntValue("guild_level");
		
		int nextLevelNeed = guildObj.getIntValue("next_level_need_prosperity");
		
		// Arguments are positional in the Guild constructor's order, the same mapping
		// GuildListRequest uses: logo becomes the image and internal_news the bulletin.
		return new Guild(id, name, img, description, memberNum, prosperity, maxMembers, accProsperity, bulletin, level, nextLevelNeed);
	}
	
	public void handleResponse(String json) {
		DebugLog.logTruncated(logTag, "服务器返回JSON：" + json);
		
		try {
			JSONObject jsonRoot = JSON.parseObject(json);
			
			// Any status other than the literal "fail" is treated as success; a missing status
			// makes equals throw, which the catch below turns into onFailure(0, null).
			String status = jsonRoot.getString("status");
			JSONObject jsonData = jsonRoot.getJSONObject("data");
			
			if (status.equals("fail")) {
				// 获取错误码和信息
				String error = jsonData.getString("error");
				int errorCode = jsonData.getIntValue("error_code");
				
				callback.onFailure(errorCode, error);
			} else {
				// The gift list is parsed before the guild, and an exception in either discards
				// both. Example: two gifts and no guild_info give onSuccess(0, [gift1, gift2],
				// null).
				ArrayList<GiftCodeCenterGift> giftList = parseGiftCodeCenterGifts(jsonData);
				Guild guild = parseGuild(jsonData);
				
				callback.onSuccess(0, giftList, guild);
			}
		} catch (Exception ex) {
			// 解析失败
			ex.printStackTrace();
			
			callback.onFailure(0, null);
		}
	}
}
