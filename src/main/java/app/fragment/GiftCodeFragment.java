/*
 * Shows a pull-to-refresh list of gift codes, loaded lazily only once the view exists and the
 * fragment is visible. A pull or the first visible load goes through onSelected to loader, which
 * reports through the DataView methods and replaces the held list. Reaching the last row asks
 * pageLoader for more codes, reported through the ListLoadCallback methods and appended to the
 * same list. The adapter's empty and loading flags, set and cleared by these callbacks, decide
 * whether another page may be requested.
 */
package app.fragment;

import app.forum.request.GiftCodeListLoader;
import app.forum.request.GiftCodeListRequest;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.GiftCodeSimple;
import com.ixtania.founqforum.entity.ObjectList;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import forum.adapter.GiftCodeListAdapter;
import callback.BlockSelectListener;
import app.view.DataView;
import app.view.ListLoadCallback;

public class GiftCodeFragment extends LazyLoadFragment implements DataView, ListLoadCallback<GiftCodeSimple>, BlockSelectListener{

    private OnFragmentInteractionListener listener;
    private PullToRefreshListView listView;
    private GiftCodeListAdapter adapter;
    private GiftCodeListLoader loader;
    private GiftCodeListRequest pageLoader;
    /**
     * Null until a full load or failure stores a list; afterwards it supplies the offset and the
     * has-more flag for paging and grows in place as pages arrive.
     */
    private ObjectList<GiftCodeSimple> giftCodes;
    /**
     * Set at the end of initViews, so onVisibleLoad cannot call onSelected before listView and
     * loader exist.
     */
    private boolean viewCreated;
    /**
     * Set by every setGiftCodes call, including the empty list stored on failure, so once set,
     * becoming visible again starts no load; a pull still reloads.
     */
    private boolean dataLoaded;

    private void findViews(View rootView){
        listView = (PullToRefreshListView)rootView.findViewById(R.id.pull_refresh_list);
    }

    /**
     * Call only after findViews. The loaders are created first because the onSelected() at the end
     * needs loader and listView.
     */
    private void initViews(){
        loader = new GiftCodeListLoader(getActivity(), this);
        pageLoader = new GiftCodeListRequest(getActivity(), this);
        listView.getLoadingLayoutProxy().setRefreshingLabel("加载中...");
        listView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
        listView.getLoadingLayoutProxy().setReleaseLabel("释放更新");
        ListView list = listView.getRefreshableView();
        list.setAdapter(adapter = new GiftCodeListAdapter(getContext(), list));
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull restarts from the first batch, and showData replaces the held list
                // instead of appending.
                onSelected();
            }
        });
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Paging waits until a list is stored and reports more items, no full load is
                // showing (marked empty) and no page request is running (loading).
                if(giftCodes != null && giftCodes.isHasMore()
                        && !adapter.isMarkedEmpty() && !adapter.isLoading()){
                    // Paging continues from the offset the list holds, with the same page size of
                    // 15 that onSelected uses.
                    pageLoader.requestGiftCodes(giftCodes.getStart(),
                            15);
                }
            }
        });
        viewCreated = true;
        // Covers visibility that arrived before the view existed, when onVisibleLoad had returned
        // early.
        if (visibleToUser && !dataLoaded) {
            onSelected();
        }
    }

    @Override
    protected void onVisibleLoad() {
        // Covers the other order: view created while hidden, then shown.
        if (viewCreated && visibleToUser && !dataLoaded) {
            onSelected();
        }
    }

    public static GiftCodeFragment newInstance(String param1, String param2) {
        GiftCodeFragment fragment = new GiftCodeFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    public GiftCodeFragment() {
        // Required empty public constructor
    }

    /**
     * Called for full loads, failures and appends; on append the same list object comes back, so
     * only the adapter refresh and the flag matter.
     */
    public void setGiftCodes(ObjectList<GiftCodeSimple> list){
        giftCodes = list;
        adapter.setData(giftCodes);
        adapter.notifyDataSetChanged();
        dataLoaded = true;
    }
    @Override
    public void showData(Object... params) {
        setGiftCodes((ObjectList) params[0]);
        adapter.onDataLoaded();
    }

    @Override
    public void onLoadFailed() {
        // An empty list replaces any earlier one, so no rows show and dataLoaded turns true
        // although nothing arrived.
        setGiftCodes(new ObjectList<GiftCodeSimple>(new ArrayList<GiftCodeSimple>(), false, "0"));
        adapter.onLoadMoreFailed();
    }

    @Override
    public void showLoading() {
        // Marking empty also blocks paging in onLastItemVisible until hideLoading clears it.
        adapter.markEmpty();
    }

    @Override
    public void onListStart() {
        // The loading flag spans one page request; while it is set, onLastItemVisible sends
        // nothing.
        adapter.startLoading();
    }

    @Override
    public void onListFinish() {
        adapter.stopLoading();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onListFailure() {
        // A failed page leaves giftCodes unchanged, so a later last-item event asks from the same
        // offset again.
        adapter.onRefreshFailed();
    }

    @Override
    public void hideLoading() {
        // This closes the pull header opened by setRefreshing(true) in onSelected().
        listView.onRefreshComplete();
        adapter.clearEmpty();
    }

    @Override
    public void onListLoaded(ObjectList<GiftCodeSimple> newData, Object... userData) {
        // giftCodes is non-null here, because a page is requested only after a list has been
        // stored.
        giftCodes.addList(newData);
        setGiftCodes(giftCodes);
        adapter.onNoMoreData();
    }

    @Override
    public void onSelected(Object... params) {
        listView.setRefreshing(true);
        // Only a count of 15 is passed; the first batch has no offset argument.
        loader.loadGiftCodes(15);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the public constructor is used instead of newInstance.
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_gift, container, false);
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
