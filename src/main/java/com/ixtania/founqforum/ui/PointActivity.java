/*
 * Shows the user's points, their progress toward the next level and their counts for five daily
 * tasks. loadLevelInfo starts a UserLoader, whose result arrives through showData and goes on to
 * updateUserInfo. That method takes the point figure from the user stored in UserPrefs. It reads a
 * LevelInfo at index 1 and a daily task list at index 2 of the result. The rows in onClick open
 * the point rules web page or the point record list.
 */
package com.ixtania.founqforum.ui;

import app.forum.request.UserLoader;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.DailyTask;
import com.ixtania.founqforum.entity.LevelInfo;
import com.ixtania.founqforum.entity.User;

import java.util.ArrayList;

import app.api.AppInfo;
import app.api.H5Urls;
import app.util.UserPrefs;

import app.view.DataView;

import app.text.StringUtil;

/**
 * 我的积分
 */

public class PointActivity extends BaseActivity implements DataView {

    private TextView pointView;//用户积分
    private TextView accPointView;//积分进度
    private ImageView currentLevelIcon;//当前等级图标
    private ImageView nextLevelIcon;//下一等级图标
    private ProgressBar progressBar;//进度条控件
    /**
     * Holds the daily task list from the latest result.
     */
    private ArrayList<DailyTask> dailyTasks;//每日任务

    //日常任务
    private TextView mineCount1View, mineCount2View, mineCount3View, mineCount4View, mineCount5View;//日常任务

    /**
     * 绑定布局控件
     *
     */
    private void bindViews(){
        LinearLayout pointInfoButton = (LinearLayout) findViewById(R.id.ll_point_info);

        pointView = (TextView) findViewById(R.id.tv_user_point);
        accPointView = (TextView) findViewById(R.id.tv_user_acc_point);

        currentLevelIcon = (ImageView) findViewById(R.id.iv_current_level);
        nextLevelIcon = (ImageView) findViewById(R.id.iv_next_level);
        progressBar = (ProgressBar) findViewById(R.id.pb_point_progress);

        //任务
        mineCount1View = (TextView) findViewById(R.id.tv_user_point_mine_count_1);
        mineCount2View = (TextView) findViewById(R.id.tv_user_point_mine_count_2);
        mineCount3View = (TextView) findViewById(R.id.tv_user_point_mine_count_3);
        mineCount4View = (TextView) findViewById(R.id.tv_user_point_mine_count_4);
        mineCount5View = (TextView) findViewById(R.id.tv_user_point_mine_count_5);
    }

    /**
     * 加载等级信息
     *
     */
    private void loadLevelInfo(){
        UserLoader userLoader = new UserLoader(this, this);
        // The result arrives in showData, which passes the whole argument array to
        // updateUserInfo.
        userLoader.loadUser();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void showData(Object... objects) {
        updateUserInfo(objects);
    }

    @Override
    public void onLoadFailed() {

    }

    @Override
    public void hideLoading() {

    }

    public void updateUserInfo(Object... objects) {
        // Nothing is filled in unless a stored user with a non-empty token exists.
        User user = UserPrefs.loadUser(this);
        if (user != null && !StringUtil.isEmpty(user.getToken())) {
            // Index 1 is expected to hold a LevelInfo or null, and index 2 an ArrayList of
            // DailyTask or null. Index 0 is not read.
            LevelInfo info = (LevelInfo) objects[1];
            dailyTasks = (ArrayList<DailyTask>) objects[2];
            pointView.setText(user.getPoint() + "");
            // Without level data, the progress text is just the point total, and the level icons
            // and progress bar are left unchanged.
            if (info == null) {
                accPointView.setText(user.getPoint() + "");
            } else {
                // Shows accumulated points over the threshold for the next level, for example
                // "120/200".
                accPointView.setText(info.getAcc_point() + "/" + info.getNext_point());
                currentLevelIcon.setImageResource(AppInfo.getLevelIcon(info.getCurrent_level()));
                nextLevelIcon.setImageResource(AppInfo.getLevelIcon(info.getNext_level()));
                // The bar's range comes from progress_length and its filled part from
                // progress_start, both taken from the level info.
                progressBar.setMax(info.getProgress_length());
                progressBar.setProgress(info.getProgress_start());
            }
            // Each of the five views shows one task as done over required, for example "2/5". A
            // non-empty list is expected to hold at least five entries, read in the order of the
            // views.
            if (dailyTasks != null && dailyTasks.size() > 0) {
                mineCount1View.setText(dailyTasks.get(0).getMine_num() + "/" + dailyTasks.get(0).getNum());
                mineCount2View.setText(dailyTasks.get(1).getMine_num() + "/" + dailyTasks.get(1).getNum());
                mineCount3View.setText(dailyTasks.get(2).getMine_num() + "/" + dailyTasks.get(2).getNum());
                mineCount4View.setText(dailyTasks.get(3).getMine_num() + "/" + dailyTasks.get(3).getNum());
                mineCount5View.setText(dailyTasks.get(4).getMine_num() + "/" + dailyTasks.get(4).getNum());
            }
        }
    }

    public void onClick(View v) {
        Intent i = new Intent();
        switch (v.getId()) {
            case R.id.ll_point_about:
                i.setClass(this,WebHelpActivity.class);
                i.putExtra("web_title","积分说明");
                // The help page gets its title and its point-rules URL from H5Urls as extras.
                i.putExtra("web_url", new H5Urls(this).pointRuleUrl());
                startActivity(i);
                break;
            case R.id.ll_point_log:
                i.setClass(this, PointInfoActivity.class);
                startActivity(i);
                break;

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
        setContentView(R.layout.activity_point);
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        bindViews();
        loadLevelInfo();
    }

}
