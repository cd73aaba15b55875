/*
 * Shows the guild activity threads in a pull-to-refresh list. onCreate sets up a
 * MainForumCallback2 and a PostListAdapter, and each refresh asks the loader for 15 threads. The
 * loader reports back through the DataView methods: showLoading marks the adapter empty,
 * hideLoading clears that mark and closes the header, and showData hands the loaded MainForum to
 * the adapter.
 */
package com.ixtania.founqforum.ui;

import app.forum.request.MainForumCallback2;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import app.view.DataView;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.MainForum;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import forum.adapter.PostListAdapter;

/**
 * 公会活动: the guild-activity threads (top threads first), 15 per load, pulled down to reload.
 */
public class GuildActiveActivity extends BaseActivity implements DataView {

    private PullToRefreshListView listView;
    private PostListAdapter adapter;
    private MainForumCallback2 loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guild_active);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The loader is built before the refresh listener is set, since the first refresh below
        // calls it at once.
        loader = new MainForumCallback2(this, this);
        listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        adapter = new PostListAdapter(this);
        listView.getRefreshableView().setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Every refresh asks for the same first 15 threads; this screen has no paging.
                loader.fetchForum(15);
            }
        });
        // Shows the refresh header, which starts the first load through the listener above.
        listView.setRefreshing(true);
    }

    @Override
    public void showLoading() {
        // The adapter's empty mark is set while a request runs and cleared again in hideLoading.
        adapter.markEmpty();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void hideLoading() {
        adapter.clearEmpty();
        adapter.notifyDataSetChanged();
        // Closing the refresh header here means it closes whether the request succeeded or not.
        listView.onRefreshComplete();
    }

    @Override
    public void onLoadFailed() {
    }

    @Override
    public void showData(Object... data) {
        // Each result replaces what the adapter held before rather than adding to it.
        adapter.setMainForum((MainForum) data[0]);
        adapter.notifyDataSetChanged();
    }

    /**
     * Only the return button is handled; it closes the screen.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.ibtn_return) {
            finish();
        }
    }
}
