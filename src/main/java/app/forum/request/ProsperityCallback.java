/*
 * Loads one page of Prosperity entries for a gender through a GuildProsperityTask and shows it in
 * a DataView. The task is given this object as its callback. onStart and onFinish switch the
 * view's loading state on and off, and onFailure marks it failed and shows an error toast.
 * onSuccess forwards the ObjectList together with the first extra value the task supplies.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.GuildProsperityTask;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.DataView;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.Prosperity;

public class ProsperityCallback implements RequestCallback<ObjectList<Prosperity>> {

    private final String tag = ProsperityCallback.class.getName();

    private Activity activity;

    private DataView view;

    private GuildProsperityTask request;

    public ProsperityCallback(Activity activity, DataView view) {
        super();
        this.activity = activity;
        this.view = view;
        this.request = new GuildProsperityTask(
                activity, this);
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

    /**
     * 加载繁荣信息
     * @param gender 性别
     * @param page 页码
     */
    public void loadProsperity(int gender, int page) {
        // Both ints go as decimal strings in the order gender then page, so (2, 3) sends "2", "3".
        this.request.start(gender + "", page + "");
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(int status, ObjectList<Prosperity> data, Object... otherData) {
        DebugLog.logInfo(tag, "请求成功");
        // otherData[0] must be present; an empty otherData throws ArrayIndexOutOfBoundsException.
        this.view.showData(data, otherData[0]);
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(tag, "请求开始");
        this.view.showLoading();
    }
}
