/*
 * Shows a list of tiro tasks that is loaded once when the screen opens. setupList attaches a
 * TaskAdapter and calls missionLoader.reload(). The result comes back through showData, which
 * passes the first argument to the adapter as the whole task list. The other callback methods have
 * empty bodies, so loading, failure and paging events change nothing on screen.
 */
package com.ixtania.founqforum.ui;

import app.forum.request.TiroTaskListCallback;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import callback.BlockSelectListener;
import app.view.DataView;
import app.view.ListLoadCallback;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.TiroTask;

import java.util.List;

import forum.adapter.TaskAdapter;

public class NewbieMissionActivity extends BaseActivity implements DataView,ListLoadCallback<TiroTask>, BlockSelectListener {

    private ListView missionList;
    private TaskAdapter missionAdapter;
    private TiroTaskListCallback missionLoader;

    /**
     * 绑定布局控件
     *
     * */
    private void bindViews(){
        missionList = (ListView) findViewById(R.id.lv_mission_list);
    }

    /**
     * 设置新手任务列表
     *
     * */
    private void setupList(){
        missionLoader = new TiroTaskListCallback(this,this);
        missionAdapter = new TaskAdapter(this);
        // The adapter is attached before reload is called, so a result that reaches showData finds
        // missionAdapter already set.
        missionList.setAdapter(missionAdapter);

        missionLoader.reload();
    }

    @Override
    public void showData(Object... params) {
        // The first argument must be a List of TiroTask, or this cast throws ClassCastException.
        showMissions((List<TiroTask>) params[0]);
    }

    public void showMissions(List<TiroTask> result) {
        // Replaces the adapter's tasks with this list and redraws the rows.
        missionAdapter.setTasks(result);
        missionAdapter.notifyDataSetChanged();
    }

    @Override
    public void onListLoaded(ObjectList<TiroTask> result, Object... params) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void onLoadFailed() {

    }

    @Override
    public void onListFailure() {

    }

    @Override
    public void onListFinish() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onListStart() {

    }

    @Override
    public void onSelected(Object... params) {

    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_return:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newbie_mission);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        bindViews();
        setupList();
    }

}
