/*
 * Shows thread search results for a keyword in a pull-to-refresh list. onSelected stores the
 * keyword and asks threadLoader for the first 15 results. Reaching the last row asks moreLoader
 * for the next page, starting at threads.getStart(). Both loaders receive this fragment as their
 * callback: showData replaces the held list, while onListLoaded appends a page to it. Adapter
 * flags for empty and loading state gate further page requests. onCreateView must run before
 * onSelected, because the loaders are created in setupViews.
 */
package app.fragment;

import app.forum.request.ThreadListRequestCallback;
import app.forum.request.ThreadMiddleListLoader;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import callback.BlockSelectListener;
import app.view.DataView;
import app.view.ListLoadCallback;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.ThreadMiddle;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import forum.adapter.ThreadSearchAdapter;

import app.text.StringUtil;

public class PostSearchFragment extends PermissionFragment implements
		BlockSelectListener, DataView, ListLoadCallback<ThreadMiddle> {
	/**
	 * Set only by onSelected; while null or empty, pull-to-refresh does nothing and no further
	 * page is requested.
	 */
	private String keyword;

	private PullToRefreshListView refreshList;
	private ThreadSearchAdapter threadAdapter;
	private ThreadMiddleListLoader threadLoader;
	private ThreadListRequestCallback moreLoader;
	/**
	 * The list currently shown, or null until the first result arrives; its isHasMore and getStart
	 * drive next-page requests.
	 */
	private ObjectList<ThreadMiddle> threads;
	private OnFragmentInteractionListener listener;

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @return A new instance of fragment PostSearchFragment.
	 */
	public static PostSearchFragment newInstance(String param1, String param2) {
		PostSearchFragment fragment = new PostSearchFragment();
		Bundle args = new Bundle();
		args.putString("param1", param1);
		args.putString("param2", param2);
		fragment.setArguments(args);
		return fragment;
	}

	public PostSearchFragment() {
		// Required empty public constructor
	}

	private void findViews(View v) {
		refreshList = (PullToRefreshListView) v.findViewById(R.id.pull_refresh_list);
	}

	private void setupViews() {
		// The loaders exist only after this runs, so onSelected or a refresh before onCreateView
		// would fail.
		threadLoader = new ThreadMiddleListLoader(getActivity(), this);
		moreLoader = new ThreadListRequestCallback(getActivity(), this);

		refreshList.getLoadingLayoutProxy().setRefreshingLabel("加载中...");
		refreshList.getLoadingLayoutProxy().setPullLabel("下拉刷新");
		refreshList.getLoadingLayoutProxy().setReleaseLabel("释放更新");

		ListView listView = refreshList.getRefreshableView();
		threadAdapter = new ThreadSearchAdapter(getContext(), listView);
		listView.setAdapter(threadAdapter);

		refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
				// Without a keyword there is nothing to reload, so the spinner is ended at once
				// instead of spinning forever.
				if (!StringUtil.isEmpty(keyword))
					threadLoader.loadThreadMiddles(keyword, 15);
				else
					refreshList.onRefreshComplete();
			}
		});
		refreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// The isLoading and isMarkedEmpty checks keep repeated last-row events, or a first
				// load still in flight, from sending duplicate page requests.
				if (threads != null && threads.isHasMore() &&
						!StringUtil.isEmpty(keyword) && !threadAdapter.isMarkedEmpty() && !threadAdapter.isLoading()) {
					moreLoader.loadThreads(keyword, threads.getStart(), 15);
				}
			}
		});
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_post_search, container, false);
		// findViews must come first because setupViews dereferences refreshList.
		findViews(v);
		setupViews();

		return v;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Attaching to a host that lacks the interface throws, so only such activities can hold
		// this fragment.
		if (context instanceof OnFragmentInteractionListener) {
			listener = (OnFragmentInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

	}

	@Override
	public void onListFinish() {
		threadAdapter.stopLoading();
	}

	@Override
	public void onListStart() {
		threadAdapter.startLoading();
	}

	public void showThreads(ObjectList<ThreadMiddle> list) {
		threads = list;
		if (list.getList().size() == 0)
			Toast.makeText(getContext(), "啥都没有哦~", Toast.LENGTH_SHORT).show();
		// The adapter receives the keyword with the data; notifyDataSetChanged makes the ListView
		// redraw.
		threadAdapter.setData(list, keyword);
		threadAdapter.notifyDataSetChanged();
	}

	@Override
	public void onSelected(Object... params) {
		// params[0] must be a String; a call with no arguments throws
		// ArrayIndexOutOfBoundsException.
		keyword = (String) params[0];
		threadLoader.loadThreadMiddles(keyword, 15);
	}

	@Override
	public void showData(Object... v) {
		showThreads((ObjectList<ThreadMiddle>) v[0]);
		threadAdapter.onDataLoaded();
	}

	@Override
	public void hideLoading() {
		// Clearing the empty mark set by showLoading re-enables the next-page check in the
		// last-row listener.
		refreshList.onRefreshComplete();
		threadAdapter.clearEmpty();
	}

	@Override
	public void onListFailure() {
		threadAdapter.onRefreshFailed();
	}

	@Override
	public void onLoadFailed() {
		threadAdapter.onLoadMoreFailed();
	}

	@Override
	public void onListLoaded(ObjectList<ThreadMiddle> t, Object... v) {
		// threads must be non-null here, which the last-row listener ensures. Example: with 30
		// items shown, indices 15 to 29 are compared against the new page; with fewer than 15
		// shown, nothing is filtered.
		if (threads.getList().size() >= 15) {
			// drop new items that are already among the last page shown
			for (int i = threads.getList().size() - 15; i < threads.getList().size(); i++) {
				ThreadMiddle old = threads.getList().get(i);
				// contains and remove rely on ThreadMiddle.equals and remove the first equal
				// element.
				if (t.getList().contains(old))
					t.getList().remove(old);
			}
		}
		// Appends in place, so showThreads gets the same object again.
		threads.addList(t);
		showThreads(threads);
		// This runs after every appended page; another request still depends on threads.isHasMore.
		threadAdapter.onNoMoreData();
	}

	@Override
	public void showLoading() {
		// While marked empty, the last-row listener sends no page request.
		threadAdapter.markEmpty();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			getArguments().getString("param1");
			getArguments().getString("param2");
		}
	}

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment.
	 */
	public interface OnFragmentInteractionListener {
	}
}
