/*
 * Loads a forum block through ForumBlockRequest and forwards the lifecycle to a DataView. Loading
 * is shown on start and hidden on finish. The MainForum result goes to showData. On failure an
 * error toast appears before onLoadFailed.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.ForumBlockRequest;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.DataView;

import com.ixtania.founqforum.entity.BrowseConfig;
import com.ixtania.founqforum.entity.MainForum;

public class MainForumCallback implements RequestCallback<MainForum> {

    private ForumBlockRequest request;
    private DataView view;
    private Activity activity;
    private final String tag = MainForumCallback.class.getName();
    public MainForumCallback(Activity activity, DataView view){
        this.activity = activity;
        this.view = view;
        request = new ForumBlockRequest(activity, this);
    }

    @Override
    public void onFinish() {
        DebugLog.logInfo(tag, "请求结束");
        view.hideLoading();
    }

    @Override
    public void onFailure(int statusCode, String error_msg) {
        DebugLog.logInfo(tag,"请求失败");
        EventHandler.toastError(activity, statusCode, error_msg);
        view.onLoadFailed();
    }

    public void loadMainForum(int fid, int tid, BrowseConfig config, int count){
        // All five values are sent as strings in the order fid, tid, mode, sort, count; for
        // example, fid 7, tid 0, mode 1, sort 2, count 20 give "7","0","1","2","20". config must
        // not be null, since its mode and sort are read.
        request.start(""+fid ,""+tid, ""+config.getMode(),""+config.getSort(),""+count);
    }

    @Override
    public void onSuccess(int statusCode, MainForum result, Object... extra) {
        DebugLog.logInfo(tag, "请求成功");
        view.showData(result);
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(tag, "请求开始");
        view.showLoading();
    }
}
