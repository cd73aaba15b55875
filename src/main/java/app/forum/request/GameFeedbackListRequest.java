/*
 * Loads one page of game feedback through FeedbackListTask and passes each stage to a
 * ListLoadCallback. onListStart is called when the request starts and onListLoaded receives the
 * ObjectList on success. A failure shows an error toast and then calls onListFailure, and
 * onListFinish closes the request. The object registers itself as the task's callback in the
 * constructor.
 */
package app.forum.request;

import android.app.Activity;

import com.ixtania.founqforum.entity.GameFeedbackSimple;
import com.ixtania.founqforum.entity.ObjectList;

import app.api2.FeedbackListTask;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.ListLoadCallback;

public class GameFeedbackListRequest implements RequestCallback<ObjectList<GameFeedbackSimple>> {

    private ListLoadCallback view;
    private Activity activity;
    private FeedbackListTask api;
    private final String TAG = GameFeedbackListRequest.class.getName();


    public GameFeedbackListRequest(Activity activity, ListLoadCallback view) {
        this.activity = activity;
        this.view = view;
        api = new FeedbackListTask(activity, this);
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
     * Every argument is sent as a string, and date is joined to "", so a null date goes out as the
     * text "null": state 1, a null date and page 2 give "1", "null", "2".
     */
    public void requestFeedbacks(int stateType, String date, int page) {
        api.start("" + stateType, "" + date, "" + page);
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(TAG, "请求开始");
        view.onListStart();
    }

    @Override
    public void onSuccess(int status_code, ObjectList<GameFeedbackSimple> gameFeedbackSimpleObjectList,
                          Object... params) {
        DebugLog.logInfo(TAG, "请求成功");
        view.onListLoaded(gameFeedbackSimpleObjectList);
    }
}
