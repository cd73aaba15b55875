/*
 * Loads a page of game feedback through FeedbackListLoader and relays the request lifecycle to a
 * DataView. onStart shows loading and onFinish hides it. On success the view gets the list. On
 * failure the view is told before an error toast appears.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.FeedbackListLoader;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.DataView;

import com.ixtania.founqforum.entity.GameFeedbackSimple;
import com.ixtania.founqforum.entity.ObjectList;

public class GameFeedbackListCallback implements RequestCallback<ObjectList<GameFeedbackSimple>> {

    private FeedbackListLoader request;
    private DataView view;
    private Activity activity;
    private final String tag = GameFeedbackListCallback.class.getName();
    public GameFeedbackListCallback(Activity activity, DataView view){
        this.activity = activity;
        this.view = view;
        // The loader receives this object, so its lifecycle calls arrive in the methods below.
        request = new FeedbackListLoader(activity,this);
    }

    @Override
    public void onFinish() {
        DebugLog.logInfo(tag, "请求结束");
        view.hideLoading();
    }

    @Override
    public void onFailure(int statusCode, String error_msg) {
        DebugLog.logInfo(tag,"请求失败");
        view.onLoadFailed();
        EventHandler.toastError(activity, statusCode, error_msg);
    }

    public void loadGameFeedback(int type,int pagesize){
        // Both numbers are sent as decimal strings; for example, type 3 and pagesize 20 become "3"
        // and "20".
        request.start(""+type,""+pagesize);
    }

    @Override
    public void onSuccess(int statusCode, ObjectList<GameFeedbackSimple> result, Object... extra) {
        DebugLog.logInfo(tag, "请求成功");
        view.showData(result);
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(tag, "请求开始");
        view.showLoading();
    }

}
