/*
 * Asks the server to remove a member from a guild and reports the outcome through a
 * RequestCallback of String. run refuses when there is no network or no login token. Otherwise it
 * POSTs a signed map with member_id and guild_id. handleResponse reports a "fail" status with the
 * server's code and message and treats any other status as success with an empty string. Parse
 * exceptions are reported as onFailure(0, null).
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
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;
import app.util.DebugLog;
import app.text.StringUtil;
import http.JsonResponseHandler;

/**
 * 移除行会成员
 */
public class RemoveGuildMember extends NetworkTask {
	private User currentUser;
	private RequestCallback<String> callback;

	public RemoveGuildMember(Activity activity, RequestCallback<String> cb){
		super(activity);
		this.callback = cb;
	}

	@Override
	public void run(Object...params) {
		if (!NetworkUtil.isWifiConnected(context)
				&& !NetworkUtil.isMobileConnected(context)) {
			Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
			callback.onStart();
			callback.onFailure(0, null);
			callback.onFinish();
			return;
		}

		User user = UserPrefs.loadUser(context);
		this.currentUser = user;
		// A missing user or empty token stops here with the callback's start, failure and finish
		// calls and no request.
		if (currentUser==null || StringUtil.isEmpty(currentUser.getToken())) {
			Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
			callback.onStart();
			callback.onFailure(0, null);
			callback.onFinish();
			return;
		}

		// Parameter order is member id first, then guild id, both as Strings.
		String memberId = (String)params[0];
		String guildId = (String)params[1];
		
		String vn = "a" + AppInfo.getVersionName(activity);

		HashMap<String, String> p = new HashMap<String, String>();
		p.put("v", vn);
		p.put("vc", "0");
		p.put("vd", deviceId);
		p.put("token", currentUser.getToken());
		p.put("member_id", memberId);
		p.put("guild_id", guildId);
		p.put("sign", SignUtils.signParams(p));

		ApiUrls api = new ApiUrls(context);
		post(api.guildOutUrl(), p, new JsonResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String errorResponse, Throwable e) {
				e.printStackTrace();
				RemoveGuildMember.this.callback.onFailure(0, null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseBody) {
				handleResponse(responseBody);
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

	public void handleResponse(String response){
		DebugLog.logTruncated(logTag, "服务器返回JSON：" + response);
		try {
			JSONObject root = JSON.parseObject(response);
			String status = root.getString("status");
			JSONObject data = root.getJSONObject("data");

			// A null status throws NullPointerException here, which the catch turns into
			// onFailure(0, null).
			if (status.equals("fail")) {
				String error = data.getString("error");
				int errorCode = data.getIntValue("error_code");
				callback.onFailure(errorCode, error);
			} else {
				
				// The data object is not read on success; callers only learn that the removal was
				// accepted.
				callback.onSuccess(0, "");
				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			callback.onFailure(0, null);
		}
	}
	
}
