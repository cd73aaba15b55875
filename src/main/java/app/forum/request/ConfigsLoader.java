/*
 * Loads the app's Configs through FetchConfigTask and mirrors the request's stages onto a
 * DataView: onStart shows loading, onSuccess passes the result to showData, onFailure shows an
 * error toast and calls onLoadFailed, and onFinish hides loading. The task is created once with
 * this loader as its callback, so loadConfigs only has to start it.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.FetchConfigTask;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.DataView;

import com.ixtania.founqforum.entity.Configs;

public class ConfigsLoader implements RequestCallback<Configs> {
	private final String 	tag = ConfigsLoader.class.getName();
	private Activity 		activity;
	private DataView		view;
	private FetchConfigTask api;

	public ConfigsLoader(Activity activity, DataView view) {
		this.activity = activity;
		this.view = view;
		api = new FetchConfigTask(activity, this);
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
	public void onSuccess(int code, Configs data, Object... args) {
		DebugLog.logInfo(tag, "请求成功");
		view.showData(data);
	}
	
	@Override
	public void onFailure(int code, String message) {
		DebugLog.logInfo(tag, "请求失败");
		EventHandler.toastError(activity, code, message);
		view.onLoadFailed();
	}

	public void loadConfigs() {
		api.start();
	}
	
}
