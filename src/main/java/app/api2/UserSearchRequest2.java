/*
 * Searches users by nickname and returns a page of full user info. Unlike the other requests here,
 * run only needs a network: the token is added when the stored user has one, and the signed
 * parameters go out as a POST. handleResponse parses a non-"fail" response through ForumJsonParser
 * using the user_list key.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.User;
import com.ixtania.founqforum.entity.UserInfoFull;

import java.util.HashMap;

import org.apache.http.Header;

import app.api.ApiUrls;
import app.api.AppInfo;
import app.forum.request.RequestCallback;
import http.JsonResponseHandler;
import app.text.StringUtil;
import app.util.DebugLog;
import app.util.ForumJsonParser;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;

public class UserSearchRequest2 extends NetworkTask {
	private RequestCallback<ObjectList<UserInfoFull>> callback;
	
	private User currentUser;
	
	public UserSearchRequest2(Activity activity, RequestCallback<ObjectList<UserInfoFull>> callback) {
		super(activity);
		
		this.callback = callback;
		
		loadCurrentUser();
	}
	
	@Override
	public void run(Object...arg) {
		if (!NetworkUtil.isWifiConnected(context) && !NetworkUtil.isMobileConnected(context)) {
			Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
			
			callback.onStart();
			
			callback.onFailure(0, null);
			
			callback.onFinish();
			
			return;
		}
		
		// Reloaded on each run; a null user is allowed here and only means no token is sent.
		currentUser = UserPrefs.loadUser(context);
		
		// Two String arguments are required, nickname then length; fewer throws out of run.
		String nickname = (String) arg[0];
		String length = (String) arg[1];
		
		String versionName = "a" + AppInfo.getVersionName(activity);
		
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("v", versionName);
		params.put("vc", "0");
		params.put("vd", deviceId);
		
		// 已登录时附带token
		if (currentUser != null && !StringUtil.isEmpty(currentUser.getToken())) {
			// The token is optional, so the signature covers it only when present; a logged-out
			// search signs just v, vc, vd, nickname and length.
			params.put("token", currentUser.getToken());
		}
		
		params.put("nickname", nickname);
		// Concatenation turns a null length into the text "null".
		params.put("length", "" + length);
		
		// 生成sign
		String sign = SignUtils.signParams(params);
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
		
		String url = new ApiUrls(context).userSearchUrl();
		post(url, params, handler);
	}
	
	public void loadCurrentUser() {
		currentUser = UserPrefs.loadUser(context);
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
				// The list key is passed explicitly as user_list; the rest of the page parsing is
				// done by ForumJsonParser, and any exception it throws ends in onFailure(0, null).
				ObjectList<UserInfoFull> objectList = ForumJsonParser.parseUserInfoFullPage(jsonData, "user_list");
				
				callback.onSuccess(0, objectList);
			}
		} catch (Exception ex) {
			// 解析失败
			ex.printStackTrace();
			
			callback.onFailure(0, null);
		}
	}
}
