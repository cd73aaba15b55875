/*
 * Loads one page of gift codes through GiftCodeListTask and reports to a ListLoadCallback.
 * onListStart runs first, then onListLoaded with the ObjectList, or onListFailure after an error
 * toast, and finally onListFinish. The object registers itself as the task's callback when it is
 * constructed.
 */
package app.forum.request;

import android.app.Activity;

import com.ixtania.founqforum.entity.GiftCodeSimple;
import com.ixtania.founqforum.entity.ObjectList;

import app.api2.GiftCodeListTask;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.ListLoadCallback;

public class GiftCodeListRequest implements RequestCallback<ObjectList<GiftCodeSimple>> {
    private final String TAG = GiftCodeListRequest.class.getName();
    private Activity activity;
    /**
     * Every callback calls into this view, so it must be non-null.
     */
    private ListLoadCallback view;
    private GiftCodeListTask api;

    public GiftCodeListRequest(Activity activity, ListLoadCallback view) {
        this.activity = activity;
        this.view = view;
        api = new GiftCodeListTask(activity, this);
    }

    @Override
    public void onFinish() {
        DebugLog.logInfo(TAG, "请求结束");
        view.onListFinish();
    }

    @Override
    public void onFailure(int status_code, String status_msg) {
        DebugLog.logInfo(TAG, "请求失败");
        EventHandler.toastError(activity, status_code, status_msg);
        view.onListFailure();
    }

    /**
     * Date and page are both sent as strings, and a null date becomes the text "null", so (null,
     * 3) is sent as "null", "3".
     */
    public void requestGiftCodes(String date, int page) {
        api.start("" + date, "" + page);
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(TAG, "请求开始");
        view.onListStart();
    }

    @Override
    public void onSuccess(int status_code, ObjectList<GiftCodeSimple> giftCodeSimpleObjectList,
                          Object... params) {
        DebugLog.logInfo(TAG, "请求成功");
        view.onListLoaded(giftCodeSimpleObjectList);
    }
}
