/*
 * Requests the joiners list of a guild from the guild audit endpoint and hands it to the callback
 * as a page of UserInfoSimple. run checks the network and login, then builds signed GET parameters
 * from the guild id and the page length. The handler sends the body to parseGuildMembersResponse.
 * That method branches on status and, on success, uses parseJoiners to build the page with its
 * hasMore flag and the start cursor for the next page.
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

/*****************
 * 获取待审核用户列表
 */
public class GuildMembersTask extends NetworkTask {
	private RequestCallback<ObjectList<UserInfoSimple>> callback;
	/**
	 * Loaded again at each run; the constructor leaves it unset.
	 */
	private User currentUser;

	public GuildMembersTask(Activity activity, RequestCallback<ObjectList<UserInfoSimple>> callback) {
		super(activity);
		this.callback = callback;
	}

	@Override
	public void run(Object... args) {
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

		// args[0] is the guild id and args[1] the page length, both as Strings; fewer arguments or
		// other types throw before any callback call.
		String guild_id = (String) args[0];
		String length = (String) args[1];

		String v = "a" + AppInfo.getVersionName(activity);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("v", v);
		params.put("vc", "0");
		params.put("vd", deviceId);
		params.put("token", this.currentUser.getToken());
		// Appending "" turns a null argument into the text "null" rather than throwing.
		params.put("guild_id", guild_id + "");
		params.put("length", length + "");
		// The signature covers guild_id and length along with the common keys; no start parameter
		// is sent by this task.
		String sign = SignUtils.signParams(params);
		params.put("sign", sign);

		String urlString = new ApiUrls(context).guildAuditUrl();

		get(urlString, params, new JsonResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] aheaders, String response,
					Throwable throwable) {
				throwable.printStackTrace();
				callback.onFailure(0, null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] aheaders, String response) {
				parseGuildMembersResponse(response);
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
	 * The "joiners" object and its "list" array are required, and each entry is parsed by
	 * ForumJsonParser in the server's order.
	 */
	public ObjectList<UserInfoSimple> parseJoiners(JSONObject rootObject) {
		ObjectList<UserInfoSimple> joinersPage = null;
		ArrayList<UserInfoSimple> joiners = new ArrayList<UserInfoSimple>();
		JSONObject joinerObject = rootObject.getJSONObject("joiners");
		JSONArray listArray = joinerObject.getJSONArray("list");
		for (int i = 0; i < listArray.size(); i++) {
			JSONObject itemObject = listArray.getJSONObject(i);
			UserInfoSimple userInfoSimple = ForumJsonParser.parseUserInfoSimple(itemObject);
			joiners.add(userInfoSimple);
		}
		// start is read only when hasMore is true; otherwise it stays "", so the last page always
		// carries an empty cursor whatever the server sent.
		boolean hasMore = joinerObject.getBooleanValue("hasMore");
		String start = "";
		if (hasMore) {
			start = joinerObject.getString("start");
		}
		joinersPage = new ObjectList<UserInfoSimple>(joiners, hasMore, start);
		return joinersPage;
	}

	// 解析服务器返回的消息
	public void parseGuildMembersResponse(String response) {
		DebugLog.logTruncated(logTag, "服务器返回JSON：" + response);
		try {
			JSONObject rootObject = JSON.parseObject(response);
			String status = rootObject.getString("status");
			JSONObject dataObject = rootObject.getJSONObject("data");
			if (status.equals("fail")) {
				String errorString = dataObject.getString("error");
				int errorCode = dataObject.getIntValue("error_code");
				// Server-side failures keep the server's error_code and message; the catch below
				// reports parse errors as code 0 with a null message.
				callback.onFailure(errorCode, errorString);
			} else {
				ObjectList<UserInfoSimple> joiners = parseJoiners(dataObject);
				callback.onSuccess(0, joiners);
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onFailure(0, null);
		}
	}
}
