/*
 * Shows the user's blacklist in a pull-to-refresh list, loaded in pages of 15. The first load and
 * every pull call onSelected, which starts the refresh indicator and asks UserInfoListLoader for
 * the first page. That page arrives in showData and replaces whatever was shown. When the last row
 * becomes visible, UserSearchLoader fetches the next page from blacklist.getStart(), and
 * onListLoaded appends it to the same ObjectList. The adapter's loading flag keeps load-more from
 * firing again until onListFinish clears it.
 */
package com.ixtania.founqforum.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import app.forum.request.UserInfoListLoader;
import app.forum.request.UserSearchLoader;
import callback.BlockSelectListener;
import app.view.DataView;
import app.view.ListLoadCallback;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.UserInfoSimple;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import forum.adapter.FriendListAdapter;

import java.util.ArrayList;

public class BlacklistActivity extends BaseActivity implements DataView,ListLoadCallback<UserInfoSimple>,BlockSelectListener{
    private PullToRefreshListView refreshListView;
    private FriendListAdapter adapter;

    private UserInfoListLoader presenter; /** 黑名单列表的数据加载*/
    private UserSearchLoader loadMorePresenter;/** 底部加载更多数据的操作*/

    /** 黑名单数据*/
    private ObjectList<UserInfoSimple> blacklist;

    private void initViews() {
        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
    }

    /** 初始化Listview数据*/
    private void initListView(){


        this.presenter = new UserInfoListLoader(this);
        this.loadMorePresenter = new UserSearchLoader(this);
        refreshListView.getLoadingLayoutProxy().setRefreshingLabel("加载中...");
        refreshListView.getLoadingLayoutProxy().setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        refreshListView.getLoadingLayoutProxy().setReleaseLabel("释放更新");// 下来达到一定距离时，显示的提示
        ListView listView = refreshListView.getRefreshableView();

        /** 初始化Listview的数据,Footer*/
        this.adapter = new FriendListAdapter(this);
        this.adapter.setFooterText("还没有拉黑任何人");
        listView.setAdapter(adapter);

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                onSelected();
            }
        });

        /** 需要加载更多的操作*/
        refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                   // Load-more runs only when more pages exist, the list is not marked empty, and
                   // no earlier load-more is still pending.
                   if (blacklist != null && blacklist.isHasMore()
                        && !adapter.isMarkedEmpty() && !adapter.isLoading()) {
                       // The flag is set before the request so that repeated last-item events are
                       // ignored while the end of the list stays on screen.
                       adapter.setLoading(true);
                       adapter.notifyDataSetChanged();
                       loadMorePresenter.searchUsers(blacklist.getStart(),15);
                }
            }
        });
        this.onSelected();
    }
    public void showBlacklist(ObjectList<UserInfoSimple> blacklist) {
        this.blacklist = blacklist;
        this.adapter.setPageData(blacklist);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadFailed() {
        // Error
        this.adapter.setFooterText("加载失败！请下拉刷新重试");
        // On failure the list becomes an empty page that reports no more pages, so the failure
        // footer shows and load-more stays off until a pull refresh succeeds.
        showBlacklist(new ObjectList<UserInfoSimple>(new ArrayList<UserInfoSimple>(), false, "0"));
    }

    @Override
    public void showData(Object... objs) {
        // The first value is a whole first page; it replaces the earlier list rather than being
        // added to it.
        ObjectList<UserInfoSimple> infoSimpleObjectList = (ObjectList<UserInfoSimple>) objs[0];
        showBlacklist(infoSimpleObjectList);
    }

    @Override
    public void onListFinish() {
        adapter.setLoading(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void hideLoading() {
        // Every finished load clears the empty state; showLoading is what sets it.
        adapter.setEmpty(false);
        adapter.notifyDataSetChanged();
        // Stops the refresh indicator that onSelected started.
        refreshListView.onRefreshComplete();
    }

    @Override
    public void onSelected(Object... param) {
        refreshListView.setRefreshing(true);
        // Uses the same page size of 15 as the load-more request.
        this.presenter.loadUserInfos(15);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtn_return:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blacklist);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        initViews();
        initListView();
    }

    @Override
    public void onListLoaded(ObjectList<UserInfoSimple> list, Object... objs) {
        // Appends to the current list; blacklist is non-null here because load-more only starts
        // once a first page exists.
        this.blacklist.addList(list);
        showBlacklist(blacklist);
    }

    @Override
    public void showLoading() {
        // Restores the nobody-blocked footer text, which onLoadFailed may have replaced with the
        // failure text.
        adapter.setFooterText("还没有拉黑任何人");
        this.adapter.setEmpty(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onListStart() {

    }

    @Override
    public void onListFailure() {

    }
}
