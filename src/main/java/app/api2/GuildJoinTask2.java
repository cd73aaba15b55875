/*
 * Sends a signed POST to the guild disband endpoint for the guild id passed to run, and reports
 * plain success or failure through the callback. run checks connectivity and the stored login
 * first. The handler then passes start and finish on to the callback and hands the body to
 * parseGuildJoinResponse. That method maps a "fail" status to the server's error code and message,
 * and any other status to onSuccess with an empty string.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.User;

import java.util.HashMap;

import org.apache.http.Header;

import app.api.ApiUrls;
import app.api.AppInfo;
import app.forum.request.RequestCallback;
import app.util.DebugLog;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;
import app.text.StringUtil;
import http.JsonResponseHandler;

/*****************
 * 解散公会
 */
public class GuildJoinTask2 extends NetworkTask {
	private RequestCallback<String> callback;
	/**
	 * Loaded from UserPrefs on each run; unlike the home task, the constructor does not load it.
	 */
	private User currentUser;

	public GuildJoinTask2(Activity activity, RequestCallback<String> callback) {
		super(activity);
		this.callback = callback;
	}

	@Override
	public void run(Object... args) {
		// The offline and logged-out exits give the callback the same start, failure, finish
		// sequence that a real request produces.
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

		// args[0] must be a String guild id; a missing argument or another type throws here,
		// before any callback call.
		String guild_id = (String) args[0];

		String v = "a" + AppInfo.getVersionName(activity);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("v", v);
		params.put("vc", "0");
		params.put("vd", deviceId);
		params.put("token", this.currentUser.getToken());
		params.put("guild_id", guild_id);
		// Signed after guild_id is added, so the guild id is covered by the signature.
		String sign = SignUtils.signParams(params);
		params.put("sign", sign);

		String urlString = new ApiUrls(context).guildDisbandUrl();

		post(urlString, params, new JsonResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] aheaders, String response,
					Throwable throwable) {
				// Transport errors report code 0 with a null message, whatever the HTTP status
				// was.
				throwable.printStackTrace();
				callback.onFailure(0, null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] aheaders, String response) {
				parseGuildJoinResponse(response);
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

	// 解析服务器返回的消息
	public void parseGuildJoinResponse(String response) {
		DebugLog.logTruncated(logTag, "服务器返回JSON：" + response);
		try {
			JSONObject rootObject = JSON.parseObject(response);
			String status = rootObject.getString("status");
			JSONObject dataObject = rootObject.getJSONObject("data");
			if (status.equals("fail")) {
				String errorString = dataObject.getString("error");
				int errorCode = dataObject.getIntValue("error_code");
				callback.onFailure(errorCode, errorString);
			} else {// 成功
				// The success result carries no data; any status other than "fail" counts as
				// success.
				callback.onSuccess(0, "");
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onFailure(0, null);
		}
	}
}
