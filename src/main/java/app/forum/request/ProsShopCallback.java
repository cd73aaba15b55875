/*
 * Loads shop items through a GuildInfoRequest and passes them to a DataView together with one
 * extra value from the task. The task is given this object as its callback. loadProsShops starts
 * it with a gender argument, and reloadProsShops starts it with none. onStart and onFinish toggle
 * the view's loading state, and onFailure marks the view failed and shows an error toast.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.GuildInfoRequest;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.DataView;
import com.ixtania.founqforum.entity.ProsShop;

import java.util.ArrayList;

public class ProsShopCallback implements RequestCallback<ArrayList<ProsShop>> {

    private final String tag = ProsShopCallback.class.getName();

    private Activity activity;

    private DataView view;

    private GuildInfoRequest request;

    public ProsShopCallback(Activity activity, DataView view) {
        super();
        this.activity = activity;
        this.view = view;
        this.request = new GuildInfoRequest(activity, this);
    }

    @Override
    public void onFinish() {
        DebugLog.logInfo(tag, "请求结束");
        this.view.hideLoading();
    }

    @Override
    public void onFailure(int status, String message) {
        DebugLog.logInfo(tag, "请求失败");
        this.view.onLoadFailed();
        EventHandler.toastError(activity, status, message);
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(tag, "请求开始");
        this.view.showLoading();
    }

    public void reloadProsShops() {
        // Starts the same request with no arguments, unlike loadProsShops.
        this.request.start();
    }

    /**
     * 加载繁荣商店
     */
    public void loadProsShops(int gender) {
        // gender is sent as a decimal string, so 1 becomes "1".
        this.request.start(gender + "");
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(int status, ArrayList<ProsShop> data, Object... otherData) {
        DebugLog.logInfo(tag, "请求成功");
        // Needs at least one entry in otherData; an empty array throws
        // ArrayIndexOutOfBoundsException before the view is updated.
        this.view.showData(data, otherData[0]);
    }

}
