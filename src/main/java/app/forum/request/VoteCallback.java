/*
 * Posts vote answers to the URL from ApiUrls.forumVotePublishUrl through EventListTask. submitVote
 * builds two parameters, vote_topic_id and answer. For vote type 1 the answer is the first entry
 * alone; otherwise it is the whole list as JSON. onStart shows a progress dialog and loading, and
 * onFinish cancels the dialog and hides loading. On success the view gets showData; on failure an
 * error toast comes before onLoadFailed.
 */
package app.forum.request;

import android.app.Activity;
import android.app.ProgressDialog;

import com.alibaba.fastjson.JSON;

import app.api.ApiUrls;
import app.api2.EventListTask;
import app.util.DebugLog;
import app.util.EventHandler;
import app.util.UiUtils;
import app.view.DataView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implemented raw, so the result arrives as Object and is not read.
 */
public class VoteCallback implements RequestCallback {

    private EventListTask request;
    private DataView view;
    private Activity activity;
    /**
     * Created in onStart. onFinish and onSuccess both cancel it, so they depend on onStart having
     * run.
     */
    private ProgressDialog progressDialog;
    private final String tag = VoteCallback.class.getName();

    public VoteCallback(Activity activity, DataView view){
        this.activity = activity;
        this.view = view;
        request = new EventListTask(activity,this);
    }


    @Override
    public void onFinish() {
        progressDialog.cancel();
        DebugLog.logInfo(tag, "请求结束");
        view.hideLoading();
    }

    @Override
    public void onSuccess(int statusCode, Object result, Object... extra) {
        DebugLog.logInfo(tag, "请求成功");
        progressDialog.cancel();
        view.showData();
    }

    @Override
    public void onFailure(int statusCode, String error_msg) {
        DebugLog.logInfo(tag,"请求失败");
        EventHandler.toastError(activity, statusCode, error_msg);
        view.onLoadFailed();
    }

    public void submitVote(int vote_topic_id,ArrayList<String> answers,int vote_type){
        // The list is serialized even when vote type 1 later ignores the result.
        String anserString = JSON.toJSONString(answers);
        HashMap<String,String> parameters = new HashMap<>();
        parameters.put("vote_topic_id",vote_topic_id+"");
        // For example, answers ["3","5"] send answer=3 under type 1 and the JSON text ["3","5"]
        // under any other type. Type 1 needs at least one answer, since get(0) throws on an empty
        // list.
        if(vote_type == 1)
            parameters.put("answer",answers.get(0));
        else parameters.put("answer",anserString+"");
        ApiUrls urls = new ApiUrls(activity);
        // The URL is built on each call from a new ApiUrls for this activity.
        String url = urls.forumVotePublishUrl();
        request.requestPost(url,parameters, true);
    }

    @Override
    public void onStart() {
        progressDialog = UiUtils.showProgressDialog(activity,"正在请求","请稍后...");
        DebugLog.logInfo(tag, "请求开始");
        view.showLoading();
    }
}
