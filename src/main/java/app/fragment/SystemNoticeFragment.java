/*
 * Shows a pull-to-refresh list of system notices, loaded lazily only once the view exists and the
 * fragment is visible, and asks the host activity to update its message counts when a full load
 * ends. onSelected starts a full load through noticeLoader, whose answers arrive through the
 * DataView methods and replace the held list. Reaching the last row asks noticePageLoader for the
 * next batch, appended through onListLoaded. The adapter's own flags gate paging: showLoading and
 * hideLoading toggle empty, the scroll listener sets loading and onListFinish clears it.
 */
package app.fragment;

import app.forum.request.SysNoticeListRequest;
import app.forum.request.SysNoticeRequest;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.SysNotice;
import com.ixtania.founqforum.ui.MessageCenterActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import forum.adapter.SystemNoticeAdapter;
import callback.BlockSelectListener;
import app.view.DataView;
import app.view.ListLoadCallback;

public class SystemNoticeFragment extends LazyLoadFragment
        implements DataView, ListLoadCallback<SysNotice>, BlockSelectListener{
    private OnFragmentInteractionListener listener;
    private PullToRefreshListView listView;
    private SystemNoticeAdapter adapter;
    /**
     * Assigned in onAttach only when the host is a MessageCenterActivity; hideLoading uses it.
     */
    private MessageCenterActivity activity;
    private SysNoticeListRequest noticeLoader;
    private SysNoticeRequest noticePageLoader;
    /**
     * Null until showData stores a list; paging reads its offset and has-more flag and appends to
     * it in place.
     */
    private ObjectList<SysNotice> notices;
    private boolean viewCreated;
    /**
     * Set only by setNotices; since onLoadFailed stores nothing, a failed first load leaves it
     * false and the next onVisibleLoad starts the load again.
     */
    private boolean dataLoaded;

    /**
     * Call only after findViews. The loaders are built first because the onSelected() at the end
     * needs noticeLoader and listView.
     */
    private void initViews(){
        noticeLoader = new SysNoticeListRequest(getActivity(), this);
        noticePageLoader = new SysNoticeRequest(getActivity(), this);
        listView.getLoadingLayoutProxy().setRefreshingLabel("加载中...");
        listView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
        listView.getLoadingLayoutProxy().setReleaseLabel("释放更新");
        listView.getRefreshableView().setAdapter(
                adapter = new SystemNoticeAdapter(getContext()));
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull restarts from the first batch, and showData then replaces the held list.
                onSelected();
            }
        });
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Paging needs a stored list reporting more items, no full load showing (empty)
                // and no page request running (loading); it asks for 15 notices from the list's
                // offset.
                if(notices != null && notices.isHasMore() && !adapter.isMarkedEmpty() && !adapter.isLoading()){
                    // This is set before the request so repeated last-item callbacks are ignored
                    // until onListFinish clears it.
                    adapter.setLoading(true);
                    adapter.notifyDataSetChanged();
                    noticePageLoader.requestSysNotices(notices.getStart(), 15);

                }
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

    public SystemNoticeFragment() {

    }


    /**
     * Must run before initViews, which dereferences listView.
     */
    public void findViews(View view){
        listView = (PullToRefreshListView)view.findViewById(R.id.pull_refresh_list);
    }

    /**
     * Used for full loads and appends; on append the same list object is passed back, so only the
     * adapter refresh and the flag take effect.
     */
    public void setNotices(ObjectList<SysNotice> list){
        this.notices = list;
        adapter.setNotices(notices);
        adapter.notifyDataSetChanged();
        dataLoaded = true;
    }
    @Override
    public void showData(Object... params) {
        // The cast is unchecked: params[0] must be an ObjectList, and its element type is not
        // verified here.
        setNotices((ObjectList<SysNotice>) params[0]);
    }

    /**
     * The held list and dataLoaded are left as they were.
     */
    @Override
    public void onLoadFailed() {
    }

    @Override
    public void showLoading() {
        // This blocks load-more until hideLoading clears the flag.
        adapter.setEmpty(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onListStart() {
    }

    @Override
    public void onListFinish() {
        adapter.setLoading(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is kept so hideLoading can ask it to update its message counts.
        if(context instanceof  MessageCenterActivity){
            this.activity = (MessageCenterActivity)context;
        }
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * A failed page changes nothing here; the loading flag is cleared only when onListFinish
     * arrives.
     */
    @Override
    public void onListFailure() {

    }

    @Override
    public void hideLoading() {
        adapter.setEmpty(false);
        adapter.notifyDataSetChanged();
        // This closes the pull header opened by setRefreshing(true) in onSelected().
        listView.onRefreshComplete();
        activity.updateMessageCounts();
    }

    @Override
    public void onListLoaded(ObjectList<SysNotice> newData, Object... userData) {
        // notices is non-null here, because a page is requested only after a list has been stored.
        notices.addList(newData);
        setNotices(notices);
    }

    @Override
    public void onSelected(Object... params) {
        listView.setRefreshing(true);
        noticeLoader.loadSysNotices(15);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is made with the public constructor.
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msg_system, container, false);
        findViews(view);
        initViews();
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public interface OnFragmentInteractionListener {

    }
}
