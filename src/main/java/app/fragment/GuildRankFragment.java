/*
 * Shows one guild ranking in a pull-to-refresh list, with the ranking chosen by the rankType
 * passed to newInstance. The first request starts once setUpViews has run and the page is visible,
 * whichever comes last. Later loads come from pulling the list down. GuildRankRequest reports back
 * through DataView, and a failure is shown as an empty list with a retry hint rather than as a
 * separate layout.
 */
package app.fragment;

import app.forum.request.GuildRankRequest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.util.UserPrefs;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.GuildRank;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.UserInfoMemberMore;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import forum.adapter.GuildListAdapter2;

import java.util.ArrayList;

import callback.BlockSelectListener;
import app.view.DataView;

public class GuildRankFragment extends LazyLoadFragment implements DataView, BlockSelectListener {
    private boolean loaded;
    private boolean dataLoaded;
    /**
     * Used only when the fragment has no arguments; onCreate overwrites it with the value
     * newInstance stored.
     */
    private int rankType = 1;

    private PullToRefreshListView listView;
    private GuildListAdapter2 adapter;

    private GuildRankRequest presenter;

    private void bindViews(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
    }

    private void setUpViews() {
        presenter = new GuildRankRequest(getActivity(), this);
        listView.getLoadingLayoutProxy().setRefreshingLabel("加载中...");
        listView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
        listView.getLoadingLayoutProxy().setReleaseLabel("释放更新");
        ListView lv = listView.getRefreshableView();
        adapter = new GuildListAdapter2(getActivity(), this);
        // The same rankType decides how the adapter displays rows and which ranking onSelected
        // requests, so both stay matched.
        adapter.setDisplayMode(rankType);
        lv.setAdapter(adapter);
        // Pulling down repeats the request for the same rankType; hideLoading closes the header
        // afterwards.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                onSelected();
            }
        });

        loaded = true;
        // Loads here if the page became visible before its view was created, since onVisibleLoad
        // skipped it while loaded was false.
        if (visibleToUser && !dataLoaded) {
            onSelected();
        }
    }

    public static GuildRankFragment newInstance(int rankType) {
        GuildRankFragment fragment = new GuildRankFragment();
        Bundle args = new Bundle();
        args.putInt("param1", rankType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onVisibleLoad() {
        if (loaded && visibleToUser && !dataLoaded) {
            onSelected();
        } else if (dataLoaded) {
            adapter.notifyDataSetChanged();
        }
    }


    public void showRanks(ObjectList<GuildRank> threadSimples) {
        adapter.setData(threadSimples);
        adapter.notifyDataSetChanged();
        dataLoaded = true;
    }

    @Override
    public void onLoadFailed() {
        // The empty list goes through showRanks, so dataLoaded becomes true and the failure text
        // stays until the user pulls to refresh.
        adapter.setEmptyText("加载失败！请下拉刷新重试");
        showRanks(new ObjectList<GuildRank>(new ArrayList<GuildRank>(), false, "0"));
    }

    @Override
    public void showLoading() {
        // Clears any earlier failure text so it does not show beside the loading state while the
        // request runs.
        adapter.setEmptyText("");
        adapter.setLoading(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showData(Object... objects) {
        // objects[1] is saved to UserPrefs before objects[0], the ranking list, is displayed.
        UserPrefs.saveUserInfoMemberMore(getActivity(), (UserInfoMemberMore) objects[1]);
        showRanks((ObjectList<GuildRank>) objects[0]);
    }

    @Override
    public void hideLoading() {
        adapter.setLoading(false);
        adapter.notifyDataSetChanged();
        // Closes the pull-to-refresh header opened by onSelected or by a pull.
        listView.onRefreshComplete();
    }

    @Override
    public void onSelected(Object... objects) {
        // Opens the refresh header from code, so a load started on first visibility looks like a
        // pull.
        listView.setRefreshing(true);
        presenter.requestGuildRank(rankType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            rankType = getArguments().getInt("param1");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guild_rank_list, container, false);
        bindViews(view);
        setUpViews();
        return view;
    }
}
