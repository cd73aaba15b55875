/*
 * Loads one page of system notices through SysNoticeTask and drives a DataView. It calls
 * showLoading on start and showData with the notice list on success. A failure calls onLoadFailed
 * and shows an error toast, and hideLoading runs at the end.
 */
package app.forum.request;

import android.app.Activity;

import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.SysNotice;

import app.api2.SysNoticeTask;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.DataView;

public class SysNoticeListRequest implements RequestCallback<ObjectList<SysNotice>> {
    private Activity activity;
    private SysNoticeTask api;
    private DataView view;
    private final String TAG = SysNoticeListRequest.class.getName();

    public SysNoticeListRequest(Activity activity, DataView view) {
        this.activity = activity;
        this.view = view;
        api = new SysNoticeTask(activity, this);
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

    public void loadSysNotices(int page) {
        // The page is sent as its decimal string, so page 1 becomes "1".
        api.start("" + page);
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(TAG, "请求开始");
        view.showLoading();
    }

    @Override
    public void onSuccess(int status_code, ObjectList<SysNotice> sysNotices, Object... params) {
        DebugLog.logInfo(TAG, "请求成功");
        // Only the notice list is passed to the view, and any extra params from the task are
        // ignored.
        view.showData(sysNotices);
    }
}
