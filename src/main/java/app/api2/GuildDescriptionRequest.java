/*
 * Sends a new guild description for a given guild ID as a signed POST and reports only success or
 * failure through a String RequestCallback. run checks connectivity and login, signs the
 * parameters and posts them. handleResponse reads the JSON status, and on success returns an empty
 * string without reading the response data.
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
import http.JsonResponseHandler;
import app.text.StringUtil;
import app.util.DebugLog;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;

public class GuildDescriptionRequest extends NetworkTask {
	private RequestCallback<String> callback;
	
	/**
	 * Reloaded from preferences on each run, so a login or logout after construction is picked up.
	 */
	private User currentUser;
	
	public GuildDescriptionRequest(Activity activity, RequestCallback<String> callback) {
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
		
		// Without a stored token the edit is not sent; the callback gets the start/failure/finish
		// sequence directly.
		if (currentUser == null || StringUtil.isEmpty(currentUser.getToken())) {
			Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
			
			callback.onStart();
			
			callback.onFailure(0, null);
			
			callback.onFinish();
			
			return;
		}
		
		// Both arguments are required, guild ID first and description second; fewer than two
		// throws out of run before any callback is invoked.
		String guildId = (String) arg[0];
		String description = (String) arg[1];
		
		String versionName = "a" + AppInfo.getVersionName(activity);
		
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("v", versionName);
		params.put("vc", "0");
		params.put("vd", deviceId);
		
		params.put("token", currentUser.getToken());
		params.put("guild_id", guildId);
		params.put("description", description);
		
		// 生成sign
		String sign = SignUtils.signParams(params);
		// Signed after every field, including the description text, is in the map, so the
		// description is covered by the signature.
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
		
		String url = new ApiUrls(context).guildEditDescriptionUrl();
		post(url, params, handler);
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
				// Success carries an empty string; the data object is not read on this path.
				callback.onSuccess(0, "");
			}
		} catch (Exception ex) {
			// 解析失败
			ex.printStackTrace();
			
			callback.onFailure(0, null);
		}
	}
}
