/*
 * Loads a page of system notices for the logged-in user. Along the way it shows events sent by the
 * server and saves the latest notice summary through AppPrefs.setNotice. run requires a network
 * and a stored token, signs a query carrying the page length, and sends a GET to the URL from
 * systemNoticeUrl. handleResponse shows the events, saves the notice, then builds the list with
 * parseNotices, which creates one SysNotice per entry plus the hasMore/start cursor. Those first
 * two steps run before the list is parsed, so they still take effect if parsing later fails and
 * the callback gets onFailure.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.Click;
import com.ixtania.founqforum.entity.Event;
import com.ixtania.founqforum.entity.Notice;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.SysNotice;
import com.ixtania.founqforum.entity.User;

import app.api.ApiUrls;
import app.api.AppInfo;
import app.forum.request.RequestCallback;
import app.util.AppPrefs;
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

public class SysNoticeTask extends NetworkTask{
	private RequestCallback<ObjectList<SysNotice>> callback;

	public SysNoticeTask(Activity context,
			RequestCallback<ObjectList<SysNotice>> callback) {
		super(context);
		this.callback=callback;
		loadUser();
	}

	/**
	 * Loaded in the constructor and overwritten on each run, so the token check always uses the
	 * currently stored user.
	 */
	private User user;

	public void loadUser() {
		user = UserPrefs.loadUser(context);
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
		user = UserPrefs.loadUser(context);
		// Reloading here means a logout after construction blocks the request, with the same
		// onStart, onFailure(0, null), onFinish sequence used for no network.
		if (user == null || StringUtil.isEmpty(user.getToken())) {
			Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
			callback.onStart();
			callback.onFailure(0, null);
			callback.onFinish();
			return;
		}

		// length is the only argument. Because it is cast to String, the "" + below only matters
		// for null, which becomes the text "null".
		String length=(String) params[0];
		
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
		params1.put("length", ""+length);

		// All keys are signed before sign itself is added.
		String sign = SignUtils.signParams(params1);
		params1.put("sign", sign);
		
		// 请求网络
		ApiUrls apiUrls = new ApiUrls(context);
		String url = apiUrls.systemNoticeUrl();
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
	public void handleResponse(String s){
		DebugLog.logTruncated(logTag, "服务器返回JSON：" + s);
		try {
			JSONObject jobj_res = JSON.parseObject(s);
			String status = jobj_res.getString("status");
			JSONObject jobj_data = jobj_res.getJSONObject("data");
			// A "fail" status reports error_code and error from data. A missing status or any
			// later exception is reported as onFailure(0, null).
			if (status.equals("fail")) {
				String error = jobj_data.getString("error");
				int error_code = jobj_data.getIntValue("error_code");
				callback.onFailure(error_code, error);
			} else {
				// Events are shown before anything else is parsed, so they appear even if the
				// notice list below fails to parse.
				ArrayList<Event> events=ForumJsonParser.parseEvents(jobj_data);
				EventHandler.showEvents(context, events);
				
				// save notice
				Notice notice=ForumJsonParser.parseNotice(jobj_data);
				// The notice summary is saved before parseNotices runs, so it stays saved even
				// when the list cannot be parsed.
				AppPrefs.setNotice(context, notice);

				ObjectList<SysNotice> notices=parseNotices(jobj_data);
				callback.onSuccess(0, notices);
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onFailure(0, null);
		}
	}
	
	/**
	 * Reads data.notices.list in order. An empty list yields an empty page, and a missing notices
	 * or list object throws. A missing id reads as 0.
	 */
	public ObjectList<SysNotice> parseNotices(JSONObject jobj_data) {
		ArrayList<SysNotice> notices = new ArrayList<SysNotice>();
		JSONObject jobj_notices = jobj_data.getJSONObject("notices");
		JSONArray jarr_list = jobj_notices.getJSONArray("list");
		for (int i = 0; i < jarr_list.size(); i++) {
			JSONObject jobj_notice = jarr_list.getJSONObject(i);
			int id = jobj_notice.getIntValue("id");
			String cover_img = jobj_notice.getString("cover_img");
			String title = jobj_notice.getString("title");
			String sub_title = jobj_notice.getString("sub_title");
			Click click = null;
			// click is read only when the value is a JSON object. A missing value, null, or any
			// other type leaves click null.
			if (jobj_notice.get("click") instanceof JSONObject) {
				JSONObject jobj_click = jobj_notice.getJSONObject("click");
				int event = jobj_click.getIntValue("event");
				String namec = jobj_click.getString("name");
				// String.valueOf accepts any JSON type for object, and an absent object becomes
				// the text "null".
				String obj = String.valueOf(jobj_click.get("object"));
				click = new Click(event, namec, obj);
			}
			String timestamp = jobj_notice.getString("time");

			// The fifth constructor argument is always 0L, and the "time" value is passed as its
			// raw string.
			SysNotice notice = new SysNotice(id, cover_img, title, sub_title,
					0L, timestamp, click);
			notices.add(notice);
		}

		// hasMore, start
		boolean hasMore = jobj_notices.getBooleanValue("hasMore");
		String start = "";
		if (hasMore) {
			start = jobj_notices.getString("start");
		}

		ObjectList<SysNotice> o_notices = new ObjectList<SysNotice>(notices,
				hasMore, start);
		return o_notices;
	}

}
