/*
 * Sends one signed GET or POST request to a URL given by the caller, and turns the JSON reply into
 * callback events, showing any events the server sends along the way. run reads its inputs by
 * position: URL, extra query map, login flag, method. It checks connectivity and, when asked, a
 * stored login token, then merges the base keys with the extra map and signs the result. The HTTP
 * handler forwards start and finish to the callback and passes the body to handleResponse, which
 * branches on the "status" field. requestPost is a shortcut that fixes the method to "post".
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.Event;
import com.ixtania.founqforum.entity.User;

import app.api.AppInfo;
import app.forum.request.RequestCallback;
import app.util.ForumJsonParser;
import app.util.DebugLog;
import app.util.EventHandler;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;
import app.text.StringUtil;
import http.JsonResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class EventListTask extends NetworkTask{
	private RequestCallback callback;

	public EventListTask(Activity context, RequestCallback callback) {
		super(context);
		this.callback = callback;
	}

	@Override
	public void run(Object... params) {
		// 检测网络状态
		if (!NetworkUtil.isWifiConnected(context) && !NetworkUtil.isMobileConnected(context)) {
			// With neither Wi-Fi nor mobile data, the callback still gets onStart, onFailure(0,
			// null) and onFinish in that order, so callers see the same sequence as a request that
			// failed.
			Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
			callback.onStart();
			callback.onFailure(0, null);
			callback.onFinish();
			return;
		}

		// 检测是否登录
		boolean needLogin = (Boolean) params[2];
		User user = null;
		if (needLogin) {
			user = UserPrefs.loadUser(context);
			// A stored user with an empty token counts as logged out, the same as no user at all.
			if (user == null || StringUtil.isEmpty(user.getToken())) {
				Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
				callback.onStart();
				callback.onFailure(0, null);
				callback.onFinish();
				return;
			}
		}

		String url = (String) params[0];
		HashMap<String, String> params1 = (HashMap<String, String>) params[1];

		// 获取签名
		String v = "a" + AppInfo.getVersionName(activity);
		String vc = "0";
		String vd = deviceId;
		// token stays null when no login was required, and it is then left out of the query below.
		String token = user!=null?user.getToken():null;

		// The version key gets an "a" prefix, so a version name of 2.1 is sent as "a2.1". vc is
		// always "0".
		HashMap<String, String> query = new HashMap<String, String>();
		query.put("v", v);
		query.put("vc", vc);
		query.put("vd", vd);
		if (needLogin)
			query.put("token", token);
		// Caller entries are merged after the base keys, so a caller key such as "v" or "token"
		// replaces the base value, and the signature covers the replaced value.
		if (params1 != null)
			query.putAll(params1);

		// The signature covers every entry collected so far and is added last, so "sign" is never
		// part of its own input. A key put after this point would not be signed.
		String sign = SignUtils.signParams(query);
		query.put("sign", sign);

		// 请求网络
		String method = (String) params[3];
		// Only the exact strings "get" and "post" send a request. Any other method value returns
		// without a request and without any callback.
		if (StringUtil.isEqual(method, "get")) {
			get(url, query, new JsonResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					throwable.printStackTrace();
					callback.onFailure(0, null);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					handleResponse(responseString);
				}

				@Override
				public void onFinish() {
					// The caller's onFinish runs before the handler's own finish logic.
					callback.onFinish();
					super.onFinish();
				}

				@Override
				public void onStart() {
					callback.onStart();
					super.onStart();
				}
			});
		} else if (StringUtil.isEqual(method, "post")) {
			post(url, query, new JsonResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					throwable.printStackTrace();
					callback.onFailure(0, null);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					handleResponse(responseString);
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
	}

	public void requestPost(String url, HashMap<String, String> params,
			boolean needLogin) {
		// The argument order (url, extra map, login flag, method) matches params[0] to params[3]
		// as read by run.
		start(url, params, needLogin, "post");
	}
	
	/**
	 * A "fail" status yields onFailure with the server's error_code and error, read from data. Any
	 * other status counts as success. A missing status, JSON that can't be parsed, or an exception
	 * from parsing, from showing events or from the callback's onSuccess all end in onFailure(0,
	 * null).
	 */
	public void handleResponse(String s) {
		DebugLog.logTruncated(logTag, "服务器返回JSON：" + s);
		try {
			JSONObject jobj_res = JSON.parseObject(s);
			String status = jobj_res.getString("status");
			JSONObject jobj_data = jobj_res.getJSONObject("data");
			if (status.equals("fail")) {
				String error = jobj_data.getString("error");
				int error_code = jobj_data.getIntValue("error_code");
				callback.onFailure(error_code, error);
			} else {
				// On success the events found in data are shown first, then the whole data object
				// goes to onSuccess without further parsing.
				ArrayList<Event> events = ForumJsonParser.parseEvents(jobj_data);
				EventHandler.showEvents(context, events);
				callback.onSuccess(0,jobj_data);
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onFailure(0, null);
		}
	}

}
