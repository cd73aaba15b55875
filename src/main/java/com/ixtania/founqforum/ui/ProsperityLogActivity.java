/*
 * Shows a guild's prosperity log in a pull-to-refresh list, with paging. The intent supplies the
 * guild id and a prosperity value, which is shown at once. A pull, or the initial call to
 * onSelected, reloads the first 15 entries through refreshLoader, whose results reach showData or
 * onLoadFailed as a DataView. Reaching the last row fetches the next 15 through moreLoader, whose
 * page reaches onListLoaded as a ListLoadCallback and is merged into `prosperities`. Both paths
 * end in showProsperity, which takes the total from the returned Guild and passes the list to the
 * adapter.
 */
package com.ixtania.founqforum.ui;

import app.forum.request.ProsperityCallback;
import app.forum.request.ProsperityListRequest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import callback.BlockSelectListener;
import app.view.DataView;
import app.view.ListLoadCallback;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.Guild;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.Prosperity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import forum.adapter.ProsperityLogAdapter;

/**
 * 繁荣记录页面.
 */
public class ProsperityLogActivity extends BaseActivity implements DataView,
        ListLoadCallback<Prosperity>, BlockSelectListener {

    private PullToRefreshListView listView;
    private TextView prosperityText;
    /**
     * Read from the "guild_id" extra; 0 when absent.
     */
    private int guildId;
    /**
     * Value from the "guild_prosperity" extra, shown until a load returns a Guild.
     */
    private int prosperity;
    private ProsperityLogAdapter adapter;
    private ProsperityCallback refreshLoader;
    private ProsperityListRequest moreLoader;
    private Guild guild;
    /**
     * Current log; replaced on each refresh and extended by each load-more page, and its start and
     * hasMore drive paging.
     */
    private ObjectList<Prosperity> prosperities;

    private void initViews() {
        listView = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
        prosperityText = (TextView)findViewById(R.id.tv_prosperity);
    }

    private void initData() {
        Intent intent = getIntent();
        guildId = intent.getIntExtra("guild_id", 0);
        prosperity = intent.getIntExtra("guild_prosperity", 0);

        refreshLoader = new ProsperityCallback(this, this);
        moreLoader = new ProsperityListRequest(this, this);

        listView.getLoadingLayoutProxy().setRefreshingLabel("加载中...");
        listView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
        listView.getLoadingLayoutProxy().setReleaseLabel("释放更新");
        adapter = new ProsperityLogAdapter(this);
        listView.getRefreshableView().setAdapter(adapter);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull and the initial load share onSelected, so both reload from the first
                // page.
                ProsperityLogActivity.this.onSelected();
            }
        });
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // A next page is requested only when more exist, the empty row is not showing and
                // no load-more is running, so at most one page request is in flight.
                if (prosperities != null && prosperities.isHasMore() && !adapter.isMarkedEmpty()
                        && !adapter.isLoading()) {
                    //加载更多
                    adapter.setLoading(true);
                    adapter.notifyDataSetChanged();
                    // Continues from the cursor of the last result, 15 entries per page.
                    moreLoader.requestProsperityList(guildId, prosperities.getStart(), 15);
                }
            }
        });

        prosperityText.setText(prosperity + "");
        // Initial load, with the refresh indicator shown.
        onSelected();
    }

    public void showProsperity(ObjectList<Prosperity> prosList) {
        // With no Guild yet, for example after a failed load, the displayed total is left as it
        // was.
        if (guild != null) {
            prosperityText.setText(guild.getProsperity() + "");
        }
        prosperities = prosList;
        adapter.setProsperityList(prosList);
        adapter.notifyDataSetChanged();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_return:
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prosperity_log);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        initViews();
        initData();
    }

    @Override
    public void onListLoaded(ObjectList<Prosperity> list, Object... extra) {
        // Each load-more page carries the guild in extra[0], so the total is refreshed along with
        // the list.
        guild = (Guild)extra[0];
        // The page is merged into the current list, which is then passed to the adapter again.
        prosperities.addList(list);
        showProsperity(prosperities);
    }

    @Override
    public void showLoading() {
        // Setting the text here replaces a failure message left by an earlier load.
        adapter.setEmptyText("暂无记录");
        // While a refresh runs, the empty row is shown. hideLoading hides it again whatever the
        // result.
        adapter.setEmpty(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void hideLoading() {
        adapter.setEmpty(false);
        adapter.notifyDataSetChanged();
        listView.onRefreshComplete();
    }

    @Override
    public void onSelected(Object... extra) {
        listView.setRefreshing(true);
        refreshLoader.loadProsperity(guildId, 15);
    }

    @Override
    public void showData(Object... datas) {
        // datas[0] is the first page and datas[1] the guild, which showProsperity reads.
        guild = (Guild)datas[1];
        showProsperity((ObjectList<Prosperity>)datas[0]);
    }

    @Override
    public void onLoadFailed() {
        adapter.setEmptyText("加载失败！请下拉刷新重试");
        // An empty list with hasMore false stops load-more until a refresh succeeds.
        showProsperity(new ObjectList<Prosperity>(new ArrayList<Prosperity>(), false, "0"));
    }

    @Override
    public void onListStart() {

    }

    @Override
    public void onListFailure() {

    }

    @Override
    public void onListFinish() {
        // Clears the loading flag set in onLastItemVisible, which lets the next page request
        // through.
        adapter.setLoading(false);
        adapter.notifyDataSetChanged();
    }
}
