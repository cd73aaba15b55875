package com.ixtania.founqforum.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import app.api2.FriendListRequest;
import app.api2.FriendListTask;
import app.forum.request.RequestCallback;
import app.util.EventHandler;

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
public class FriendActivity extends BaseActivity {
    private PullToRefreshListView refreshListView;
    private FriendListAdapter adapter;

    private FriendListTask firstPageTask;
    private FriendListRequest nextPageTask;

    private ObjectList<UserInfoSimple> friends;

    private void initViews() {
        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
    }

    private void initListView() {
        firstPageTask = new FriendListTask(this, new RequestCallback<ObjectList<UserInfoSimple>>() {
            @Override
            public void onStart() {
                adapter.setEmpty(true);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(int code, ObjectList<UserInfoSimple> result, Object... others) {
                showFriends(result);
            }

            @Override
            public void onFailure(int code, String reason) {
                EventHandler.toastError(FriendActivity.this, code, reason);
                adapter.setFooterText("加载失败！请下拉刷新重试");
                showFriends(new ObjectList<UserInfoSimple>(new ArrayList<UserInfoSimple>(), false, "0"));
            }

            @Override
            public void onFinish() {
                adapter.setEmpty(false);
                adapter.notifyDataSetChanged();
                refreshListView.onRefreshComplete();
            }
        });
        nextPageTask = new FriendListRequest(this, new RequestCallback<ObjectList<UserInfoSimple>>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int code, ObjectList<UserInfoSimple> result, Object... others) {
                friends.addList(result);
                showFriends(friends);
            }

            @Override
            public void onFailure(int code, String reason) {
                EventHandler.toastError(FriendActivity.this, code, reason);
            }

            @Override
            public void onFinish() {
                adapter.setLoading(false);
                adapter.notifyDataSetChanged();
            }
        });

        refreshListView.getLoadingLayoutProxy().setRefreshingLabel("加载中...");
        refreshListView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
        refreshListView.getLoadingLayoutProxy().setReleaseLabel("释放更新");
        ListView listView = refreshListView.getRefreshableView();

        adapter = new FriendListAdapter(this);
        adapter.setFooterText("还没有关注任何人");
        listView.setAdapter(adapter);

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                firstPageTask.start("15");
            }
        });

        refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // One page at a time, and only while the server reports more.
                if (friends != null && friends.isHasMore()
                        && !adapter.isMarkedEmpty() && !adapter.isLoading()) {
                    adapter.setLoading(true);
                    adapter.notifyDataSetChanged();
                    nextPageTask.start(friends.getStart(), "15");
                }
            }
        });
        refreshListView.setRefreshing(true);
    }

    public void showFriends(ObjectList<UserInfoSimple> friends) {
        this.friends = friends;
        adapter.setPageData(friends);
        adapter.notifyDataSetChanged();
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
        setContentView(R.layout.activity_friend);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        initViews();
        initListView();
    }
}
