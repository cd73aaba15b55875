package app.forum.request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import app.api2.PostReport;
import app.util.AppPrefs;
import app.util.CommonUtils;
import app.util.DebugLog;
import app.util.EventHandler;
import app.util.UiUtils;
import app.text.StringUtil;

import com.ixtania.founqforum.ui.PublishPostActivity;

import java.util.ArrayList;

/**
 * Publishes a post, first uploading any local image files in [img] tags and then sending the
 * content with the uploaded paths.
 */
public class PublishPostPresenter implements ForumViewCallback{
	private final String tag = PublishPostPresenter.class.getName();
	private PostReport api;
	private Activity activity;
	private PublishPostActivity publishActivity;
	private ProgressDialog progressDialog; 
	private int forumId;
	private int threadId;
	private int postType;
	private String title;
	private String content;
	/** The local image paths sent for upload, in tag order; showList pairs the URLs with them. */
	private ArrayList<String> pathList;
	
	// sends the post once the uploaded image URLs are in the content
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 65670) {
				api.start(forumId+"", threadId+"", postType+"", title, content); 
			}
			super.handleMessage(msg);
		}
	  
	};
	
	public PublishPostPresenter(PublishPostActivity activity) {
		this.activity = activity;
		this.publishActivity = activity;
		api = new PostReport(activity, this);
	}

	@Override
	public void onFinish() {
		progressDialog.cancel();
		DebugLog.logInfo(tag, "请求结束");
	}

	@Override
	public void onFailure(int code, String message) {
		DebugLog.logInfo(tag, "请求失败");
		EventHandler.toastError(activity, code, message);
	}

	/**
	 * Called when the upload finishes.
	 */
	@Override
	public void showList(int code, ArrayList<String> list) {
		// replace the local image paths with the uploaded ones
		// The i-th uploaded entry replaces the i-th path sent for upload, in tag order.
		// String.replace swaps every copy of a repeated path.
		for(int i = 0; i < list.size(); i++) {
			// Example: "[img]a.jpg[/img]" with list ["u1"] becomes "[img]u1[/img]".
			String oldImg = "[img]" + pathList.get(i) + "[/img]";
			String newImg = "[img]" + list.get(i) + "[/img]";
			content = content.replace(oldImg, newImg);
		}
		handler.sendEmptyMessage(65670);
	}

	@Override
	public void onStart() {
		progressDialog = UiUtils.showProgressDialog(activity, "正在发送", "请稍后...");
		DebugLog.logInfo(tag, "请求开始");
	}

	@Override
	public void showProgress() {
	}

	@Override
	public void dismissProgress() {
	}

	@Override
	public void showError(int code, String err) {
	}

	@Override
	public void onSuccess(int code, String data, Object... args) {
		DebugLog.logInfo(tag, "请求成功");
		Toast.makeText(activity, "发送成功", Toast.LENGTH_SHORT).show();
		AppPrefs.setGuildPostSuccess(activity, threadId+"");
		publishActivity.exit();
	}
	
	/**
	 * The fields are stored first because showList and the handler read them after the upload.
	 */
	public void publish(int forumId, int threadId, int postType, String title, String content) {
		this.forumId = forumId;
		this.threadId = threadId;
		this.postType = postType;
		this.title = title;
		this.content = content;
		// local images are uploaded first; the post is sent afterwards
		String[] images = StringUtil.substringsBetween(content, "[img]", "[/img]");
		pathList = new ArrayList<String>();
		// If there are no tags, or no tag holds an image file, the post is sent at once.
		if (null != images) {
			for (String path : images) {
				if (CommonUtils.isImageFile(path))
					pathList.add(path);
			}
			if (pathList.size() > 0) {
				uploadImages(pathList);
				return;
			}
		}
		api.start(forumId+"", threadId+"", postType+"", title, content);
	}
	
	public void uploadImages(ArrayList<String> pathList) {
		new ImageUploadCallback(activity).upload(pathList, this);
	}
	
}
