/*
 * Shows a guild's members in a pull-to-refresh list, loaded 15 at a time, either from the whole
 * guild or from a keyword search typed into the search box. The isSearching flag picks which pair
 * of loaders runs: one loader fetches the first page and the other fetches later pages from
 * memberList's current offset. A first page arrives through showData and replaces memberList,
 * while later pages arrive through onListLoaded and are appended to it. The adapter's loading and
 * empty flags stop page requests while any load is running. initViews must run before initData,
 * which wires the views and starts the first load.
 */
package com.ixtania.founqforum.ui;

import app.forum.request.MemberListCallback;
import app.forum.request.MemberListRequest;
import app.forum.request.MemberListRequestCallback;
import app.forum.request.MemberPageCallback;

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
import com.ixtania.founqforum.entity.Member;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.UserInfoMember;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import forum.adapter.GuildMemberAdapter;

public class GuildMemberActivity extends BaseActivity implements DataView, ListLoadCallback<Member>, BlockSelectListener {

    /**
     * Read from the launching intent. Its member's guild id keys every non-search request, so the
     * extra must be present.
     */
    private UserInfoMember userInfo;
    /**
     * Stays null until the first page arrives, so the last-item listener cannot page before then.
     * It is replaced by showData and onLoadFailed and grown in place by onListLoaded.
     */
    private ObjectList<Member> memberList;

    private MemberListRequestCallback guildMemberLoader;
    private MemberListCallback guildMemberPageLoader;
    private GuildMemberAdapter memberAdapter;

    /**
     * Set only by performSearch. Both onSelected and the paging listener read it, so a search and
     * its later pages always use the same mode.
     */
    private boolean isSearching;
    private MemberListRequest keywordMemberLoader;
    private MemberPageCallback keywordMemberPageLoader;
    /**
     * Keeps the last non-empty search after the user clears the box, but it is only read while
     * isSearching is true.
     */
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
        // Each loader gets this activity for both constructor arguments, so their results come
        // back through the DataView and ListLoadCallback methods below.
        guildMemberLoader = new MemberListRequestCallback(this, this);
        guildMemberPageLoader = new MemberListCallback(this, this);
        keywordMemberLoader = new MemberListRequest(this, this);
        keywordMemberPageLoader = new MemberPageCallback(this, this);

        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release counts, so one Enter press starts one search instead of
                // two. Returning false still lets the EditText handle the key.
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
        memberAdapter = new GuildMemberAdapter(this, list);
        list.setAdapter(memberAdapter);

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                onSelected();
            }
        });
        refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Pages only when a list exists, it reports more entries, no page load is running
                // (startLoading to stopLoading) and no first-page load is running (markEmpty to
                // clearEmpty).
                if (memberList != null
                        && memberList.isHasMore()
                        && !memberAdapter.isLoading()
                        && !memberAdapter.isMarkedEmpty()) {
                    if (!isSearching) {
                        // getStart() is the offset of the next page. The 15 matches the page size
                        // in onSelected and the duplicate window in onListLoaded.
                        guildMemberPageLoader.fetchMembers(userInfo.getMemberSimple().getGuildId(), memberList.getStart(), 15);
                    } else {
                        keywordMemberPageLoader.fetchMembers(searchKeyword, memberList.getStart(), 15);
                    }
                }
            }
        });
        // Runs last, so the adapter and both listeners exist before the first results come back.
        onSelected();
    }

    @Override
    public void onSelected(Object... params) {
        // Shows the refresh header, which hideLoading hides again. A successful first page
        // replaces memberList instead of appending to it.
        refreshListView.setRefreshing(true);
        if (!isSearching) {
            guildMemberLoader.loadMembers(userInfo.getMemberSimple().getGuildId(), 15);
        } else {
            keywordMemberLoader.requestMemberList(searchKeyword, 15);
        }
    }

    @Override
    public void hideLoading() {
        // Closes the refresh header that onSelected opened and clears the empty mark that
        // showLoading set, which lets paging start again.
        refreshListView.onRefreshComplete();
        memberAdapter.clearEmpty();
    }

    @Override
    public void showData(Object... params) {
        // The self info is set before setMemberList so that the refresh it triggers draws rows
        // with it. params[0] must be the page and params[1] the caller's member info.
        memberAdapter.setSelfInfo((UserInfoMember) params[1]);
        setMemberList((ObjectList<Member>) params[0]);
        memberAdapter.onDataLoaded();
    }

    @Override
    public void onListFailure() {
        memberAdapter.onRefreshFailed();
    }

    @Override
    public void showLoading() {
        memberAdapter.markEmpty();
    }

    @Override
    public void onListStart() {
        memberAdapter.startLoading();
    }

    @Override
    public void onListLoaded(ObjectList<Member> moreData, Object... params) {
        // drop entries of the new page that are already among the last 15 shown
        if (memberList.getList().size() >= 15) {
            for (int count = memberList.getList().size() - 15;
                 count < memberList.getList().size(); count++) {
                Member member = memberList.getList().get(count);
                if (moreData.getList().contains(member)) {
                    moreData.getList().remove(member);
                }
            }
        }
        memberList.addList(moreData);
        setMemberList(memberList);
        memberAdapter.onNoMoreData();
    }

    @Override
    public void onLoadFailed() {
        // A failed page load replaces everything shown with an empty list, so earlier pages vanish
        // until the next refresh.
        setMemberList(new ObjectList<Member>(new ArrayList<Member>(), false, "0"));
        memberAdapter.onLoadMoreFailed();
    }

    @Override
    public void onListFinish() {
        memberAdapter.stopLoading();
    }

    public void performSearch() {
        String key = searchInput.getText().toString().trim();
        // A blank box, including one holding only spaces, switches back to the full guild list. In
        // both cases the list reloads from the first page.
        if (!key.isEmpty()) {
            searchKeyword = key;
            isSearching = true;
        } else {
            isSearching = false;
        }

        onSelected();
    }

    public void setMemberList(ObjectList<Member> memberList) {
        this.memberList = memberList;
        memberAdapter.setMemberList(memberList);
        // The adapter holds the same list object, so later appends to memberList are seen once
        // notifyDataSetChanged runs.
        memberAdapter.notifyDataSetChanged();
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
        // The layout must be set before initViews looks up views, and initViews must run before
        // initData uses them.
        setContentView(R.layout.activity_guild_member);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        initViews();
        initData();
    }
}
