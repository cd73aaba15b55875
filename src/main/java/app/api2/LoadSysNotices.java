/*
 * Fetches one page of system notices for the logged-in user and hands the parsed page to a
 * RequestCallback. run checks connectivity and login, then builds a signed parameter map from the
 * caller's start and length. It issues a GET whose handler forwards start and finish to the
 * callback and passes the body to handleResponse. handleResponse turns a "fail" status into
 * onFailure with the server's code and message. Any other status goes to parseNotices, which
 * builds the notice list and the paging cursor, and any exception while parsing ends in
 * onFailure(0, null).
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.Click;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.SysNotice;
import com.ixtania.founqforum.entity.User;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

import app.api.ApiUrls;
import app.api.AppInfo;
import app.forum.request.RequestCallback;
import app.util.DebugLog;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;
import app.text.StringUtil;
import http.JsonResponseHandler;

/**
 * 请求更多系统消息
 */
public class LoadSysNotices extends NetworkTask {
	/**
	 * Reloaded from UserPrefs at the start of each run, so a login or logout after construction is
	 * seen before the token is read.
	 */
	private User currentUser;
	private RequestCallback<ObjectList<SysNotice>> callback;
	
	public LoadSysNotices(Activity activity, RequestCallback<ObjectList<SysNotice>> cb){
		super(activity);
		this.callback = cb;
		loadUser();
	}
	
	@Override
	public void run(Object...params) {
		// Without Wi-Fi or mobile data no request is made, but the callback still gets onStart,
		// onFailure(0, null) and onFinish in that order, the same start-to-finish sequence as a
		// real request.
		if (!NetworkUtil.isWifiConnected(context)
				&& !NetworkUtil.isMobileConnected(context)) {
			Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
			callback.onStart();
			callback.onFailure(0, null);
			callback.onFinish();
			return;
		}
		
		User user = UserPrefs.loadUser(context);
		this.currentUser = user;
		if(currentUser==null || StringUtil.isEmpty(currentUser.getToken())){
			Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
			callback.onStart();
			callback.onFailure(0, null);
			callback.onFinish();
			return;
		}

		// params[0] and params[1] must be Strings; another type throws ClassCastException, and
		// fewer than two entries throw ArrayIndexOutOfBoundsException.
		String start = (String)params[0];
		String length = (String)params[1];
		
		String vn = "a" + AppInfo.getVersionName(activity);

		HashMap<String, String> p = new HashMap<String, String>();
		p.put("v", vn);
		p.put("vc", "0");
		p.put("vd", deviceId);
		p.put("token", currentUser.getToken());
		p.put("start", "" + start);
		p.put("length", "" + length);
		// The sign is computed over the keys put above, so any new parameter must be added before
		// this line.
		p.put("sign", SignUtils.signParams(p));

		ApiUrls api = new ApiUrls(context);
		get(api.systemNoticeMoreUrl(), p, new JsonResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String errorResponse, Throwable e) {
				e.printStackTrace();
				// HTTP-level failures drop the status code and body; the callback gets 0 and null.
				LoadSysNotices.this.callback.onFailure(0, null);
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

	public void loadUser(){
		this.currentUser = UserPrefs.loadUser(context);
	}
	
	public void handleResponse(String response){
		DebugLog.logTruncated(logTag, "服务器返回JSON：" + response);
		try {
			JSONObject root = JSON.parseObject(response);
			String status = root.getString("status");
			JSONObject data = root.getJSONObject("data");

			if (status.equals("fail")) {
				String error = data.getString("error");
				int errorCode = data.getIntValue("error_code");
				callback.onFailure(errorCode, error);
			} else {
				ObjectList<SysNotice> notices = parseNotices(data);
				callback.onSuccess(0, notices);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			callback.onFailure(0, null);
		}
	}
	
	public ObjectList<SysNotice> parseNotices(JSONObject root){
		ArrayList<SysNotice> noticeArray = new ArrayList<SysNotice>();
		JSONObject notices = root.getJSONObject("notices");
		JSONArray list = notices.getJSONArray("list");
		for(int i=0; i<list.size(); i++){
			JSONObject notice = list.getJSONObject(i);
			int id = notice.getIntValue("id");
			String coverImage = notice.getString("cover_img");
			String title = notice.getString("title");
			String subTitle = notice.getString("sub_title");
			Click clickEvent = null;
			// A Click is built only when "click" is a JSON object, otherwise clickEvent stays
			// null; String.valueOf turns a missing "object" into the text "null".
			if(notice.get("click") instanceof JSONObject){
				JSONObject click = notice.getJSONObject("click");
				int event = click.getIntValue("event");
				String url = click.getString("name");
				String object = String.valueOf(click.get("object"));
				clickEvent = new Click(event, url, object);
			}
			String time = notice.getString("time");
			SysNotice n = new SysNotice(id, coverImage, title, subTitle, 0L, time, clickEvent);
			noticeArray.add(n);
		}
		boolean hasMore = notices.getBooleanValue("hasMore");
		// When hasMore is false the cursor is forced to "", whatever start the server sent.
		String start = !hasMore ? "" : notices.getString("start");
		return new ObjectList<SysNotice>(noticeArray, hasMore, start);
	}
	
}
