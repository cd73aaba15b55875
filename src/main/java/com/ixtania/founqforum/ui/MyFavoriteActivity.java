/*
 * Shows the user's favourite threads in a pull-to-refresh list and loads further threads 15 at a
 * time when the last row becomes visible. Two loaders, each given this activity as its callback,
 * drive the list. A refresh replaces the whole list through showData or onLoadFailed, while
 * onListLoaded appends a page onto favoriteList. The adapter keeps the empty, loading and failure
 * flags that the show and hide callbacks toggle, and those flags guard the load-more trigger.
 */
package com.ixtania.founqforum.ui;

import app.forum.request.ThreadByIdCallback;
import app.forum.request.ThreadFullPageLoader;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import callback.BlockSelectListener;
import app.view.DataView;
import app.view.ListLoadCallback;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.ThreadFull;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import forum.adapter.ThreadListAdapter2;

public class MyFavoriteActivity extends BaseActivity 
	implements DataView, ListLoadCallback<ThreadFull>, BlockSelectListener{

	private PullToRefreshListView refreshListView;
	
	private ThreadByIdCallback refreshPresenter;
	private ThreadFullPageLoader loadMorePresenter;
	
	private ObjectList<ThreadFull> favoriteList;
	private ThreadListAdapter2 favoriteAdapter;

	/**
	 * Page size used both by the pull-to-refresh request and by each load-more request.
	 */
	private final static int MAX_REQ_THREADS = 15;
	
	private void initRefreshView(){
		refreshListView = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
	}
	
	private void setupListView(){
		refreshPresenter = new ThreadByIdCallback(this, this);
		loadMorePresenter = new ThreadFullPageLoader(this, this);
		
		// 设置处于刷新状态时的提示内容
		refreshListView.getLoadingLayoutProxy()
    			.setRefreshingLabel("\u52a0\u8f7d\u4e2d..."); 
    	// 设置下拉刷新时的提示内容
		refreshListView.getLoadingLayoutProxy()
				.setPullLabel("\u4e0b\u62c9\u5237\u65b0");
    	// 设置释放刷新时的提示内容
		refreshListView.getLoadingLayoutProxy()
				.setReleaseLabel("\u91ca\u653e\u66f4\u65b0");
		
		ListView listView = refreshListView.getRefreshableView();
    	favoriteAdapter = new ThreadListAdapter2(this, listView);
    	listView.setAdapter(favoriteAdapter);
		
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshPresenter.loadThread(MAX_REQ_THREADS);
			}
		});
		
		refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){

			@Override
			public void onLastItemVisible() {
				// Skips load-more in four cases: no first list has arrived yet, no more pages
				// exist, the adapter is marked empty, or a page request is already in flight. This
				// keeps the same page from being requested twice.
				if(null == favoriteList || !favoriteList.isHasMore() 
						|| favoriteAdapter.isMarkedEmpty() || favoriteAdapter.isLoading())
					return;
				// 加载更多
				loadMorePresenter.loadThreadPage(favoriteList.getStart(), MAX_REQ_THREADS);
			}
			
		});
		
		// 刷新一次
		onSelected();
	}
	
	public void showFavorites(ObjectList<ThreadFull> data){
		favoriteList = data;
		favoriteAdapter.setData(favoriteList);
		favoriteAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onLoadFailed() {
		// A failed load replaces whatever was shown with an empty list before the adapter records
		// the failure.
		ObjectList<ThreadFull> empty = 
				new ObjectList<ThreadFull>(new ArrayList<ThreadFull>(), false, "0");
		this.showFavorites(empty);
		
		favoriteAdapter.onLoadMoreFailed();
	}

	@Override
	public void showData(Object... datas) {
		// The first argument is cast unchecked; anything other than an ObjectList of ThreadFull
		// fails here with a ClassCastException.
		ObjectList<ThreadFull> data = (ObjectList<ThreadFull>) datas[0];
		
		showFavorites(data);
		favoriteAdapter.onDataLoaded();
	}

	@Override
	public void onListFinish() {
		favoriteAdapter.stopLoading();
	}

	@Override
	public void hideLoading() {
		refreshListView.onRefreshComplete();
		favoriteAdapter.clearEmpty();
	}

	@Override
	public void onSelected(Object... datas) {
		// The refreshing state is shown before the request starts, and hideLoading clears
		// it.
		refreshListView.setRefreshing(true);
		refreshPresenter.loadThread(MAX_REQ_THREADS);
	}

	@Override
	public void onListFailure() {
		favoriteAdapter.onRefreshFailed();
	}
	
	@Override
	public void onListLoaded(ObjectList<ThreadFull> data, Object... objects) {
		// Appends into the list already held rather than replacing it, so favoriteList must have
		// been set by an earlier refresh.
		favoriteList.addList(data);
		showFavorites(favoriteList);
		favoriteAdapter.onNoMoreData();
	}

	@Override
	public void onListStart() {
		favoriteAdapter.startLoading();
	}

	@Override
	public void showLoading() {
		// Marks the adapter empty while a refresh loads, which also blocks load-more until
		// hideLoading clears the mark.
		favoriteAdapter.markEmpty();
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
		setContentView(R.layout.activity_my_favorite);
		// 设置标题栏
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// 取消标题
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		initRefreshView();
		setupListView();
	}
}
