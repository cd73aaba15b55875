/*
 * Shows user search results in a pull-to-refresh list. onSelected receives the keyword and asks
 * searchLoader for a first page of 15; the result arrives through showData and replaces userList.
 * Reaching the last row asks userLoader for the next 15 from userList's start offset, and
 * onListLoaded merges that page into userList after dropping repeats. The adapter's empty and
 * loading marks, set and cleared by the loading callbacks, gate these page requests.
 */
package app.fragment;

import callback.BlockSelectListener;
import app.view.DataView;
import app.view.ListLoadCallback;
import app.forum.request.UserInfoListCallback;
import app.forum.request.UserSearchCallback2;
import app.text.StringUtil;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.UserInfoFull;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import forum.adapter.UserSearchAdapter;

/**
 * Activities that contain this fragment must implement the
 * {@link UserSearchFragment.InteractionListener} interface
 * to handle interaction events.
 */
public class UserSearchFragment extends Fragment implements DataView, ListLoadCallback<UserInfoFull>,
        BlockSelectListener {
    private PullToRefreshListView listView;
    private UserSearchAdapter adapter;
    /**
     * Loads the first page for a keyword; userLoader below fetches later pages from an offset.
     */
    private UserInfoListCallback searchLoader;
    private UserSearchCallback2 userLoader;

    private InteractionListener listener;

    /**
     * Results shown so far: each first page replaces it and each later page extends it, and its
     * start and hasMore values drive the next page request.
     */
    private ObjectList<UserInfoFull> userList;
    /**
     * Keyword from the last onSelected call; an empty one turns refresh and paging into no-ops.
     */
    private String keyword;

    public UserSearchFragment() {
        // Required empty public constructor
    }

    public static UserSearchFragment newInstance(String param1, String param2) {
        UserSearchFragment fragment = new UserSearchFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String param1 = getArguments().getString("param1");
            String param2 = getArguments().getString("param2");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof InteractionListener) {
            listener = (InteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_user_search, container, false);
        initViews(view);
        setupListView();
        return view;
    }

    private void initViews(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
    }

    private void setupListView() {
        searchLoader = new UserInfoListCallback(getActivity(), this);
        userLoader = new UserSearchCallback2(getActivity(), this);

        ILoadingLayout startLabels = listView
                .getLoadingLayoutProxy();
        startLabels.setRefreshingLabel("加载中...");
        startLabels.setPullLabel("下拉刷新");
        startLabels.setReleaseLabel("释放更新");
        ListView actualListView = listView.getRefreshableView();

        adapter = new UserSearchAdapter(getContext(), actualListView);
        actualListView.setAdapter(adapter);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Without a keyword there is nothing to reload, so the pull gesture is ended at
                // once to stop the spinner.
                if (!StringUtil.isEmpty(keyword))
                    searchLoader.loadUserInfo(keyword, 15);
                else
                    listView.onRefreshComplete();
            }
        });
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // No further request is sent before a first page has arrived or once hasMore is
                // false.
                if (userList == null || !userList.isHasMore()) return;
                if (!StringUtil.isEmpty(keyword)) {
                    // Skips while the adapter is marked empty or loading (showLoading and
                    // onListStart set these marks), so overlapping page requests are not sent.
                    if (!adapter.isMarkedEmpty() && !adapter.isLoading()) {
                        userLoader.searchUsers(keyword, userList.getStart(), 15);
                    }
                }
            }
        });
    }

    @Override
    public void onLoadFailed() {
        adapter.onLoadMoreFailed();
    }

    @Override
    public void onListFailure() {
        adapter.onRefreshFailed();
    }

    @Override
    public void hideLoading() {
        listView.onRefreshComplete();
        adapter.clearEmpty();
    }

    @Override
    public void onListStart() {
        adapter.startLoading();
    }

    @Override
    public void showData(Object... objs) {
        // The first element is the fetched ObjectList, which replaces userList entirely.
        showUsers((ObjectList) objs[0]);
        adapter.onDataLoaded();
    }

    @Override
    public void onListLoaded(ObjectList<UserInfoFull> users, Object... objs) {
        // Drops from the new page any user, matched by equals, that is already among the last 15
        // shown; with 30 users held, indices 15 to 29 are checked. userList is non-null here
        // because later pages are only requested once it is set.
        if (userList.getList().size() >= 15) {
            for (int i = userList.getList().size() - 15; i < userList.getList().size(); i++) {
                UserInfoFull user = userList.getList().get(i);
                if (users.getList().contains(user)) {
                    users.getList().remove(user);
                }
            }
        }
        userList.addList(users);
        showUsers(userList);
        adapter.onNoMoreData();
    }

    public void showUsers(ObjectList<UserInfoFull> users) {
        userList = users;
        // An empty result is still handed to the adapter after the toast.
        if (users.getList().size() == 0) {
            Toast.makeText(getContext(), "啥都没有哦~", Toast.LENGTH_SHORT).show();
        }
        adapter.setUsers(users);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showLoading() {
        adapter.markEmpty();
    }

    @Override
    public void onListFinish() {
        adapter.stopLoading();
    }

    @Override
    public void onSelected(Object... objs) {
        // objs[0] must be the keyword String; it is kept for refresh and paging, and a first page
        // of 15 is requested.
        keyword = (String) objs[0];
        searchLoader.loadUserInfo(keyword, 15);
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface InteractionListener {
    }
}
