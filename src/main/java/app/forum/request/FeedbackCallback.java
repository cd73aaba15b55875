/*
 * Loads one feedback record by id through a FeedbackDetailTask and reports each stage of that
 * request to a DataView, with no progress dialog. loadFeedback starts the task with this object as
 * its callback. onStart and onFinish switch the view's loading state on and off, onSuccess passes
 * the FeedbackInfo on unchanged, and onFailure both marks the view failed and shows an error
 * toast.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.FeedbackDetailTask;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.DataView;
import com.ixtania.founqforum.entity.FeedbackInfo;

public class FeedbackCallback implements RequestCallback<FeedbackInfo> {

    private final String tag = FeedbackCallback.class.getName();

    private Activity activity;

    private DataView view;

    private FeedbackDetailTask request;

    public FeedbackCallback(Activity activity, DataView view) {
        this.activity = activity;
        this.view = view;
        this.request = new FeedbackDetailTask(activity, this);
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
     * 加载基本数据
     */
    public void loadFeedback(int feedbackId) {
        // The id is passed as a decimal string, so 15 becomes "15".
        this.request.start(feedbackId + "");
    }

    @Override
    public void onSuccess(int status, FeedbackInfo data, Object... otherData) {
        DebugLog.logInfo(tag, "请求成功");
        this.view.showData(data);
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(tag, "请求开始");
        this.view.showLoading();
    }
}
