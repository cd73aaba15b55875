/*
 * Fetches one page of joiners that match a nickname, plus a cursor for the next page, and delivers
 * them through the callback. run requires a network and a stored token, reads nickname, start and
 * length by position, signs them with the base keys, and sends a POST to the URL from
 * guildAuditSearchJoinerMoreUrl. handleResponse checks the reply status. On success, parseJoiners
 * turns data.joiners into an ObjectList of UserInfoSimple that carries the hasMore flag and the
 * next start value.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.User;
import com.ixtania.founqforum.entity.UserInfoSimple;

import app.api.ApiUrls;
import app.forum.request.RequestCallback;
import app.util.ForumJsonParser;
import app.util.DebugLog;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;
import app.api.AppInfo;
import app.text.StringUtil;
import http.JsonResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class JoinersListTask extends NetworkTask{
	private RequestCallback<ObjectList<UserInfoSimple>> callback;

	public JoinersListTask(Activity context,
			RequestCallback<ObjectList<UserInfoSimple>> callback) {
		super(context);
		this.callback=callback;
	}

	@Override
	public void run(Object... params) {
		// 检测网络状态
		if (!NetworkUtil.isWifiConnected(context) && !NetworkUtil.isMobileConnected(context)) {
			Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
			callback.onStart();
			callback.onFailure(0, null);
			callback.onFinish();
			return;
		}

		// 检测是否登录
		User user = UserPrefs.loadUser(context);
		// Login is required. No user or an empty token gives onStart, onFailure(0, null), onFinish
		// without any request.
		if (user == null || StringUtil.isEmpty(user.getToken())) {
			Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
			callback.onStart();
			callback.onFailure(0, null);
			callback.onFinish();
			return;
		}

		// All three arguments must be Strings, or the cast throws.
		String nickname=(String)params[0];
		String start=(String)params[1];
		String length=(String)params[2];
		
		// 获取签名
		String v = "a" + AppInfo.getVersionName(activity);
		String vc = "0";
		String vd = deviceId;
		String token = user.getToken();

		HashMap<String, String> params1 = new HashMap<String, String>();
		params1.put("v", v);
		params1.put("vc", vc);
		params1.put("vd", vd);
		params1.put("token", token);
		params1.put("nickname", nickname);
		// Concatenating with "" turns a null start or length into the text "null" instead of
		// leaving the key out. The server then receives that text, and the signature covers it.
		params1.put("start", ""+start);
		params1.put("length", ""+length);

		String sign = SignUtils.signParams(params1);
		params1.put("sign", sign);
		
		// 请求网络
		ApiUrls apiUrls = new ApiUrls(context);
		String url = apiUrls.guildAuditSearchJoinerMoreUrl();
		// This request goes out as a POST, not a GET.
		post(url, params1, new JsonResponseHandler() {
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
	
	/**
	 * Each element of data.joiners.list becomes one UserInfoSimple, in list order. An empty list
	 * yields an empty page, and a missing joiners or list object throws.
	 */
	public ObjectList<UserInfoSimple> parseJoiners(JSONObject jobj_data){
		ArrayList<UserInfoSimple> list = new ArrayList<UserInfoSimple>();
		JSONObject jobj_joiners = jobj_data.getJSONObject("joiners");
		JSONArray jarr_list = jobj_joiners.getJSONArray("list");
		for (int i = 0; i < jarr_list.size(); i++) {
			JSONObject jobj_joiner = jarr_list.getJSONObject(i);
			UserInfoSimple info = ForumJsonParser.parseUserInfoSimple(jobj_joiner);
			list.add(info);
		}
		
		// hasMore, start
		boolean hasMore = jobj_joiners.getBooleanValue("hasMore");
		String start = "";
		if (hasMore) {
			start = jobj_joiners.getString("start");
		}
		
		ObjectList<UserInfoSimple> joiners = new ObjectList<UserInfoSimple>(list, hasMore, start);
		return joiners;
	}
	
	public void handleResponse(String s){
		DebugLog.logTruncated(logTag, "服务器返回JSON：" + s);
		try {
			JSONObject jobj_res = JSON.parseObject(s);
			String status = jobj_res.getString("status");
			JSONObject jobj_data = jobj_res.getJSONObject("data");
			// A "fail" status reports the server's error_code and error. A missing status or any
			// exception from parseJoiners or onSuccess is reported as onFailure(0, null).
			if (status.equals("fail")) {
				String error = jobj_data.getString("error");
				int error_code = jobj_data.getIntValue("error_code");
				callback.onFailure(error_code, error);
			} else {
				ObjectList<UserInfoSimple> joiners=parseJoiners(jobj_data);
				callback.onSuccess(0, joiners);
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onFailure(0, null);
		}
	}
	
}
