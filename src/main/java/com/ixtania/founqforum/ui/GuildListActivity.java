/*
 * Lists guilds in two modes, browsing and keyword search, in a pull-to-refresh list. onSelected
 * loads the first 15 entries through the browse or search request. Results arrive in showData,
 * with showLoading and hideLoading switching the adapter's empty state around each refresh.
 * Scrolling to the last item fetches further pages, but only while searching. Those pages arrive
 * in onListLoaded, which drops overlaps and appends them to guildPage, and onListFinish clears the
 * adapter's loading flag.
 */
package com.ixtania.founqforum.ui;

import app.forum.request.GuildListRequest;
import app.forum.request.GuildListRequest2;
import app.forum.request.GuildPageRequest;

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
import com.ixtania.founqforum.entity.Guild;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.UserInfoMemberMore;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import forum.adapter.GuildListAdapter;

public class GuildListActivity extends BaseActivity implements
		DataView, ListLoadCallback<Guild>, BlockSelectListener{

	private GuildPageRequest listPresenter;
	private GuildListRequest searchPresenter;
	private GuildListRequest2 keywordPresenter;
	/**
	 * Holds the list currently shown, and the paging state: whether more entries exist and where
	 * the next page starts.
	 */
	private ObjectList<Guild> guildPage;
	/**
	 * Chooses which request onSelected uses. keyword keeps the last non-empty search text.
	 */
	private boolean searching;
	private String keyword;

	private GuildListAdapter guildAdapter;

	private PullToRefreshListView refreshList;

    private EditText searchInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guild_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

		bindViews();
		initViews();
	}

	private void bindViews() {
		refreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		searchInput = (EditText) findViewById(R.id.et_guild_search);
	}

	private void initViews() {
		listPresenter = new GuildPageRequest(this, this);
		searchPresenter = new GuildListRequest(this, this);
		keywordPresenter = new GuildListRequest2(this, this);

		searchInput.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
		       // Only the key release of Enter starts a search. Returning false lets the EditText
		       // still handle the key normally.
		       if (event.getAction() == KeyEvent.ACTION_UP) {
		            if (keyCode == KeyEvent.KEYCODE_ENTER) {
		                startSearch();
		            }
		        }
		        return false;
			}
		});
		
		refreshList.getLoadingLayoutProxy().setRefreshingLabel("加载中...");
		refreshList.getLoadingLayoutProxy().setPullLabel("下拉刷新");
		refreshList.getLoadingLayoutProxy().setReleaseLabel("释放更新");
		guildAdapter = new GuildListAdapter(this, this);
		refreshList.getRefreshableView().setAdapter(guildAdapter);
		refreshList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						onSelected();
					}
				});
		refreshList
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// All four conditions must hold. A page must exist and report more
						// entries, and the adapter must not already be loading or showing its
						// empty state. This keeps one page request from stacking on another.
						if (guildPage != null && guildPage.isHasMore() &&
								!guildAdapter.isLoading() && !guildAdapter.isMarkedEmpty()) {
							guildAdapter.setLoading(true);
							guildAdapter.notifyDataSetChanged();
							// Paging is only requested for search results
							if(searching){
								keywordPresenter.requestGuilds(keyword,
										guildPage.getStart(), 15);
							}
						}
					}
				});

		onSelected();
	}

	@Override
	public void onLoadFailed() {
		String info = "加载失败！请下拉刷新重试";
		// An empty list with hasMore false keeps onLastItemVisible from asking for another page
		// after the failure.
		ObjectList<Guild> guilds = new ObjectList<>(
				new ArrayList<Guild>(), false, "0");
		guildAdapter.setEmptyText(info);
		showGuilds(guilds);
	}

	@SuppressWarnings("unused")
	public void startSearch() {
		String key = searchInput.getText().toString().trim();
		// Empty input switches back to browsing but keeps the old keyword, which is unused until
		// the next non-empty search.
		if (!key.isEmpty()) {
			keyword = key;
			searching = true;
		} else {
			searching = false;
		}
		onSelected();
	}

	public void showGuilds(ObjectList<Guild> guilds) {
		guildPage = guilds;
		guildAdapter.setGuildList(guilds);
		guildAdapter.notifyDataSetChanged();
	}

	@Override
	public void onListStart() {

	}

	@Override
	public void onListLoaded(ObjectList<Guild> guilds, Object... args) {
		// Drop entries that already appear in the last page
		if(guildPage.getList().size() >= 15){
			int last = guildPage.getList().size() - 15;
			for(int i = last; i < guildPage.getList().size(); ++ i){
				Guild g = guildPage.getList().get(i);
				if(guilds.getList().contains(g)){
					guilds.getList().remove(g);
				}
			}
		}
		// The new batch is merged into the existing page object, which is then shown again.
		guildPage.addList(guilds);
		showGuilds(guildPage);
	}

	@Override
	public void showData(Object... args) {
		// args[0] must be the guild list and args[1] the member info, as the request delivering
		// them supplies them.
		guildAdapter.setMemberInfo((UserInfoMemberMore) args[1]);
		showGuilds((ObjectList<Guild>) args[0]);
	}

	@Override
	public void onListFailure() {

	}

	@Override
	public void onListFinish() {
		guildAdapter.setLoading(false);
		guildAdapter.notifyDataSetChanged();
	}

	@Override
	public void hideLoading() {
		// Each completed refresh clears the empty state that showLoading set, so an empty
		// result shows the hint text.
		guildAdapter.setEmpty(false);
		guildAdapter.notifyDataSetChanged();
		refreshList.onRefreshComplete();
	}

	@Override
	public void showLoading() {
		String info;
		// Browsing shows no empty text, while an empty search shows a hint about checking or
		// shortening the keywords.
		if(!searching){
			info = "";
		}else{
			info = "没有找到相关内容。\n"
					+ "建议您可以尝试先确认输入文字是否正确，"
					+ "也可以尝试减少关键字以获得更多搜索结果。";
		}
		guildAdapter.setEmptyText(info);
		guildAdapter.setEmpty(true);
		guildAdapter.notifyDataSetChanged();

	}

	@Override
	public void onSelected(Object... args) {
		// Shows the pull indicator immediately. onRefreshComplete in hideLoading hides it.
		refreshList.setRefreshing(true);
		// Both branches load a first page of 15 entries.
		if(!searching){
			listPresenter.loadGuildPage(15);
		}else{
			searchPresenter.requestGuilds(keyword, 15);
		}
	}

	@SuppressWarnings("unused")
	public void onClick(View v) {
		if (v.getId() == R.id.ibtn_return) {
			finish();
		}
	}
}
