/*
 * Shows a guild's exchange records in a pull-to-refresh list, together with the guild's prosperity
 * value. ShopExchangeCallback loads the first page through onSelected, both at startup and on each
 * pull-down, and replies through showData with the list and a Guild. ShopExchangeListLoader
 * fetches further pages when the last row becomes visible, and they are appended through
 * onListLoaded. shopList holds the collected records and their paging cursor, while the adapter's
 * loading and empty flags decide what it shows.
 */
package com.ixtania.founqforum.ui;

import app.forum.request.ShopExchangeCallback;
import app.forum.request.ShopExchangeListLoader;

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
import com.ixtania.founqforum.entity.ShopExchange;
import com.ixtania.founqforum.entity.UserInfoMember;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import forum.adapter.ExchangeRecordAdapter;

/**
 * 兑换记录页
 */
public class ShopExchangeActivity extends BaseActivity implements DataView, ListLoadCallback<ShopExchange>, BlockSelectListener {
    /**
     * Fetches the pages after the first, driven by the last-item listener.
     */
    private ShopExchangeListLoader pointPresenter;
    private ShopExchangeCallback shopPresenter;
    private UserInfoMember member;
    private Guild guild;

    private ExchangeRecordAdapter adapter;
    private PullToRefreshListView listView;
    /**
     * Collected records plus paging state; null until the first showData, which keeps paging from
     * starting before then.
     */
    private ObjectList<ShopExchange> shopList;

    private TextView pointText;

    private void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        pointText = findViewById(R.id.tv_my_point);
    }

    private void setupList() {
        Intent intent = getIntent();
        // This extra is required. onSelected and paging dereference member without a null
        // check.
        member = (UserInfoMember) intent.getSerializableExtra("userinfo_member");

        shopPresenter = new ShopExchangeCallback(this, this);
        pointPresenter = new ShopExchangeListLoader(this, this);

        listView.getLoadingLayoutProxy().setRefreshingLabel("加载中...");
        listView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
        listView.getLoadingLayoutProxy().setReleaseLabel("释放更新");

        adapter = new ExchangeRecordAdapter(this);
        listView.getRefreshableView().setAdapter(adapter);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                onSelected();
            }
        });

        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Paging starts only when a first page exists, more records remain, the list is
                // not in its empty state and no page is already loading. setLoading(true) blocks
                // repeat requests until onListFinish clears it. Each request asks for 15 records
                // starting at shopList.getStart().
                if (shopList != null && shopList.isHasMore() && !adapter.isMarkedEmpty() && !adapter.isLoading()) {
                    adapter.setLoading(true);
                    adapter.notifyDataSetChanged();

                    pointPresenter.loadShopExchanges(member.getMemberSimple().getGuildId(), shopList.getStart(), 15);
                }
            }
        });

        onSelected();
    }

    /**
     * Replaces shopList and redraws. Prosperity is shown only once a Guild has arrived, and when
     * called from onListLoaded the last Guild received is reused.
     */
    public void showList(ObjectList<ShopExchange> data) {
        shopList = data;
        adapter.setExchangePage(data);
        adapter.notifyDataSetChanged();

        if (guild != null) {
            pointText.setText(guild.getProsperity() + "");
        }
    }

    @Override
    public void showData(Object... objects) {
        // objects[0] is the first page and objects[1] the Guild; the Guild is stored before
        // showList so the point label updates in the same pass.
        guild = (Guild) objects[1];
        showList((ObjectList<ShopExchange>) objects[0]);
    }

    @Override
    public void onListLoaded(ObjectList<ShopExchange> list, Object... objects) {
        // Appends into the existing page object, which paging only reaches after showData has set
        // shopList.
        shopList.addList(list);
        showList(shopList);
    }

    @Override
    public void onListFinish() {
        adapter.setLoading(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showLoading() {
        // While a request runs, the adapter is put in its empty state with the no-records text;
        // hideLoading clears that state and ends the refresh header.
        adapter.setEmptyText("暂无记录");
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
    public void onListStart() {

    }

    @Override
    public void onLoadFailed() {
        // Shows an empty list under the failure text. The next showLoading resets the text to the
        // no-records message.
        adapter.setEmptyText("加载失败！请下拉刷新重试");
        showList(new ObjectList(new ArrayList(), false, "0"));
    }

    @Override
    public void onListFailure() {

    }

    @Override
    public void onSelected(Object... params) {
        // Shows the refresh header. hideLoading ends it with onRefreshComplete.
        listView.setRefreshing(true);
        // Requests the first 15 records for the member's guild.
        shopPresenter.loadShopExchange(member.getMemberSimple().getGuildId(), 15);
    }


    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ibtn_return) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_exchange);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        initViews();
        setupList();
    }
}
