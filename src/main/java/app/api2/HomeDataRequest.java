/*
 * Fetches a page of featured threads for the home screen, with or without a logged-in user, and on
 * success also shows server-sent events and stores the current notice. run checks connectivity,
 * reloads the user, signs the paging parameters and sends a GET. handleResponse then parses
 * events, notice and the thread page from the same data object, in that order, before reporting
 * the page to the callback.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.Event;
import com.ixtania.founqforum.entity.Notice;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.ThreadFull;
import com.ixtania.founqforum.entity.User;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

import app.api.ApiUrls;
import app.api.AppInfo;
import app.forum.request.RequestCallback;
import app.util.AppPrefs;
import app.util.DebugLog;
import app.util.EventHandler;
import app.util.ForumJsonParser;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;
import http.JsonResponseHandler;
import app.text.StringUtil;

public class HomeDataRequest extends NetworkTask {
	private RequestCallback<ObjectList<ThreadFull>> callback;
	/**
	 * Set once in the constructor and loaded again at each run, so a login or logout between
	 * construction and run is seen by the request.
	 */
	private User user;
	
	public HomeDataRequest(Activity activity, RequestCallback<ObjectList<ThreadFull>> callback) {
		super(activity);
		this.callback = callback;
		loadUser();
	}
	
	/**
	 * There is no login check here. A null user, or an empty token (StringUtil.isEmpty), only
	 * leaves the token out. Expects start and length as String parameters.
	 */
	@Override
	public void run(Object ... parameters) {
		// Without a network no request is made; the callback still gets onStart, onFailure(0,
		// null) and onFinish, in that order, inside run.
		if (!NetworkUtil.isWifiConnected(context) && !NetworkUtil.isMobileConnected(context)) {
			Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
			callback.onStart();
			callback.onFailure(0, null);
			callback.onFinish();
			return ;
		}
		this.user = UserPrefs.loadUser(context);

		// The first two arguments must be Strings; a missing one throws
		// ArrayIndexOutOfBoundsException and any other type ClassCastException.
		String start = (String) parameters[0];
		String length = (String) parameters[1];

		String version = "a" + AppInfo.getVersionName(activity);

		HashMap<String,String> params = new HashMap<String, String>();
        params.put("v",         version);
        params.put("vc",        "0");
        params.put("vd",  		deviceId);
        // the token is optional here: guests may load the list as well
        if (user != null && !StringUtil.isEmpty(user.getToken())) {
        	params.put("token",     user.getToken());
        }
        params.put("start",     start);
        params.put("length",    length);
        // Without a token the signature covers five entries (v, vc, vd, start, length); with one
        // it covers six.
        String sign = SignUtils.signParams(params);
        params.put("sign",      sign);

		ApiUrls urls = new ApiUrls(context);
		get(urls.mainBoutiqueMoreUrl(), params, new JsonResponseHandler() {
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
				// Transport failures reach the callback as code 0 with a null message, whatever
				// the HTTP status.
				e.printStackTrace();
				callback.onFailure(0, null);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, String jsonStr) {
				handleResponse(jsonStr);
			}
		});

	}
	
	/**
	 * run reloads the user itself, so calling this first does not change what run sends.
	 */
	public void loadUser() {
		this.user = UserPrefs.loadUser(context);
	}
	
	public void handleResponse(String jsonStr) {
		DebugLog.logTruncated(logTag, "服务器返回JSON：" + jsonStr);
		try {
			JSONObject jsonObject   = JSON.parseObject(jsonStr);
			String status         	= jsonObject.getString("status");
			JSONObject jsonData     = jsonObject.getJSONObject("data");
			// Only a status of exactly fail counts as a server error; any other value is parsed as
			// success.
			if (status.equals("fail")) {
				String error      = jsonData.getString("error");
				int errorCode     = jsonData.getIntValue("error_code");
				callback.onFailure(errorCode, error);
			} else {
				// These side effects happen before the thread page is parsed: if
				// parseThreadFullPage throws, events may already have been shown and the notice
				// stored, yet the callback gets onFailure(0, null).
				ArrayList<Event> events = ForumJsonParser.parseEvents(jsonData);
				EventHandler.showEvents(context, events);
				
				Notice notice = ForumJsonParser.parseNotice(jsonData);
				AppPrefs.setNotice(context, notice);
				
				ObjectList<ThreadFull> list = ForumJsonParser.parseThreadFullPage(jsonData);
				callback.onSuccess(0, list);
			}
		} catch(Exception e) {
			// Malformed JSON, a missing status (status.equals throws NullPointerException) or a
			// parser exception all end here as code 0.
			e.printStackTrace();
			callback.onFailure(0, null);
		}
	}
}
