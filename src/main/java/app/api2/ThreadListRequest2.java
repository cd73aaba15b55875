/*
 * Fetches a page of threads for the logged-in user from the URL given by userFavoriteUrl and
 * returns it as an ObjectList of ThreadFull. run checks connectivity and login, signs the token
 * and page length, and sends a GET. handleResponse picks success or failure from the status field
 * and hands the data object to ForumJsonParser.parseThreadFullPage.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.ThreadFull;
import com.ixtania.founqforum.entity.User;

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
import http.JsonResponseHandler;
import app.text.StringUtil;

public class ThreadListRequest2 extends NetworkTask {
	private RequestCallback<ObjectList<ThreadFull>> callback;
	/**
	 * Loaded in the constructor and reloaded at each run; only its token is read.
	 */
	private User user;

	public ThreadListRequest2(Activity activity, RequestCallback<ObjectList<ThreadFull>> callback) {
		super(activity);
		this.callback = callback;
		loadUser();
	}

	@Override
	public void run(Object ... parameters) {
		// No network: nothing is sent, and the callback gets onStart, onFailure(0, null) and
		// onFinish synchronously.
		if (!NetworkUtil.isWifiConnected(context) && !NetworkUtil.isMobileConnected(context)) {
			Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
			callback.onStart();
			callback.onFailure(0, null);
			callback.onFinish();
			return ;
		}
		user = UserPrefs.loadUser(context);
		// A token is required; a null user or an empty token ends the request with the same three
		// callbacks.
		if (user == null || StringUtil.isEmpty(user.getToken())) {
			Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
			callback.onStart();
			callback.onFailure(0, null);
			callback.onFinish();
    		return ;
		}

		// Only one argument, the page length, is read and it must be a String; no start is sent.
		String length = (String) parameters[0];

		String version = "a" + AppInfo.getVersionName(activity);

		HashMap<String,String> params = new HashMap<String, String>();
		params.put("v",         version);
		params.put("vc",        "0");
		params.put("vd",  		deviceId);
		params.put("token",     user.getToken());
		params.put("length",    "" + length);
		// The signature covers the five entries already put; sign is added afterwards.
		String sign = SignUtils.signParams(params);
		params.put("sign", sign);

		ApiUrls urls = new ApiUrls(context);
		get(urls.userFavoriteUrl(), params, new JsonResponseHandler() {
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
				// Transport failures lose their HTTP status and reach the callback as code 0 with
				// a null message.
				e.printStackTrace();
				callback.onFailure(0, null);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, String jsonStr) {
				handleResponse(jsonStr);
			}
		});
	}

	public void loadUser() {
		this.user = UserPrefs.loadUser(context);
	}
	
	public void handleResponse(String jsonStr) {
		DebugLog.logTruncated(logTag, "服务器返回JSON：" + jsonStr);
		try {
			JSONObject jsonObject   = JSON.parseObject(jsonStr);
			String status         	= jsonObject.getString("status");
			JSONObject jsonData     = jsonObject.getJSONObject("data");
			// Only the exact status fail is a server error; any other value is parsed as a thread
			// page.
			if (status.equals("fail")) {
				String error      = jsonData.getString("error");
				int errorCode     = jsonData.getIntValue("error_code");
				callback.onFailure(errorCode, error);
			} else {
				ObjectList<ThreadFull> list = ForumJsonParser.parseThreadFullPage(jsonData);
				callback.onSuccess(0, list);
			}
		} catch(Exception e) {
			// Any parsing exception, including a missing status making status.equals throw,
			// becomes onFailure(0, null).
			e.printStackTrace();
			callback.onFailure(0, null);
		}
	}
}
