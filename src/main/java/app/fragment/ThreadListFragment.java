/*
 * Shows a pull-to-refresh list of threads for one topic and type, loaded lazily once the view
 * exists and the fragment is visible, with a loading overlay and a tap-to-retry failure overlay.
 * onSelected reads the browse config from AppPrefs and asks loader for the first 15 threads; the
 * answer arrives through the DataView methods and either replaces the held list or shows the
 * failure overlay. Reaching the last row asks pageLoader for the next batch with the same type and
 * topic value, appended through onListLoaded. topic and type come from the arguments written by
 * newInstance.
 */
package app.fragment;

import app.forum.request.ThreadBrowseCallback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.BrowseConfig;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.ThreadFull;
import com.ixtania.founqforum.entity.ThreadTopic;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import app.forum.request.ThreadListCallback3;
import forum.adapter.PostListAdapter2;
import app.util.AppPrefs;
import callback.BlockSelectListener;
import app.view.DataView;
import app.view.ListLoadCallback;

public class ThreadListFragment extends LazyLoadFragment implements DataView, ListLoadCallback<ThreadFull>, BlockSelectListener{
    /**
     * Read in onCreate from the arguments; onSelected and paging both call topic.getValue(), so
     * the fragment must be made through newInstance with a non-null topic.
     */
    private ThreadTopic topic;
    private int type;
    private PostListAdapter2 adapter;
    private PullToRefreshListView listView;
    private RelativeLayout loadingLayout;
    private RelativeLayout failedLayout;
    private ThreadListCallback3 loader;
    private ThreadBrowseCallback pageLoader;
    /**
     * Null until showData stores a list; paging reads its offset and has-more flag and appends to
     * it in place.
     */
    private ObjectList<ThreadFull> threads;
    /**
     * Set by setThreads and cleared only through setDataLoaded, so a failed load leaves it false
     * and the next onVisibleLoad tries again.
     */
    private boolean dataLoaded;
    private boolean viewCreated;

    /**
     * Call only after findViews. The loaders and the failure click handler are set up before the
     * onSelected() at the end, which needs them.
     */
    private void initViews(){
        loader = new ThreadListCallback3(getActivity(), this);
        pageLoader = new ThreadBrowseCallback(getActivity(), this);
        listView.getLoadingLayoutProxy().setRefreshingLabel("加载中...");
        listView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
        listView.getLoadingLayoutProxy().setReleaseLabel("释放更新");
        listView.getRefreshableView().setAdapter(adapter = new PostListAdapter2(getActivity()));
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                onSelected();
            }
        });
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Paging needs a stored list reporting more items, no full load showing (marked
                // empty) and no page request running (loading).
                if(threads != null && threads.isHasMore() && !adapter.isMarkedEmpty() && !adapter.isLoading()){
                    // This is set before the request so repeated last-item callbacks are ignored
                    // until onListFinish clears it.
                    adapter.setLoading(true);
                    adapter.notifyDataSetChanged();
                    // The config is read afresh on every request, so a changed preference applies
                    // from the next page or refresh onward.
                    BrowseConfig config = AppPrefs.getBrowseConfig(getActivity());
                    pageLoader.loadBrowseThreads(type, topic.getValue(),
                            config, threads.getStart(), 15);
                }
            }
        });
        // Tapping the failure view hides it and retries
        failedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlays are swapped before onSelected, so the failure view does not stay up
                // while the retry runs.
                failedLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                onSelected();
            }
        });
        viewCreated = true;
        // Covers visibility that arrived before the view existed, when onVisibleLoad returned
        // early.
        if (visibleToUser && !dataLoaded) {
            onSelected();
        }
    }

    @Override
    protected void onVisibleLoad() {
        // Covers the reverse order: view built while hidden, then shown.
        if (viewCreated && visibleToUser && !dataLoaded) {
            onSelected();
        }
    }

    /**
     * topic is stored as a Serializable and type as an int under the keys onCreate reads back.
     */
    public static ThreadListFragment newInstance(ThreadTopic topic, int type) {
        ThreadListFragment fragment = new ThreadListFragment();
        Bundle args = new Bundle();
        args.putSerializable("param1", topic);
        args.putInt("param2", type);
        fragment.setArguments(args);
        return fragment;
    }

    public ThreadListFragment() {

    }

    public void findViews(View view){
        listView = (PullToRefreshListView)view.findViewById(R.id.pull_refresh_list);
        loadingLayout = (RelativeLayout)view.findViewById(R.id.layout_loading);
        failedLayout = (RelativeLayout)view.findViewById(R.id.layout_load_failed);
    }

    /**
     * Passing false makes the next onVisibleLoad reload; the held threads stay until that answer
     * replaces them.
     */
    public void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    /**
     * Used for full loads and appends; on append the same list object is passed back, so only the
     * adapter refresh and the flag take effect.
     */
    public void setThreads(ObjectList<ThreadFull> list){
        this.threads = list;
        adapter.setData(threads);
        adapter.notifyDataSetChanged();
        dataLoaded = true;
    }

    @Override
    public void showData(Object... params) {
        setThreads((ObjectList<ThreadFull>)params[0]);
    }

    @Override
    public void onLoadFailed() {
        // Only the failure overlay is shown; threads and dataLoaded are left unchanged.
        failedLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onListFinish() {
        adapter.setLoading(false);
        adapter.notifyDataSetChanged();
    }

    /**
     * A failed page changes nothing here; loading is cleared only when onListFinish arrives.
     */
    @Override
    public void onListFailure() {

    }

    @Override
    public void hideLoading() {
        // Closes the pull header opened in onSelected and hides the loading overlay.
        listView.onRefreshComplete();
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onListLoaded(ObjectList<ThreadFull> newData, Object... userData) {
        // threads is non-null here, because a page is requested only after a list has been stored.
        threads.addList(newData);
        setThreads(threads);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void onListStart() {

    }

    @Override
    public void onSelected(Object... params) {
        listView.setRefreshing(true);
        BrowseConfig config = AppPrefs.getBrowseConfig(getActivity());
        loader.fetchThreads(type, topic.getValue(),
                config, 15);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments topic stays null and type stays 0.
            topic = (ThreadTopic)getArguments().get("param1");
            type = getArguments().getInt("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forum_list, container, false);
        findViews(view);
        initViews();
        return view;
    }
}
