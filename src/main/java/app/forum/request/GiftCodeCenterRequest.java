/*
 * Loads gift code center data through the api2 task of the same simple name and drives a DataView.
 * It calls showLoading on start and showData on success. A failure calls onLoadFailed and shows an
 * error toast, and hideLoading runs at the end.
 */
package app.forum.request;

import android.app.Activity;

import com.ixtania.founqforum.entity.GiftCodeCenterGift;

import java.util.ArrayList;

import app.util.DebugLog;
import app.util.EventHandler;
import app.view.DataView;

public class GiftCodeCenterRequest implements RequestCallback<ArrayList<GiftCodeCenterGift>> {

    private final String TAG = GiftCodeCenterRequest.class.getName();

    private Activity activity;
    /**
     * Written fully qualified because this class already takes the simple name
     * GiftCodeCenterRequest.
     */
    private app.api2.GiftCodeCenterRequest api;
    private DataView view;


    public GiftCodeCenterRequest(Activity activity, DataView view) {
        this.activity = activity;
        this.view = view;
        api = new app.api2.GiftCodeCenterRequest(activity, this);
    }

    @Override
    public void onFinish() {
        DebugLog.logInfo(TAG, "请求结束");
        view.hideLoading();
    }

    @Override
    public void onFailure(int status_code, String status_msg) {
        DebugLog.logInfo(TAG, "请求失败");
        view.onLoadFailed();
        EventHandler.toastError(activity, status_code, status_msg);
    }

    /**
     * Starts the task with no arguments, unlike loadGiftCenterPage, which passes the page number
     * as a string.
     */
    public void loadGiftCenter() {
        api.start();
    }

    public void loadGiftCenterPage(int page) {
        api.start("" + page);
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(TAG, "请求开始");
        view.showLoading();
    }

    @Override
    public void onSuccess(int status_code, ArrayList<GiftCodeCenterGift> giftCodeCenterGifts,
                          Object... params) {
        DebugLog.logInfo(TAG, "请求成功");
        // Needs at least one extra param, which goes to the view as it is; an empty params array
        // throws here.
        view.showData(giftCodeCenterGifts, params[0]);
    }

}
