/*
 * Shows a forum page and its threads, using values from the launching intent: pid and api_url for
 * the page, and more_api_url for further threads. onSelected runs at startup, on pull-to-refresh
 * and from the retry panel, and fetches the page through MainForumPageCallback; showData stores
 * the resulting MainForum and sets the title. Reaching the last row asks ThreadListRequest for 15
 * more threads from the page's current start offset, and onListLoaded appends them to the forum's
 * thread list. The adapter renders the forum object held here, so setForum binds it again after
 * each change.
 */
package com.ixtania.founqforum.ui;

import app.forum.request.MainForumPageCallback;
import app.forum.request.ThreadListRequest;
import callback.BlockSelectListener;
import app.view.DataView;
import app.view.ListLoadCallback;
import forum.adapter.PostListAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.MainForum;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.ThreadFull;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 描述: 主题帖Activity.
 **/
public class TopicPostActivity extends BaseActivity implements DataView,
        ListLoadCallback<ThreadFull>, BlockSelectListener {
    private MainForumPageCallback presenter;
    private ThreadListRequest morePresenter;
    private PostListAdapter postAdapter;
    /**
     * Null until the first page arrives; the load-more guard and onListLoaded both depend on it.
     */
    private MainForum forum;

    private PullToRefreshListView refreshListView;
    private TextView titleView;

    private RelativeLayout loadingLayout;
    private RelativeLayout loadFailedLayout;

    private String apiUrl;
    private String moreApiUrl;
    /**
     * Forum id from the pid extra, 0 when absent; it is sent with both the page request and the
     * more-threads request.
     */
    private int pid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_post);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        initViews();
        initData();
    }

    private void initViews() {
        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        titleView = (TextView) findViewById(R.id.tv_title);
        loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);
        loadFailedLayout = (RelativeLayout) findViewById(R.id.layout_load_failed);
    }

    private void initData() {
        Intent intent = getIntent();
        pid = intent.getIntExtra("pid", 0);
        apiUrl = intent.getStringExtra("api_url");
        moreApiUrl = intent.getStringExtra("more_api_url");
        presenter = new MainForumPageCallback(this, this, apiUrl);
        morePresenter = new ThreadListRequest(this, this, moreApiUrl);

        refreshListView.getLoadingLayoutProxy().setRefreshingLabel("加载中...");
        refreshListView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
        refreshListView.getLoadingLayoutProxy().setReleaseLabel("释放更新");
        ListView refreshableView = refreshListView.getRefreshableView();
        postAdapter = new PostListAdapter(this);
        refreshableView.setAdapter(postAdapter);

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-to-refresh, the first load and the retry all go through onSelected().
                onSelected();
            }
        });

        refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // More threads are requested only when a page is loaded, the page reports more
                // threads, the adapter is not in its empty state and no request is already
                // running.
                if (forum == null) return;
                if (!forum.getThreadList().isHasMore()) return;
                if (postAdapter.isEmpty()) return;
                if (postAdapter.isLoading()) return;

                // The loading flag is set before the request so repeated last-item callbacks stop
                // at the guard above; onListFinish clears it.
                postAdapter.setLoading(true);
                postAdapter.notifyDataSetChanged();
                // Example: if the thread list's start is 15, the request asks for 15 threads
                // beginning at 15.
                morePresenter.requestThreads(pid,
                        forum.getThreadList().getStart(), 15);
            }
        });

        loadFailedLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Hides the failure panel and shows the loading panel before retrying; hideLoading
                // hides the loading panel once the request ends.
                loadFailedLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                onSelected();
            }
        });

        onSelected();
    }

    @Override
    public void showLoading() {
        // Puts the adapter in its empty state during a full page load, and the load-more guard
        // refuses to run while it is set.
        postAdapter.setEmpty(true);
    }

    @Override
    public void onLoadFailed() {
        // Only shows the retry panel; the list keeps whatever forum it already held.
        loadFailedLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showData(Object... params) {
        // params[0] is the MainForum and params[1] the title string.
        setForum((MainForum) params[0]);
        titleView.setText((String) params[1]);
    }

    public void setForum(MainForum forum) {
        this.forum = forum;
        postAdapter.setMainForum(forum);
        postAdapter.notifyDataSetChanged();
    }

    @Override
    public void onListStart() {
    }

    @Override
    public void onListFinish() {
        // Clears the loading flag set before the more-threads request, so the next last-item
        // callback can pass the guard again.
        postAdapter.setLoading(false);
        postAdapter.notifyDataSetChanged();
    }

    @Override
    public void hideLoading() {
        // hideLoading clears the empty flag that showLoading sets, so whichever runs last decides
        // what the adapter shows.
        postAdapter.setEmpty(false);
        refreshListView.onRefreshComplete();
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onListLoaded(ObjectList<ThreadFull> objectList, Object... params) {
        // forum is non-null here because load-more is guarded on it; the threads are appended in
        // place and the adapter is refreshed through setForum.
        forum.getThreadList().addList(objectList);
        setForum(forum);
    }

    @Override
    public void onListFailure() {

    }

    @Override
    public void onSelected(Object... params) {
        refreshListView.setRefreshing(true);
        // Fetches from the first page with page size 15; the MainForum that arrives replaces the
        // old one in showData.
        presenter.fetchForum(pid, 15);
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
