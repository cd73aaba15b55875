/*
 * Fetches the sign-in calendar for the stored login and returns it as SignInfo together with a
 * list of festivals. run rejects the call when offline or without a stored token, signs v, vc, vd
 * and token, and issues a GET; the handler forwards start and finish to the callback and passes a
 * successful body to handleResponse. handleResponse shows events and caches the notice, then
 * parses signInfo and festivalInfo and delivers both in a single onSuccess call. Any parsing
 * exception ends as onFailure(0, null).
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.Event;
import com.ixtania.founqforum.entity.FestivalInfo;
import com.ixtania.founqforum.entity.Notice;
import com.ixtania.founqforum.entity.SignInfo;
import com.ixtania.founqforum.entity.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

import app.api.ApiUrls;
import app.api.AppInfo;
import app.text.StringUtil;
import app.forum.request.RequestCallback;
import http.JsonResponseHandler;
import app.util.AppPrefs;
import app.util.DebugLog;
import app.util.EventHandler;
import app.util.ForumJsonParser;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;

/**
 * 用户-签到
 *
 */
public class SignInTask extends NetworkTask {

	public SignInTask(Activity context, RequestCallback<SignInfo> callback) {
		super(context);
		this.callback = callback;
		loadUser();
	}

	private RequestCallback<SignInfo> callback;
	private User user;
	private List<FestivalInfo> parseFestivals(JSONObject rst) {
    	List<FestivalInfo> rstFestivals = new ArrayList<FestivalInfo>();
    	// festivalInfo must be present as an array; if it is absent the loop throws and
    	// handleResponse reports a failure.
    	JSONArray jsonFestivals = rst.getJSONArray("festivalInfo");
    	for (int i=0; i<jsonFestivals.size(); i++) {
    		JSONObject jsonFestival = jsonFestivals.getJSONObject(i);
    		// festival_time arrives as text and is parsed to int, e.g. "20" gives 20; a
    		// non-numeric or absent value throws NumberFormatException, which handleResponse turns
    		// into a failure.
    		int time = Integer.parseInt(jsonFestival.getString("festival_time"));
    		String name = jsonFestival.getString("festival_name");

    		FestivalInfo festival = new FestivalInfo(time, name);
    		rstFestivals.add(festival);
    	}
    	return rstFestivals;
    }

	@Override
	public void run(Object... params) {
		// 监测网络正常
		if (!NetworkUtil.isWifiConnected(context) && !NetworkUtil.isMobileConnected(context)) {
			Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
			callback.onStart();
			callback.onFailure(0, null);
			callback.onFinish();
			return;
		}
		// Refreshes the user field, replacing the copy loaded by the constructor, so the token
		// check uses the current login.
		this.user = UserPrefs.loadUser(context);
		// 监测登录正常
    	if (this.user==null || StringUtil.isEmpty(this.user.getToken())) {
    		Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
			callback.onStart();
			callback.onFailure(0, null);
			callback.onFinish();
    		return;
    	}
		
		String v = "a"+AppInfo.getVersionName(activity);
		// 组装请求参数
		Map<String, String> params2 = new HashMap<String,String>();
		params2.put("v", v);
		params2.put("vc", "0");
		params2.put("vd", deviceId);
		params2.put("token", this.user.getToken());
		params2.put("sign", SignUtils.signParams(params2));
		// 发送请求
		get(new ApiUrls(context).userSignInfoUrl(), params2, new JsonResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String json, Throwable throwable) {
				// This failure path does not print the throwable; the callback only receives code
				// 0 and a null message.
				callback.onFailure(0, null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String json) {
				handleResponse(json);
			}

			@Override
			public void onStart() {
				callback.onStart();
				super.onStart();
			}

			@Override
			public void onFinish() {
				callback.onFinish();
				super.onFinish();
			}

		});
	}

	
	public void loadUser() {
		this.user = UserPrefs.loadUser(context);
	}

	public void handleResponse(String responseJson) {
		DebugLog.logTruncated(logTag, "服务器返回JSON："+responseJson);
		try {
			JSONObject json = JSON.parseObject(responseJson);

	        String status = json.getString("status");
			JSONObject rst = json.getJSONObject("data");
			if (status.equals("fail")) {
				//失败
				String errorMsg = rst.getString("error");
				int errno = rst.getIntValue("error_code");
				callback.onFailure(errno, errorMsg);
			} else {
				//成功
				// 解析事件信息
				ArrayList<Event> events = ForumJsonParser.parseEvents(rst);
				// 处理全局『通知事件』
				EventHandler.showEvents(context, events);

				// 解析公告
				Notice notice = ForumJsonParser.parseNotice(rst);
				// 缓存公告
				AppPrefs.setNotice(context, notice);

				SignInfo signInfo = parseSignInfo(rst);

				List<FestivalInfo> festivalInfos = parseFestivals(rst);

				// The festival list is passed as a third argument next to the sign info rather
				// than inside it.
				callback.onSuccess(0, signInfo,festivalInfos);
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onFailure(0, null);
		}

	}

	/**
	 * Absent year, month, day or continuous_num become 0 through getIntValue, but signInfo and its
	 * sign_days array must be present or this throws.
	 */
	public SignInfo parseSignInfo(JSONObject rst) {
		JSONObject jsonSignInfo = rst.getJSONObject("signInfo");
		int yyyy = jsonSignInfo.getIntValue("year");
		int mm = jsonSignInfo.getIntValue("month");
		int dd = jsonSignInfo.getIntValue("day");
		JSONArray jsonSignDays = jsonSignInfo.getJSONArray("sign_days");
		int[] signDays = new int[jsonSignDays.size()];
		for (int i=0; i<jsonSignDays.size(); i++) {
			// Each day is sent as text and parsed one by one, e.g. ["3","17"] becomes {3, 17}; an
			// empty array yields a zero-length array.
			signDays[i] = Integer.parseInt(jsonSignDays.getString(i));
		}
		int continuousNum = jsonSignInfo.getIntValue("continuous_num");
		return new SignInfo(yyyy, mm, dd, signDays, continuousNum);
	}

	
}
