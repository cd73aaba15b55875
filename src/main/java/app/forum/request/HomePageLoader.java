/*
 * Fetches the HomePage through HomePageRequest and reports the request to a DataView: showLoading
 * on start, showData with the HomePage on success, an error toast plus onLoadFailed on failure,
 * and hideLoading on finish. The request is created once in the constructor with this loader as
 * its callback, and loadHomePage starts it with no arguments.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.HomePageRequest;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.DataView;

import com.ixtania.founqforum.entity.HomePage;

public class HomePageLoader implements RequestCallback<HomePage> {
	private final String 		tag = HomePageLoader.class.getName();
	private Activity 			activity;
	private DataView 			view;
	private HomePageRequest 	api;
	
	public HomePageLoader(Activity activity, DataView view) {
		this.activity = activity;
		this.view = view;
		api = new HomePageRequest(activity, this);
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
	public void onSuccess(int code, HomePage homePage, Object...args) {
		DebugLog.logInfo(tag, "请求成功");
		view.showData(homePage);
	}

	@Override
	public void onFailure(int code, String message) {
		DebugLog.logInfo(tag, "请求失败");
		EventHandler.toastError(activity, code, message);
		view.onLoadFailed();
	}
	
	public void loadHomePage() {
		api.start();
	}
	
}
