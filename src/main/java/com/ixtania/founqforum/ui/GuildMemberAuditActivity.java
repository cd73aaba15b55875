/*
 * Lists UserInfoSimple entries tied to the user's guild in a pull-to-refresh list, 15 per request,
 * either for the whole guild or for a typed keyword. Its flow matches the guild member screen:
 * isSearching chooses between two loader pairs, showData installs a fresh first page in auditList,
 * onListLoaded appends later pages after removing recent duplicates, and onLoadFailed empties the
 * list. The adapter's loading and empty flags gate the last-item paging. The adapter also gets the
 * guild id, so userInfo must be read before it is built.
 */
package com.ixtania.founqforum.ui;

import app.forum.request.UserInfoListCallback2;
import app.forum.request.UserInfoListPageCallback;
import app.forum.request.UserListRequestCallback;
import app.forum.request.UserSearchCallback;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import callback.BlockSelectListener;
import app.view.DataView;
import app.view.ListLoadCallback;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.UserInfoMember;
import com.ixtania.founqforum.entity.UserInfoSimple;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import forum.adapter.GuildMemberAuditAdapter;

public class GuildMemberAuditActivity extends BaseActivity implements DataView, ListLoadCallback<UserInfoSimple>, BlockSelectListener {

    /**
     * Comes from the "userinfo_member" extra. Its guild id is used for the adapter and for every
     * non-search request.
     */
    private UserInfoMember userInfo;
    /**
     * Null until the first page arrives. The adapter shares this object, and onListLoaded appends
     * to it in place.
     */
    private ObjectList<UserInfoSimple> auditList;

    private UserListRequestCallback guildAuditLoader;
    private UserInfoListCallback2 guildAuditPageLoader;
    private GuildMemberAuditAdapter auditAdapter;

    /**
     * Changed only in performSearch. It decides the first-page request in onSelected and the
     * paging request below.
     */
    private boolean isSearching;
    private UserSearchCallback keywordAuditLoader;
    private UserInfoListPageCallback keywordAuditPageLoader;
    private String searchKeyword;

    private PullToRefreshListView refreshListView;
    private EditText searchInput;

    private void initViews() {
        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        searchInput = (EditText) findViewById(R.id.et_member_search);
    }

    private void initData() {
        Intent intent = getIntent();
        userInfo = (UserInfoMember) intent.getSerializableExtra("userinfo_member");
        // All four loaders receive this activity twice, once for each callback interface it
        // implements.
        guildAuditLoader = new UserListRequestCallback(this, this);
        guildAuditPageLoader = new UserInfoListCallback2(this, this);
        keywordAuditLoader = new UserSearchCallback(this, this);
        keywordAuditPageLoader = new UserInfoListPageCallback(this, this);

        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only on release makes one Enter press start a single search. Returning
                // false leaves the key event to the EditText as well.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    performSearch();
                }
                return false;
            }
        });
        refreshListView.getLoadingLayoutProxy().setRefreshingLabel("加载中...");
        refreshListView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
        refreshListView.getLoadingLayoutProxy().setReleaseLabel("释放更新");

        ListView list = refreshListView.getRefreshableView();
        // Built after userInfo is read, because it needs the guild id.
        auditAdapter = new GuildMemberAuditAdapter(this, list, userInfo.getMemberSimple().getGuildId());
        list.setAdapter(auditAdapter);

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                onSelected();
            }
        });
        refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // No paging before a list exists, once the list reports nothing more, while a page
                // is loading, or while a first-page load has the adapter marked empty.
                if (auditList != null
                        && auditList.isHasMore()
                        && !auditAdapter.isLoading()
                        && !auditAdapter.isMarkedEmpty()) {
                    if (!isSearching) {
                        // getStart() is the next offset. The 15 matches onSelected and the duplicate
                        // window in onListLoaded.
                        guildAuditPageLoader.fetchList(userInfo.getMemberSimple().getGuildId(), auditList.getStart(), 15);
                    } else {
                        keywordAuditPageLoader.fetchList(searchKeyword, auditList.getStart(), 15);
                    }
                }
            }
        });
        // The first load starts only after the adapter and listeners are attached.
        onSelected();
    }

    @Override
    public void onSelected(Object... params) {
        // The refresh header stays until hideLoading. The first page replaces auditList instead
        // of appending.
        refreshListView.setRefreshing(true);
        if (!isSearching) {
            guildAuditLoader.loadUserList(userInfo.getMemberSimple().getGuildId(), 15);
        } else {
            keywordAuditLoader.searchUsers(searchKeyword, 15);
        }
    }

    @Override
    public void hideLoading() {
        // Ends the header shown by setRefreshing in onSelected. Clearing the empty mark re-enables
        // paging.
        refreshListView.onRefreshComplete();
        auditAdapter.clearEmpty();
    }

    @Override
    public void showData(Object... params) {
        // Only params[0] is used here. It must be the page as an ObjectList of UserInfoSimple, and
        // it replaces whatever was shown.
        setAuditList((ObjectList<UserInfoSimple>) params[0]);
        auditAdapter.onDataLoaded();
    }

    @Override
    public void onListFailure() {
        auditAdapter.onRefreshFailed();
    }

    @Override
    public void showLoading() {
        auditAdapter.markEmpty();
    }

    @Override
    public void onListStart() {
        auditAdapter.startLoading();
    }

    @Override
    public void onListLoaded(ObjectList<UserInfoSimple> moreData, Object... params) {
        // drop entries of the new page that are already among the last 15 shown
        if (auditList.getList().size() >= 15) {
            for (int count = auditList.getList().size() - 15;
                 count < auditList.getList().size(); count++) {
                UserInfoSimple info = auditList.getList().get(count);
                if (moreData.getList().contains(info)) {
                    moreData.getList().remove(info);
                }
            }
        }
        auditList.addList(moreData);
        setAuditList(auditList);
        auditAdapter.onNoMoreData();
    }

    @Override
    public void onLoadFailed() {
        // After a failed page load the screen shows an empty list until the user refreshes or
        // searches again.
        setAuditList(new ObjectList<UserInfoSimple>(new ArrayList<UserInfoSimple>(), false, "0"));
        auditAdapter.onLoadMoreFailed();
    }

    @Override
    public void onListFinish() {
        auditAdapter.stopLoading();
    }

    public void performSearch() {
        String key = searchInput.getText().toString().trim();
        // Text that is empty after trimming returns to the full guild list. Either way the list
        // restarts from its first page.
        if (!key.isEmpty()) {
            searchKeyword = key;
            isSearching = true;
        } else {
            isSearching = false;
        }

        onSelected();
    }

    public void setAuditList(ObjectList<UserInfoSimple> auditList) {
        this.auditList = auditList;
        // The adapter keeps this same object, so notifyDataSetChanged is enough after an in-place
        // append.
        auditAdapter.setData(auditList);
        auditAdapter.notifyDataSetChanged();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_return:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guild_member_audit);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        initViews();
        initData();
    }
}
