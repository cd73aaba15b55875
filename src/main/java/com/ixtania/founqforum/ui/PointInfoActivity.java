/*
 * Shows the user's point records as a pull-to-refresh list that loads more records in pages of 15,
 * with the user's available points in a header. Every full load, including the first one and each
 * pull-down, goes through onSelected and pointLoader. Its result replaces points in showData.
 * Reaching the last row asks pagingLoader for the next page, and onListLoaded appends it. The
 * adapter's empty and loading flags are set here and in the DataView and ListLoadCallback methods,
 * and they decide both whether paging may start and what the footer shows.
 */
package com.ixtania.founqforum.ui;

import app.forum.request.PointListLoader;
import app.forum.request.PointListRequestCallback;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import callback.BlockSelectListener;
import app.view.DataView;
import app.view.ListLoadCallback;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.Point;
import com.ixtania.founqforum.entity.User;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import app.util.UserPrefs;

import java.util.ArrayList;

import forum.adapter.PointRecordAdapter;

import app.text.StringUtil;

/**
 * 积分记录
 */

public class PointInfoActivity extends BaseActivity implements DataView, ListLoadCallback<Point>, BlockSelectListener {

    private PullToRefreshListView pullRefreshList;//下拉刷新可用的ListView
    private PointRecordAdapter pointAdapter;//积分列表的适配器
    private PointListLoader pointLoader;//积分列表的加载器
    private PointListRequestCallback pagingLoader;//积分列表的加载更多加载器
    /**
     * Null until the first full load delivers a result, and paging checks for that. Page loads
     * append to this same list.
     */
    private ObjectList<Point> points;//积分列表的实体

    private TextView myPointView;//我的可用积分

    /**
     * 绑定布局控件
     *
     */
    private void bindViews(){
        pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        myPointView = (TextView) findViewById(R.id.tv_my_point);
    }

    /**
     * 设置积分列表功能
     *
     */
    private void setupList(){
        pointLoader = new PointListLoader(this,this);
        pagingLoader = new PointListRequestCallback(this,this);

        pullRefreshList.getLoadingLayoutProxy().setRefreshingLabel("加载中...");
        pullRefreshList.getLoadingLayoutProxy().setPullLabel("下拉刷新");
        pullRefreshList.getLoadingLayoutProxy().setReleaseLabel("释放更新");

        ListView listView = pullRefreshList.getRefreshableView();
        pointAdapter = new PointRecordAdapter(this);
        listView.setAdapter(pointAdapter);

        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down goes through onSelected, so it loads the same way as the first
                // load.
                onSelected();
            }
        });

        pullRefreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Paging is skipped before any list has loaded, when there are no more records,
                // while a full load has the adapter marked empty, or while a page is already
                // loading.
                if (null == points || !points.isHasMore() || pointAdapter.isMarkedEmpty() || pointAdapter.isLoading()) {
                    return;
                }
                // The loading flag is set before the request, so a second last-item event returns
                // early. onListFinish clears it.
                pointAdapter.setLoading(true);
                pointAdapter.notifyDataSetChanged();
                // The next page starts at the offset stored in the current list.
                pagingLoader.loadPointList(points.getStart(), 15);
            }
        });

        // The header shows the point total only for a stored user with a non-empty token.
        // Otherwise it keeps its layout text.
        User user = UserPrefs.loadUser(this);
        if (user != null && !StringUtil.isEmpty(user.getToken())) {
            myPointView.setText(user.getPoint() + "");
        }

        onSelected();
    }

    @Override
    public void onSelected(Object... objects) {
        // Shows the refresh header before loading the first 15 records.
        pullRefreshList.setRefreshing(true);
        pointLoader.loadPoints(15);
    }

    public void showPoints(ObjectList<Point> result) {
        this.points = result;
        pointAdapter.setPageData(result);
        pointAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadFailed() {
        // The footer text is set before the empty list is shown. The empty list has hasMore false,
        // so paging stays off until a reload succeeds.
        pointAdapter.setFooterText("加载失败！请下拉刷新重试");
        showPoints(new ObjectList<Point>(new ArrayList<Point>(), false, "0"));
    }

    @Override
    public void showData(Object... objects) {
        showPoints((ObjectList<Point>) objects[0]);
    }

    @Override
    public void onListLoaded(ObjectList<Point> result, Object... objects) {
        // points is not null here, because a page request only starts after a full load has set
        // it.
        points.addList(result);
        showPoints(points);
    }


    @Override
    public void showLoading() {
        // While a full load runs, the adapter is marked empty with the no-records footer text, and
        // the empty mark blocks paging.
        pointAdapter.setFooterText("暂无记录");
        pointAdapter.setEmpty(true);
        pointAdapter.notifyDataSetChanged();
    }

    @Override
    public void onListFailure() {

    }

    @Override
    public void onListFinish() {
        // Clearing the loading flag lets the next last-item event request another page.
        pointAdapter.setLoading(false);
        pointAdapter.notifyDataSetChanged();
    }

    @Override
    public void hideLoading() {
        // Clears the empty mark and ends the pull-to-refresh header once a full load is over.
        pointAdapter.setEmpty(false);
        pointAdapter.notifyDataSetChanged();
        pullRefreshList.onRefreshComplete();
    }

    @Override
    public void onListStart() {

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
        setContentView(R.layout.activity_point_info);
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        bindViews();
        setupList();
    }

}
