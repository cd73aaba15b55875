/*
 * Lists the threads one user has posted; the user's id comes from the uid intent extra, and the
 * threads are shown in a pull-to-refresh list. A pull, or the onSelected call at startup, asks
 * ThreadSearchRequest for the first 15 threads. Scrolling to the last row asks ThreadListCallback
 * for the next 15, starting at the current list's start offset. Both requesters report back
 * through this activity, and every result passes through setThreads, which keeps the threads field
 * and the adapter on the same ObjectList.
 */
package com.ixtania.founqforum.ui;

import app.forum.request.ThreadListCallback;
import app.forum.request.ThreadSearchRequest;
import callback.BlockSelectListener;
import app.view.DataView;
import app.view.ListLoadCallback;
import forum.adapter.ThreadListAdapter3;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.ThreadFull;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 描述: TA的帖子 Activity.
 **/
public class TaPostsActivity extends BaseActivity implements DataView,
        ListLoadCallback<ThreadFull>, BlockSelectListener {
    private ThreadSearchRequest postPresenter;
    private ThreadListCallback morePostPresenter;
    private ThreadListAdapter3 threadAdapter;
    private TextView titleView;
    private PullToRefreshListView refreshListView;

    /**
     * The list being shown. It is null until the first page or a failure arrives, and load-more
     * stays off until then.
     */
    private ObjectList<ThreadFull> threads;
    private int uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_posts);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        initViews();
        initList();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
    }

    private void initList() {
        postPresenter = new ThreadSearchRequest(this, this);
        morePostPresenter = new ThreadListCallback(this, this);

        titleView.setText("TA的帖子");

        refreshListView.getLoadingLayoutProxy().setRefreshingLabel("加载中...");
        refreshListView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
        refreshListView.getLoadingLayoutProxy().setReleaseLabel("释放更新");
        ListView refreshableView = refreshListView.getRefreshableView();
        threadAdapter = new ThreadListAdapter3(this, refreshableView);
        refreshableView.setAdapter(threadAdapter);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                postPresenter.searchThreads(uid, 15, false);
            }
        });

        refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Each guard blocks a request: no first page yet, no further pages, the adapter in
                // its empty state, or a page already loading. Only when all of them pass is the
                // next page requested, from threads.getStart() with a page size of 15.
                if (threads == null) return;
                if (!threads.isHasMore()) return;
                if (threadAdapter.isMarkedEmpty()) return;
                if (threadAdapter.isLoading()) return;
                morePostPresenter.loadThreads(uid, threads.getStart(),
                        15, false);
            }
        });

        // uid is read after the listeners are set but before onSelected(); the listeners read the
        // field only when they fire, so onSelected() must stay last.
        Intent intent = getIntent();
        uid = intent.getIntExtra("uid", 0);

        onSelected();
    }

    @Override
    public void showLoading() {
        // Marks the adapter empty while the first page loads; hideLoading clears the mark and ends
        // the pull indicator.
        threadAdapter.markEmpty();
    }

    @Override
    public void onLoadFailed() {
        // On failure the list is replaced by an empty ObjectList, so rows from an earlier load
        // disappear and threads stays non-null.
        setThreads(new ObjectList<ThreadFull>(new ArrayList<ThreadFull>(), false, "0"));
        threadAdapter.onLoadMoreFailed();
    }

    public void setThreads(ObjectList<ThreadFull> threads) {
        this.threads = threads;
        threadAdapter.setThreads(threads);
        threadAdapter.notifyDataSetChanged();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void showData(Object... params) {
        // params[0] must be an ObjectList of ThreadFull; the cast is unchecked.
        setThreads((ObjectList<ThreadFull>) params[0]);
        threadAdapter.onDataLoaded();
    }

    @Override
    public void onListStart() {
        threadAdapter.startLoading();
    }

    @Override
    public void onListFinish() {
        threadAdapter.stopLoading();
    }

    @Override
    public void hideLoading() {
        refreshListView.onRefreshComplete();
        threadAdapter.clearEmpty();
    }

    @Override
    public void onListLoaded(ObjectList<ThreadFull> objectList, Object... params) {
        // threads is non-null here because load-more starts only after the null guard; the new
        // page is appended to that same object, which is then bound to the adapter again.
        threads.addList(objectList);
        setThreads(threads);
        threadAdapter.onNoMoreData();
    }

    @Override
    public void onListFailure() {
        threadAdapter.onRefreshFailed();
    }

    @Override
    public void onSelected(Object... params) {
        refreshListView.setRefreshing(true);
        // Always requests the first page again with page size 15, and the result replaces the
        // whole list in showData.
        postPresenter.searchThreads(uid, 15, false);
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

}
