/*
 * Shows the user's notices as a pull-to-refresh list that pages in 15 at a time. The first page
 * comes from UserNoticeListRequest, on a pull or on the first visible show after the view exists.
 * It arrives through showData and replaces notices. Later pages come from NoticeListCallback when
 * the last row is visible, and arrive through onListLoaded, which appends to the same list. The
 * adapter's empty flag covers a first-page load and its loading flag covers a page request;
 * hideLoading also asks MessageCenterActivity to update message counts.
 */
package app.fragment;

import callback.BlockSelectListener;
import app.view.DataView;
import app.view.ListLoadCallback;
import app.forum.request.NoticeListCallback;
import app.forum.request.UserNoticeListRequest;
import forum.adapter.NoticeAdapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.UserNotice;
import com.ixtania.founqforum.ui.MessageCenterActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * {@link MessageFragment.OnMessageFragmentListener} interface
 * to handle interaction events.
 */
public class MessageFragment extends LazyLoadFragment implements DataView, ListLoadCallback<UserNotice>, BlockSelectListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private NoticeAdapter adapter;

    private UserNoticeListRequest presenter;
    private NoticeListCallback moreLoader;
    private PullToRefreshListView listView;
    /**
     * Set only when the host is a MessageCenterActivity; hideLoading calls it to update message
     * counts.
     */
    private MessageCenterActivity messageCenter;
    private OnMessageFragmentListener listener;
    private boolean viewCreated;
    /**
     * The list as shown. Its start offset and has-more flag drive the next page request; a
     * first-page load replaces it, and onListLoaded extends it in place.
     */
    private ObjectList<UserNotice> notices;
    /**
     * Set by showNotices; after the first result, becoming visible again no longer reloads.
     */
    private boolean dataLoaded;

    private void setupViews() {
        presenter = new UserNoticeListRequest(getActivity(), this);
        moreLoader = new NoticeListCallback(getActivity(), this);
        listView.getLoadingLayoutProxy().setRefreshingLabel("加载中...");
        listView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
        listView.getLoadingLayoutProxy().setReleaseLabel("释放更新");
        listView.getRefreshableView().setAdapter(adapter = new NoticeAdapter(getActivity()));

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                onSelected();
            }
        });

        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Pages only when a list exists, the server reports more, the adapter is not in
                // its empty state and no page request is in flight. Repeated last-row callbacks
                // therefore start one request at a time.
                if (notices != null && notices.isHasMore() && !adapter.isMarkedEmpty() && !adapter.isLoading()) {
                    // The footer flag is set before the request, and onListFinish clears it.
                    adapter.setLoading(true);
                    adapter.notifyDataSetChanged();
                    // Requests the next 15 notices from the offset the current list reports.
                    moreLoader.loadNotices(notices.getStart(), 15);
                }
            }
        });

        viewCreated = true;
        // Starts the load here when the fragment was shown before its view existed.
        if (visibleToUser && !dataLoaded) {
            onSelected();
        }
    }

    @Override
    public void onLoadFailed() {

    }

    @Override
    public void onListStart() {

    }

    @Override
    public void onListFailure() {

    }

    @Override
    protected void onVisibleLoad() {
        if (viewCreated && visibleToUser && !dataLoaded) {
            onSelected();
        }
    }

    public MessageFragment() {
        // Required empty public constructor
    }

    public void bindViews(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
    }

    public void showNotices(ObjectList<UserNotice> notices) {
        this.notices = notices;
        adapter.setNotices(notices);
        adapter.notifyDataSetChanged();
        dataLoaded = true;
    }

    @Override
    public void showData(Object... data) {
        showNotices((ObjectList<UserNotice>) data[0]);
    }

    @Override
    public void onListLoaded(ObjectList<UserNotice> list, Object... data) {
        // Appends the new page to the current list and redraws it through showNotices, which
        // stores the same object again.
        notices.addList(list);
        showNotices(notices);
    }

    @Override
    public void showLoading() {
        // Puts the adapter in its empty state until hideLoading clears it.
        adapter.setEmpty(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onListFinish() {
        // Clears the footer flag so the next last-row callback can request another page.
        adapter.setLoading(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The message center is optional, but the host must implement OnMessageFragmentListener or
        // attaching throws.
        if (context instanceof MessageCenterActivity) {
            messageCenter = (MessageCenterActivity) context;
        }
        if (context instanceof OnMessageFragmentListener) {
            listener = (OnMessageFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void hideLoading() {
        adapter.setEmpty(false);
        adapter.notifyDataSetChanged();
        listView.onRefreshComplete();

        messageCenter.updateMessageCounts();
    }

    @Override
    public void onSelected(Object... data) {
        // Shows the refreshing state and requests the first 15 notices afresh.
        listView.setRefreshing(true);
        presenter.requestUserNotices(15);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_msg_system, container, false);
        bindViews(view);
        setupViews();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Must be implemented by activities that contain this fragment.
     */
    public interface OnMessageFragmentListener {
    }
}
