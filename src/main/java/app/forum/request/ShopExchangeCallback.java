/*
 * Loads one page of ShopExchange entries for a shop through a FetchGuildShopTask and shows them in
 * a DataView, with no progress dialog. The constructor gives the task this object as its callback.
 * onStart and onFinish switch the view's loading state on and off. onFailure marks the view failed
 * and shows an error toast, and onSuccess forwards the list with the first extra value from the
 * task.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.FetchGuildShopTask;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.DataView;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.ShopExchange;

public class ShopExchangeCallback implements RequestCallback<ObjectList<ShopExchange>> {

    private final String tag = ShopExchangeCallback.class.getName();

    private Activity activity;

    private DataView view;

    private FetchGuildShopTask request;

    public ShopExchangeCallback(Activity activity, DataView view) {
        super();
        this.activity = activity;
        this.view = view;
        this.request = new FetchGuildShopTask(activity, this);
    }

    @Override
    public void onFinish() {
        DebugLog.logInfo(tag, "请求结束");
        this.view.hideLoading();
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(tag, "请求开始");
        this.view.showLoading();
    }

    @Override
    public void onFailure(int status, String message) {
        DebugLog.logInfo(tag, "请求失败");
        this.view.onLoadFailed();
        EventHandler.toastError(activity, status, message);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(int status, ObjectList<ShopExchange> data, Object... otherData) {
        DebugLog.logInfo(tag, "请求成功");
        // Requires otherData to hold at least one element; an empty array throws
        // ArrayIndexOutOfBoundsException.
        this.view.showData(data, otherData[0]);
    }

    public void loadShopExchange(int shopId, int page) {
        // The arguments go as decimal strings, shop id first and then page, so (4, 1) sends "4",
        // "1".
        this.request.start(shopId + "", page + "");
    }
}
