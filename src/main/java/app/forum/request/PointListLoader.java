/*
 * Loads a list of Point entries of one type through FetchPointLogTask and shows them on a
 * DataView. Loading is shown on start and hidden on finish; on failure the view is told
 * onLoadFailed before the error toast appears.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.FetchPointLogTask;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.DataView;

import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.Point;

public class PointListLoader implements RequestCallback<ObjectList<Point>> {
	private final String 	tag = PointListLoader.class.getName();
	private Activity 		activity;
	private DataView		view;
	private FetchPointLogTask api;

	public PointListLoader(Activity activity, DataView view) {
		this.activity = activity;
		this.view = view;
		api = new FetchPointLogTask(activity, this);
	}
	
	@Override
	public void onFinish() {
		DebugLog.logInfo(tag, "请求结束");
		view.hideLoading();
	}

	@Override
	public void onStart() {
		DebugLog.logInfo(tag, "请求开始");
		view.showLoading();
	}

	@Override
	public void onSuccess(int code, ObjectList<Point> data, Object... args) {
		DebugLog.logInfo(tag, "请求成功");
		// showData gets the list plus args[0], so a successful request must supply at least one
		// extra argument.
		view.showData(data, args[0]);
	}
	
	@Override
	public void onFailure(int code, String message) {
		DebugLog.logInfo(tag, "请求失败");
		view.onLoadFailed();
		EventHandler.toastError(activity, code, message);
	}

	public void loadPoints(int type) {
		api.start(""+type);
	}
	
}
