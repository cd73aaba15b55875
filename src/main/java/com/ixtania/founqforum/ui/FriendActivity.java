package com.ixtania.founqforum.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import app.forum.request.UserListCallback;
import app.forum.request.UserSearchCallback3;
import app.view.DataView;
import app.view.ListLoadCallback;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.UserInfoSimple;

import forum.adapter.FriendListAdapter;

import java.util.ArrayList;

/**
 * The users I follow. Pull to refresh reloads the first 15, and reaching the last row fetches the
 * next 15 from the start the last page gave.
 */
public class FriendActivity extends BaseActivity implements DataView, ListLoadCallback<UserInfoSimple> {
    private PullToRefreshListView refreshListView;
    private FriendListAdapter adapter;

    /**
     * This presenter handles pull-to-refresh and reports through showLoading, hideLoading,
     * onLoadFailed and showData.
     */
    private UserListCallback presenter;
    /**
     * This presenter fetches further pages and reports through onListFinish and onListLoaded.
     */
    private UserSearchCallback3 loadMorePresenter;

    /**
     * Stays null until the first page arrives; the load-more check reads it, so paging cannot
     * start before then.
     */
    private ObjectList<UserInfoSimple> friends;

    private void initViews() {
        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
    }

    private void initListView() {
        presenter = new UserListCallback(this);
        loadMorePresenter = new UserSearchCallback3(this);
        // These are the labels the pull-to-refresh header shows while refreshing, while pulling
        // and before release.
        refreshListView.getLoadingLayoutProxy().setRefreshingLabel("加载中...");
        refreshListView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
        refreshListView.getLoadingLayoutProxy().setReleaseLabel("释放更新");
        ListView listView = refreshListView.getRefreshableView();

        adapter = new FriendListAdapter(this);
        // The footer text is shown when the list has no rows; onLoadFailed swaps it for a failure
        // hint.
        adapter.setFooterText("还没有关注任何人");
        listView.setAdapter(adapter);

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                presenter.loadUserList(15);
            }
        });

        refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // One page at a time, and only while the server reports more.
                if (friends != null && friends.isHasMore()
                        && !adapter.isMarkedEmpty() && !adapter.isLoading()) {
                    // The loading flag is raised before the request so that more last-item events
                    // arriving while it runs do not pass the check above.
                    adapter.setLoading(true);
                    adapter.notifyDataSetChanged();
                    // The next page starts where the server said the last page ended, as given by
                    // friends.getStart(), and asks for 15 rows.
                    loadMorePresenter.searchUsers(friends.getStart(), 15);
                }
            }
        });
        // Starting in the refreshing state shows the header and runs the refresh listener, which
        // loads the first page.
        refreshListView.setRefreshing(true);
    }

    /**
     * Both the refresh and the load-more paths end here, so the adapter always shows the whole
     * accumulated list.
     */
    public void showFriends(ObjectList<UserInfoSimple> friends) {
        this.friends = friends;
        adapter.setPageData(friends);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showLoading() {
        // The adapter's empty flag is raised while a refresh runs; hideLoading lowers it and
        // closes the refresh header.
        adapter.setEmpty(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void hideLoading() {
        adapter.setEmpty(false);
        adapter.notifyDataSetChanged();
        refreshListView.onRefreshComplete();
    }

    @Override
    public void onLoadFailed() {
        adapter.setFooterText("加载失败！请下拉刷新重试");
        // After a failure the list is set to an empty page, so only the footer with the retry hint
        // shows.
        showFriends(new ObjectList<UserInfoSimple>(new ArrayList<UserInfoSimple>(), false, "0"));
    }

    @Override
    public void showData(Object... data) {
        // data[0] must be the ObjectList of users returned by the refresh request.
        showFriends((ObjectList<UserInfoSimple>) data[0]);
    }

    @Override
    public void onListStart() {
    }

    @Override
    public void onListFinish() {
        // Lowering the loading flag here lets the next last-item event request another page.
        adapter.setLoading(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onListFailure() {
    }

    @Override
    public void onListLoaded(ObjectList<UserInfoSimple> list, Object... extra) {
        // friends is not null here, because a further page is only requested once friends has been
        // set; the new rows go after those already loaded.
        friends.addList(list);
        showFriends(friends);
    }

    /**
     * Only the return button is handled; it closes the screen.
     */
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
        setContentView(R.layout.activity_friend);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        initViews();
        initListView();
    }
}
