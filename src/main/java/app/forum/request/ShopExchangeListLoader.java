/*
 * Loads a page of ShopExchange items, filtered by keyword and category id, through
 * ShopExchangeListRequest. It reports to a ListLoadCallback through its start, loaded, failure and
 * finish hooks, and a failure shows an error toast before onListFailure.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.ShopExchangeListRequest;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.ListLoadCallback;

import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.ShopExchange;

public class ShopExchangeListLoader implements RequestCallback<ObjectList<ShopExchange>> {
	private final String 	tag = ShopExchangeListLoader.class.getName();
	private Activity 		activity;
	private ListLoadCallback view;
	private ShopExchangeListRequest api;
	
	public ShopExchangeListLoader(Activity activity, ListLoadCallback view) {
		this.activity = activity;
		this.view = view;
		api = new ShopExchangeListRequest(activity, this);
	}

	@Override
	public void onFinish() {
		DebugLog.logInfo(tag, "请求结束");
		view.onListFinish();
	}

	@Override
	public void onStart() {
		DebugLog.logInfo(tag, "请求开始");
		view.onListStart();
	}

	@Override
	public void onSuccess(int code, ObjectList<ShopExchange> data, Object...args) {
		DebugLog.logInfo(tag, "请求成功");
		view.onListLoaded(data);
	}

	@Override
	public void onFailure(int code, String message) {
		DebugLog.logInfo(tag, "请求失败");
		EventHandler.toastError(activity, code, message);
		view.onListFailure();
	}
	
	public void loadShopExchanges(int page, String keyword, int cateId) {
		// String concatenation turns a null keyword into the text "null", e.g. (1, null, 5) is
		// sent as "1", "null", "5".
		api.start(""+page, ""+keyword, ""+cateId);
	}
	
}
