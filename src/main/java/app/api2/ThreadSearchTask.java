/*
 * Searches threads by keywords with paging and returns a page of ThreadMiddle items through the
 * callback. Unlike the guild requests, it needs only a network connection: the token is sent when
 * a user is logged in and left out otherwise. The handler passes the reply to
 * parseThreadSearchResponse, which leaves the parsing of the page to ForumJsonParser.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.ThreadMiddle;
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
import app.text.StringUtil;
import http.JsonResponseHandler;

/*****************
 * 帖子搜索
 */
public class ThreadSearchTask extends NetworkTask {
	private RequestCallback<ObjectList<ThreadMiddle>> callback;
	private User currentUser;

	public ThreadSearchTask(Activity activity, RequestCallback<ObjectList<ThreadMiddle>> callback) {
		super(activity);
		this.callback = callback;
		refreshUser();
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
		// There is no login check here; a missing user or an empty token only means the token
		// parameter is left out below.
		this.currentUser = UserPrefs.loadUser(context);

		// args holds the keywords, the start cursor and the page length as Strings, in that order.
		String keyWords = (String) args[0];
		String start = (String) args[1];
		String length = (String) args[2];
		String v = "a" + AppInfo.getVersionName(activity);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("v", v);
		params.put("vc", "0");
		params.put("vd", deviceId);
		// The signature covers only the keys actually present, so anonymous and logged-in requests
		// are signed over different key sets.
		if (this.currentUser != null && !StringUtil.isEmpty(this.currentUser.getToken())) {
			params.put("token", this.currentUser.getToken());
		}
		params.put("key_words", keyWords);
		params.put("start", start + "");
		params.put("length", length + "");
		String sign = SignUtils.signParams(params);
		params.put("sign", sign);

		String urlString = new ApiUrls(context).forumSearchMoreUrl();

		// The search goes out as a POST, while the home, joiners and prosperity requests use GET.
		post(urlString, params, new JsonResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] aheaders, String response,
					Throwable throwable) {
				throwable.printStackTrace();
				callback.onFailure(0, null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] aheaders, String response) {
				parseThreadSearchResponse(response);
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

	public void refreshUser() {
		this.currentUser = UserPrefs.loadUser(context);
	}

	// 解析服务器返回的消息
	public void parseThreadSearchResponse(String response) {
		DebugLog.logTruncated(logTag, "服务器返回JSON：" + response);
		try {
			JSONObject rootObject = JSON.parseObject(response);
			String status = rootObject.getString("status");
			JSONObject dataObject = rootObject.getJSONObject("data");
			if (status.equals("fail")) {
				String errorString = dataObject.getString("error");
				int errorCode = dataObject.getIntValue("error_code");
				callback.onFailure(errorCode, errorString);
			} else {
				// The page structure, including any paging cursor, is decided by
				// ForumJsonParser.parseThreadMiddlePage.
				ObjectList<ThreadMiddle> threadMiddlePage = ForumJsonParser
						.parseThreadMiddlePage(dataObject);
				callback.onSuccess(0, threadMiddlePage);
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onFailure(0, null);
		}
	}
}
