/*
 * Loads one thread with its replies and returns a Post bundling notice, events, author, the thread
 * itself, hot replies, a page of full replies, share info and vote info. run checks connectivity
 * only; a login token is attached when one is stored, so the request also goes out without it.
 * handleResponse shows events and caches the notice before parsing the rest, then delivers the
 * assembled Post. Parsing exceptions become a failure with code 0 and no message.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.Event;
import com.ixtania.founqforum.entity.Notice;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.Post;
import com.ixtania.founqforum.entity.Reply;
import com.ixtania.founqforum.entity.ReplyFull;
import com.ixtania.founqforum.entity.ShareInfo;
import com.ixtania.founqforum.entity.ThreadPost;
import com.ixtania.founqforum.entity.User;
import com.ixtania.founqforum.entity.VoteInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

import app.api.ApiUrls;
import app.api.AppInfo;
import app.text.StringUtil;
import app.forum.request.RequestCallback;
import http.JsonResponseHandler;
import app.util.DebugLog;
import app.util.ForumJsonParser;
import app.util.EventHandler;
import app.util.AppPrefs;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;

/**
 * 论坛-贴子
 *
 */
public class PostTask extends NetworkTask {

	public PostTask(Activity context, RequestCallback<Post> callback) {
		super(context);
		this.callback = callback;
		loadUser();
	}
	
	private RequestCallback<Post> callback;
	private User user;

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
		
        // The user is reloaded here, replacing the copy read by the constructor, so a login or
        // logout after construction is reflected in the request.
        this.user = UserPrefs.loadUser(context);
        
		// Expects four String arguments in this order: thread id, owner flag, reply order flag,
		// page length; fewer or non-String values throw before any callback.
		String threadId = (String) params[0];
		String owner = (String) params[1];
		String replyDesc = (String) params[2];
		String length = (String) params[3];
		
		String v = "a"+AppInfo.getVersionName(activity);
		// 组装请求参数
		Map<String, String> params2 = new HashMap<String,String>();
		params2.put("v", v);
		params2.put("vc", "0");
		params2.put("vd", deviceId);
		if (user!=null && !StringUtil.isEmpty(user.getToken())) {
			params2.put("token", user.getToken());
		}
		params2.put("thread_id", ""+threadId);
		// The owner and reply_desc keys are sent only when the flag is exactly "1"; "0" or any
		// other value omits the key, and a null flag throws.
		if (owner.equals("1")) {
		    params2.put("owner", ""+owner);
		}
		if (replyDesc.equals("1")) {
		    params2.put("reply_desc", ""+replyDesc);
		}
		params2.put("length", length);
		// Signing after all puts means the optional token, owner and reply_desc entries are
		// covered only when present.
		params2.put("sign", SignUtils.signParams(params2));
		// 发送请求
		get(new ApiUrls(context).forumThreadShowUrl(), params2, new JsonResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String json, Throwable throwable) {
			    throwable.printStackTrace();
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
				
				// Events were shown and the notice cached above before the thread is parsed, so if
				// parsing from here throws they remain displayed and stored while the callback
				// gets onFailure(0, null).
				ThreadPost threadPost = ForumJsonParser.parseThreadPost(rst);
				ArrayList<Reply> hotReplies = ForumJsonParser.parseHotReplies(rst);
				ObjectList<ReplyFull> replyFulls = ForumJsonParser.parseReplyFullPage(rst);
				ShareInfo shareInfo = ForumJsonParser.parseShareInfo(rst);
				VoteInfo voteInfo = ForumJsonParser.parseVoteInfo(rst);
				
				// The author handed to Post comes from the parsed thread post, not from a separate
				// field of the response.
				Post rstPost = new Post(notice, 
				        events, 
				        threadPost.getAuthor(), 
				        threadPost, 
                        hotReplies, 
                        replyFulls,
                        shareInfo,
                        voteInfo
                        );
		        
				callback.onSuccess(0, rstPost);
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onFailure(0, null);
		}
		
	}
	
}
