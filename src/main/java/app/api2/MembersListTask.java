/*
 * Fetches one page of a guild's members and delivers them through the callback as an ObjectList of
 * Member, with a cursor for the next page. run requires a network and a stored token, reads
 * guild_id, start and length by position, signs them with the version, device id and token, and
 * sends a GET to the URL from guildMemberMoreUrl. handleResponse branches on the reply status. On
 * success, parseMembers builds one Member per list entry from its nested userinfo and its own
 * counters.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.Member;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.User;
import com.ixtania.founqforum.entity.UserInfoSimple;

import app.api.ApiUrls;
import app.api.AppInfo;
import app.forum.request.RequestCallback;
import app.util.ForumJsonParser;
import app.util.DebugLog;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;
import app.text.StringUtil;
import http.JsonResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class MembersListTask extends NetworkTask {
	private RequestCallback<ObjectList<Member>> callback;

	public MembersListTask(Activity context,
			RequestCallback<ObjectList<Member>> callback) {
		super(context);
		this.callback = callback;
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
		// Login is required. Without a user or token the callback gets onStart, onFailure(0, null)
		// and onFinish, and no request is sent.
		if (user == null || StringUtil.isEmpty(user.getToken())) {
			Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
			callback.onStart();
			callback.onFailure(0, null);
			callback.onFinish();
			return;
		}

		// The three arguments must be Strings, in the order guild_id, start, length.
		String guild_id = (String) params[0];
		String start = (String) params[1];
		String length = (String) params[2];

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
		// The "" + prefix turns a null argument into the text "null" before signing, so the key is
		// always present.
		params1.put("guild_id", "" + guild_id);
		params1.put("start", "" + start);
		params1.put("length", "" + length);

		// The signature covers all seven keys. sign is added afterwards and is not part of its own
		// input.
		String sign = SignUtils.signParams(params1);
		params1.put("sign", sign);

		// 请求网络
		ApiUrls apiUrls = new ApiUrls(context);
		// Unlike the caller-supplied URLs in some tasks, this one always comes from ApiUrls.
		String url = apiUrls.guildMemberMoreUrl();
		get(url, params1, new JsonResponseHandler() {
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
	 * Reads data.members.list. For each entry, the nested userinfo object becomes a
	 * UserInfoSimple, and the sibling guild_id, level, prosperity and sign_num are read as ints,
	 * each 0 when absent. A missing members or list object throws, and handleResponse reports that
	 * as onFailure(0, null).
	 */
	public ObjectList<Member> parseMembers(JSONObject jobj_data) {
		ArrayList<Member> list = new ArrayList<Member>();
		JSONObject jobj_members = jobj_data.getJSONObject("members");
		JSONArray jarr_list = jobj_members.getJSONArray("list");
		for (int i = 0; i < jarr_list.size(); i++) {
			JSONObject jobj_member = jarr_list.getJSONObject(i);
			JSONObject jobj_userinfo = jobj_member.getJSONObject("userinfo");
			UserInfoSimple userinfo = ForumJsonParser
					.parseUserInfoSimple(jobj_userinfo);
			int guild_id = jobj_member.getIntValue("guild_id");
			int level = jobj_member.getIntValue("level");
			int prosperity = jobj_member.getIntValue("prosperity");
			int sign_num = jobj_member.getIntValue("sign_num");
			Member member = new Member(guild_id, level, prosperity, sign_num,
					userinfo);
			list.add(member);
		}

		// hasMore, start
		boolean hasMore = jobj_members.getBooleanValue("hasMore");
		String start = "";
		if (hasMore) {
			start = jobj_members.getString("start");
		}

		// The page keeps the server's list order, followed by the hasMore flag and the cursor.
		ObjectList<Member> members = new ObjectList<Member>(list, hasMore,
				start);
		return members;
	}

	public void handleResponse(String s) {
		DebugLog.logTruncated(logTag, "服务器返回JSON：" + s);
		try {
			JSONObject jobj_res = JSON.parseObject(s);
			String status = jobj_res.getString("status");
			JSONObject jobj_data = jobj_res.getJSONObject("data");
			// A "fail" status passes the server's error_code and error. A missing status, a parse
			// error, or an exception from onSuccess ends in onFailure(0, null).
			if (status.equals("fail")) {
				String error = jobj_data.getString("error");
				int error_code = jobj_data.getIntValue("error_code");
				callback.onFailure(error_code, error);
			} else {
				ObjectList<Member> members = parseMembers(jobj_data);
				callback.onSuccess(0, members);
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onFailure(0, null);
		}
	}

}
