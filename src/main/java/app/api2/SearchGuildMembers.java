/*
 * Searches users by nickname through the guild join-audit search endpoint and returns a page of
 * UserInfoSimple through a RequestCallback. run checks connectivity and login, then POSTs a signed
 * map with the token, the nickname and the page length. No start cursor is sent. handleResponse
 * passes a non-"fail" response to parseJoiners, which reads data.joiners.list and the paging
 * fields. A "fail" status gives the server's code and message, and any parse exception gives
 * onFailure(0, null).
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

import java.util.ArrayList;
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
import app.text.StringUtil;
import http.JsonResponseHandler;

/**
 * 搜索行会成员
 */
public class SearchGuildMembers extends NetworkTask {
	private RequestCallback<ObjectList<UserInfoSimple>> callback;

	public SearchGuildMembers(Activity activity, RequestCallback<ObjectList<UserInfoSimple>> cb){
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

		// The user is held only in a local variable; this class keeps no user field.
		User user = UserPrefs.loadUser(context);
		if (user==null || StringUtil.isEmpty(user.getToken())) {
			Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
			callback.onStart();
			callback.onFailure(0, null);
			callback.onFinish();
			return;
		}

		// params[0] is the nickname and params[1] the page length; both must be Strings.
		String nickname = (String)params[0];
		String length = (String)params[1];
		
		String vn = "a" + AppInfo.getVersionName(activity);

		HashMap<String, String> p = new HashMap<String, String>();
		p.put("v", vn);
		p.put("vc", "0");
		p.put("vd", deviceId);
		p.put("token", user.getToken());
		p.put("nickname", nickname);
		// The "" + prefix turns a null length into the text "null" rather than a null map value.
		p.put("length", "" + length);
		p.put("sign", SignUtils.signParams(p));

		ApiUrls api = new ApiUrls(context);
		post(api.guildAuditSearchJoinerUrl(), p, new JsonResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String errorResponse, Throwable e) {
				e.printStackTrace();
				SearchGuildMembers.this.callback.onFailure(0, null);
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
	
	public ObjectList<UserInfoSimple> parseJoiners(JSONObject root){
		ArrayList<UserInfoSimple> joinerArray = new ArrayList<UserInfoSimple>();
		JSONObject joiners = root.getJSONObject("joiners");
		JSONArray list = joiners.getJSONArray("list");
		for(int i=0; i<list.size(); i++){
			JSONObject joiner = list.getJSONObject(i);
			// Each list entry is itself the user object, parsed directly rather than from an
			// "author" field.
			UserInfoSimple joinerInfo = ForumJsonParser.parseUserInfoSimple(joiner);
			joinerArray.add(joinerInfo);
		}
		boolean hasMore = joiners.getBooleanValue("hasMore");
		// When hasMore is false the cursor becomes "" regardless of what the server sent.
		String start = !hasMore ? "" : joiners.getString("start");
		return new ObjectList<UserInfoSimple>(joinerArray, hasMore, start);
	}

	public void handleResponse(String response){
		DebugLog.logTruncated(logTag, "服务器返回JSON：" + response);
		try {
			JSONObject root = JSON.parseObject(response);
			String status = root.getString("status");
			JSONObject data = root.getJSONObject("data");

			// A missing status or data object throws here, and the catch reports it as
			// onFailure(0, null).
			if (status.equals("fail")) {
				String error = data.getString("error");
				int errorCode = data.getIntValue("error_code");
				callback.onFailure(errorCode, error);
			} else {
				
				ObjectList<UserInfoSimple> joiners = parseJoiners(data);
				callback.onSuccess(0, joiners);
				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			callback.onFailure(0, null);
		}
	}
	
}
