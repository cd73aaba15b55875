/*
 * Shows a page of two lists, gift codes and welfare items, inside a pull-to-refresh scroll view.
 * Every load goes through onSelected, which starts the refresh indicator and asks
 * GiftActivitiesCallback to reload. Results come back through the DataView methods showData,
 * hideLoading and onLoadFailed. Loading is lazy: viewCreated, the inherited visibleToUser flag and
 * dataLoaded together decide whether a visible or freshly built page fetches. Only a successful
 * showGifts sets dataLoaded, so a failed load is tried again on the next visible load, and the
 * host context must implement GiftActivitiesListener or attaching throws.
 */
package app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import forum.adapter.GiftCenterAdapter;
import forum.adapter.WelfareAdapter;
import callback.BlockSelectListener;
import app.view.DataView;
import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.GiftActivities;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import app.forum.request.GiftActivitiesCallback;

public class GiftActivitiesFragment extends LazyLoadFragment implements DataView, BlockSelectListener {
    private PullToRefreshScrollView refreshScrollView;
    private GiftActivitiesCallback giftPresenter;

    private ListView giftList;
    private GiftCenterAdapter giftAdapter;

    private LinearLayout welfareTitleLayout;
    private ListView welfareList;
    private WelfareAdapter welfareAdapter;

    private RelativeLayout loadingLayout;
    private RelativeLayout loadFailedLayout;

    private boolean viewCreated;
    private boolean dataLoaded;

    private GiftActivitiesListener listener;

    /**
     * Only looks up views, all of which must exist in fragment_gift_activities; it has to run
     * before setupViews, which dereferences every one of them.
     */
    private void initViews(View view) {
        refreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
        giftList = (ListView) view.findViewById(R.id.lv_gift_activities_gift);
        welfareList = (ListView) view.findViewById(R.id.lv_gift_activities_welfare);
        welfareTitleLayout = (LinearLayout) view.findViewById(R.id.ll_gift_activities_welfare_title);

        loadingLayout = (RelativeLayout) view.findViewById(R.id.layout_loading);
        loadFailedLayout = (RelativeLayout) view.findViewById(R.id.layout_load_failed);
    }

    private void setupViews() {
        // The presenter gets this fragment as its DataView, so its replies arrive in showData,
        // hideLoading and onLoadFailed.
        giftPresenter = new GiftActivitiesCallback(getActivity(), this);

        refreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("加载中...");
        refreshScrollView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
        refreshScrollView.getLoadingLayoutProxy().setReleaseLabel("释放更新");

        // The gift adapter receives this fragment itself as well as a context, unlike the welfare
        // adapter.
        giftAdapter = new GiftCenterAdapter(this, getContext());
        giftList.setAdapter(giftAdapter);

        welfareAdapter = new WelfareAdapter(getContext());
        welfareList.setAdapter(welfareAdapter);

        // A pull gesture takes the same reload path as visibility, activity results and the
        // initial load.
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                onSelected();
            }
        });

        loadFailedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry swaps the failure layout for the loading overlay and reloads without the
                // pull-to-refresh indicator; hideLoading hides the overlay again.
                loadFailedLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);

                giftPresenter.reload();
            }
        });

        // Set only after every view, adapter and listener is ready, because onSelected touches
        // refreshScrollView and giftPresenter. This catch-up load covers a page that became
        // visible before its view was created.
        viewCreated = true;
        if (visibleToUser && !dataLoaded) {
            onSelected();
        }
    }

    /**
     * The values go into the arguments Bundle so they survive the system recreating the fragment.
     */
    public static GiftActivitiesFragment newInstance(String param1, String param2) {
        GiftActivitiesFragment fragment = new GiftActivitiesFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onVisibleLoad() {
        // Starts nothing until the view exists, and nothing once data has arrived, so repeated
        // visibility changes after a successful load do no work.
        if (viewCreated && visibleToUser && !dataLoaded) {
            onSelected();
        }
    }

    public interface GiftActivitiesListener {
    }

    public GiftActivitiesFragment() {
        // Required empty public constructor
    }

    public void showGifts(GiftActivities gifts) {
        // An empty gift list hides the list itself.
        if (gifts.getGiftCodeCenterGiftList().size() == 0) {
            giftList.setVisibility(View.GONE);
        } else {
            giftList.setVisibility(View.VISIBLE);
        }

        // An empty welfare list hides only its title; the welfare ListView stays and simply gets
        // no rows.
        if (gifts.getGiftCodeCenterWelfareList().size() == 0) {
            welfareTitleLayout.setVisibility(View.GONE);
        } else {
            welfareTitleLayout.setVisibility(View.VISIBLE);
        }

        // Both adapters always receive the new lists, so rows from an earlier load are replaced
        // even when a list is empty.
        giftAdapter.setGifts(gifts.getGiftCodeCenterGiftList());
        giftAdapter.notifyDataSetChanged();

        welfareAdapter.setWelfares(gifts.getGiftCodeCenterWelfareList());
        welfareAdapter.notifyDataSetChanged();
        // Scrolls back to the top so a refreshed page starts at its first entry.
        refreshScrollView.getRefreshableView().smoothScrollTo(0, 0);

        // Only this success path sets the flag, so failures keep the page eligible for another
        // lazy load.
        dataLoaded = true;
    }

    @Override
    public void onLoadFailed() {
        // The loading overlay is left as it is; showing this layout gives the user the retry
        // target wired in setupViews.
        loadFailedLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only for a successful result carrying request code 10086; any other result
        // leaves the lists as they are.
        if (resultCode == Activity.RESULT_OK && requestCode == 10086) {
            onSelected();
        }
    }

    @Override
    public void showData(Object... dataObj) {
        // Expects at least one argument, a GiftActivities; anything else fails with a cast or
        // index exception.
        GiftActivities gifts = (GiftActivities) dataObj[0];
        showGifts(gifts);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching fails at once when the host lacks the interface, so the problem shows up
        // before any load runs.
        if (context instanceof GiftActivitiesListener) {
            listener = (GiftActivitiesListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void hideLoading() {
        // Ends both indicators: the pull-to-refresh header and the full overlay the retry handler
        // shows.
        refreshScrollView.onRefreshComplete();
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onSelected(Object... params) {
        // Shows the pull header even when no pull started the load, so every load is visibly in
        // progress.
        refreshScrollView.setRefreshing(true);
        giftPresenter.reload();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gift_activities, container, false);
        // initViews must run before setupViews, which uses the views it found.
        initViews(view);
        setupViews();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void showLoading() {
    }
}
