/*
 * Shows the signed-in user's threads as a pull-to-refresh list that loads more threads in pages of
 * 15. A full load, either the first one or a pull-down, goes through threadLoader. Its result
 * reaches showData, which replaces the threads list. Reaching the last row asks moreThreadsLoader
 * for the next page from threads.getStart(), and onListLoaded appends that page. The adapter's
 * empty and loading flags are set and cleared by the DataView and ListLoadCallback methods, and
 * they decide whether a page request may start. onCreate must bind the views before setupList,
 * because setupList uses pullRefreshList.
 */
package com.ixtania.founqforum.ui;

import app.forum.request.ThreadListCallback;
import app.forum.request.ThreadSearchRequest;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import callback.BlockSelectListener;
import app.view.DataView;
import app.view.ListLoadCallback;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.ThreadFull;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import forum.adapter.ThreadListAdapter;

/**
 * 我的帖子
 */

public class MyPostsActivity extends BaseActivity implements DataView, ListLoadCallback<ThreadFull>, BlockSelectListener {

    private PullToRefreshListView pullRefreshList;//下拉刷新的ListView
    private ThreadListAdapter threadAdapter;//主帖列表的适配器
    private ThreadSearchRequest threadLoader;//主帖列表的加载器（下拉刷新）
    private ThreadListCallback moreThreadsLoader;//主帖列表的加载器（加载更多）
    /**
     * Null until the first result arrives, and paging checks for that. A full load replaces this
     * list and a page load appends to it.
     */
    private ObjectList<ThreadFull> threads;//主帖列表的实体

    /**
     * 绑定布局控件
     */
    private void bindViews() {
        pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
    }

    /**
     * 设置列表下拉刷新功能
     */
    private void setupList() {
        // Both loaders get this activity for both constructor arguments, and the activity
        // implements DataView and ListLoadCallback.
        threadLoader = new ThreadSearchRequest(this, this);
        moreThreadsLoader = new ThreadListCallback(this, this);

        pullRefreshList.getLoadingLayoutProxy().setRefreshingLabel("加载中...");
        pullRefreshList.getLoadingLayoutProxy().setPullLabel("下拉刷新");
        pullRefreshList.getLoadingLayoutProxy().setReleaseLabel("释放更新");

        ListView listView = pullRefreshList.getRefreshableView();
        threadAdapter = new ThreadListAdapter(this, listView);
        listView.setAdapter(threadAdapter);

        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down already puts the list in its refreshing state, so this calls
                // searchThreads directly with the same arguments as onSelected.
                threadLoader.searchThreads(0, 15, true);
            }
        });

        pullRefreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // A page request is skipped when no list has loaded yet, when the server reported
                // no more threads, while a full load has the adapter marked empty, or while
                // another page is already loading. This stops repeated last-item events from
                // sending duplicate requests.
                if (null == threads || !threads.isHasMore() || threadAdapter.isMarkedEmpty() || threadAdapter.isLoading()) {
                    return;
                }
                // The next page starts at the offset stored in the current list, with the same
                // page size of 15.
                moreThreadsLoader.loadThreads(0, threads.getStart(), 15, true);
            }
        });

        // Starts the first load as soon as the list is ready.
        onSelected();
    }

    @Override
    public void onSelected(Object... params) {
        pullRefreshList.setRefreshing(true);
        threadLoader.searchThreads(0, 15, true);
    }

    public void showThreads(ObjectList<ThreadFull> result) {
        this.threads = result;
        threadAdapter.setPageData(result);
        threadAdapter.notifyDataSetChanged();
    }

    @Override
    public void showData(Object... objects) {
        showThreads((ObjectList<ThreadFull>) objects[0]);
        threadAdapter.onDataLoaded();
    }

    @Override
    public void onListLoaded(ObjectList<ThreadFull> result, Object... objects) {
        // threads is not null here, because a page request only starts after a full load has set
        // it.
        threads.addList(result);
        showThreads(threads);
        threadAdapter.onNoMoreData();
    }

    @Override
    public void showLoading() {
        threadAdapter.markEmpty();
    }

    @Override
    public void onLoadFailed() {
        // Uses an empty list with hasMore false and start "0", so onLastItemVisible returns early
        // until a later reload succeeds.
        showThreads(new ObjectList<ThreadFull>(new ArrayList<ThreadFull>(), false, "0"));
        threadAdapter.onLoadMoreFailed();
    }

    @Override
    public void hideLoading() {
        pullRefreshList.onRefreshComplete();
        // Clearing the empty mark lets paging start again once the full load is over.
        threadAdapter.clearEmpty();
    }

    @Override
    public void onListFailure() {
        threadAdapter.onRefreshFailed();
    }

    @Override
    public void onListFinish() {
        threadAdapter.stopLoading();
    }

    @Override
    public void onListStart() {
        threadAdapter.startLoading();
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
        setContentView(R.layout.activity_my_posts);
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        bindViews();
        setupList();
    }

}
