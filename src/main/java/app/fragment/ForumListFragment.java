/*
 * Lists threads for one ThreadTopic. A "block" topic loads through MainForumCallback and
 * ThreadListCallback2, using the selected subtype and the saved BrowseConfig. A "boutique" topic
 * loads through ForumRequest and ThreadFullListLoader. onSelected, a pull or a retry tap requests
 * a first page of 15, which showData stores as mainForum. Reaching the last item requests 15 more
 * from the list's start value, and onListLoaded appends them. The first load waits until the views
 * exist, the fragment is visible and nothing has been loaded yet.
 */
package app.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.forum.request.ForumRequest;
import app.forum.request.MainForumCallback;
import app.forum.request.ThreadFullListLoader;
import app.forum.request.ThreadListCallback2;
import callback.BlockSelectListener;
import app.view.DataView;
import app.view.ListLoadCallback;
import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.BrowseConfig;
import com.ixtania.founqforum.entity.MainForum;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.SubType;
import com.ixtania.founqforum.entity.ThreadFull;
import com.ixtania.founqforum.entity.ThreadTopic;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import app.util.AppPrefs;
import app.util.ScreenUtils;
import forum.adapter.CategoryBlockAdapter;
import forum.adapter.PostListAdapter;
import app.text.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ForumListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ForumListFragment extends LazyLoadFragment implements DataView, ListLoadCallback<ThreadFull>, BlockSelectListener {

    private static final String ARG_PARAM = "param";

    private Listener listener;

    private PullToRefreshListView listView;

    private RelativeLayout loadingLayout;
    private RelativeLayout failedLayout;

    /**
     * Full-screen subtype chooser opened by showPopup. Its adapter gets both this fragment, as
     * BlockSelectListener, and the popup itself.
     */
    private PopupWindow popupWindow;
    private CategoryBlockAdapter subTypeAdapter;
    private ThreadTopic topic;
    /**
     * Index 0 is an added "all topics" entry with id 0, followed by the topic's own subtypes. The
     * adapter's selected index therefore maps directly into this list.
     */
    private List<SubType> subTypes;

    private PostListAdapter threadAdapter;

    /**
     * The two loaders fetch the first page and the two pagers fetch later pages. All four are
     * given this fragment as their callback.
     */
    private MainForumCallback blockLoader;
    private ThreadListCallback2 blockPager;
    private ForumRequest boutiqueLoader;
    private ThreadFullListLoader boutiquePager;

    /**
     * Latest forum shown in the list. It stays null until the first page arrives, and paging is
     * blocked until then.
     */
    private MainForum mainForum;

    /**
     * loadRequested turns true at the end of initViews, once the listeners and loaders exist.
     * dataLoaded turns true when a forum is shown, which stops further lazy loads.
     */
    private boolean loadRequested;
    private boolean dataLoaded;

    private void initViews(){

        blockLoader = new MainForumCallback(getActivity(), this);
        blockPager = new ThreadListCallback2(getActivity(), this);
        boutiqueLoader = new ForumRequest(getActivity(), this);
        boutiquePager = new ThreadFullListLoader(getActivity(), this);

        listView.getLoadingLayoutProxy().setRefreshingLabel("加载中...");
        listView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
        listView.getLoadingLayoutProxy().setReleaseLabel("释放更新");

        // The adapter is kept in threadAdapter because the callbacks update its forum, loading and
        // empty flags.
        listView.getRefreshableView().setAdapter(threadAdapter = new PostListAdapter(getContext()));

        // Must run before any listener can fire, because the listeners read subTypes and
        // subTypeAdapter, which are created here. It also reads topic, which onCreate sets.
        initPopupMenu();

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A topic type other than "block" or "boutique" makes a refresh send no request.
                if(StringUtil.isEqual(topic.getType(), "block")){
                    BrowseConfig config = AppPrefs.getBrowseConfig(getActivity());
                    blockLoader.loadMainForum(topic.getValue(), subTypes.get(subTypeAdapter.getSelectedIndex()).getId(), config, 15);
                }else if(StringUtil.isEqual(topic.getType(), "boutique")){
                    boutiqueLoader.requestForum(15);
                }
            }
        });

        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Paging requires all of the following: a first page, a thread list that reports
                // more data, a list not marked empty by showLoading, and no page request already
                // in flight.
                if(mainForum != null
                        && mainForum.getThreadList().isHasMore()
                        && !threadAdapter.isMarkedEmpty()
                        && !threadAdapter.isLoading()){
                    // Set before the request, so that repeated last-item callbacks do not send
                    // duplicates. onListFinish clears it.
                    threadAdapter.setLoading(true);
                    threadAdapter.notifyDataSetChanged();

                    if(StringUtil.isEqual(topic.getType(), "block")){
                        BrowseConfig config = AppPrefs.getBrowseConfig(getActivity());
                        // Both branches continue from the thread list's start value and ask for 15
                        // more. Block topics reuse the same subtype and config as the first page.
                        blockPager.loadThreads(topic.getValue(), subTypes.get(subTypeAdapter.getSelectedIndex()).getId(), config, mainForum.getThreadList().getStart(), 15);
                    }else if(StringUtil.isEqual(topic.getType(), "boutique")){
                        boutiquePager.searchThreads(mainForum.getThreadList().getStart(), 15);
                    }
                }
            }
        });

        failedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry swaps the failure view for the loading view, then reloads the first page
                // the same way a pull does.
                failedLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);

                if(StringUtil.isEqual(topic.getType(), "block")){
                    BrowseConfig config = AppPrefs.getBrowseConfig(getActivity());
                    blockLoader.loadMainForum(topic.getValue(), subTypes.get(subTypeAdapter.getSelectedIndex()).getId(), config, 15);
                }else if(StringUtil.isEqual(topic.getType(), "boutique")){
                    boutiqueLoader.requestForum(15);
                }
            }
        });

        // Set last, so onVisibleLoad can only load once everything above exists. If the fragment
        // is already visible at this point, the first load starts immediately.
        loadRequested = true;
        if(visibleToUser && !dataLoaded){
            onSelected();
        }

    }

    private void initPopupMenu(){
        View view = View.inflate(getContext(), R.layout.pop_block_menu, null);
        popupWindow = new PopupWindow(getContext());
        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        // A black background at alpha 150 out of 255 dims the list behind the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        popupWindow.getBackground().setAlpha(150);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);

        FrameLayout container = (FrameLayout) view.findViewById(R.id.fl_container);
        GridView gridView = (GridView) view.findViewById(R.id.gl_block_type_form);

        subTypeAdapter = new CategoryBlockAdapter(getContext(),
                this,
                popupWindow
        );
        subTypes = new ArrayList<>();
        SubType v = new SubType(0, "全部主题", 2);
        subTypes.add(v);
        subTypes.addAll(topic.getSubTypeList());
        subTypeAdapter.setSubTypes(subTypes);
        gridView.setAdapter(subTypeAdapter);


        // Tapping the dimmed area dismisses the popup. The empty container listener below consumes
        // taps inside the grid area so they do not reach this outer view.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //disable inner popup dismiss
            }
        });
    }




    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param topic Parameter.
     * @return A new instance of fragment ForumListFragment.
     */
    public static ForumListFragment newInstance(ThreadTopic topic) {
        ForumListFragment fragment = new ForumListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM, topic);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onVisibleLoad() {
        // Same guard as the end of initViews. Whichever happens last, view creation or becoming
        // visible, starts the first load, and only while nothing is loaded yet.
        if(loadRequested && visibleToUser && !dataLoaded){
            onSelected();
        }
    }

    public void bindViews(View view) {
        listView = (PullToRefreshListView)view.findViewById(R.id.pull_refresh_list);
        loadingLayout = (RelativeLayout)view.findViewById(R.id.layout_loading);
        failedLayout = (RelativeLayout)view.findViewById(R.id.layout_load_failed);
    }

    public void setLoaded(boolean loaded) {
        this.dataLoaded = loaded;
    }

    /**
     * Both first pages and appended pages pass through here, and each one refreshes the adapter
     * and sets dataLoaded.
     */
    public void setMainForum(MainForum mainForum){
        this.mainForum = mainForum;
        threadAdapter.setMainForum(mainForum);
        threadAdapter.notifyDataSetChanged();

        dataLoaded = true;
    }

    public void showPopup(int navY){
        // A topic with no subtypes shows a toast instead of the popup.
        if(topic.getSubTypeList() == null || topic.getSubTypeList().size() == 0){
            Toast.makeText(getContext(), "当前版块无分类", Toast.LENGTH_SHORT).show();
            return;
        }
        // The height reaches from navY to the bottom of the screen. For example, a second
        // getScreenSize value of 1920 and a navY of 300 give 1620, shown at x 0, y 300.
        int height = ScreenUtils.getScreenSize(getContext())[1] - navY;
        popupWindow.setHeight(height);

        popupWindow.showAtLocation(listView, Gravity.NO_GRAVITY, 0,  navY);
    }

    @Override
    public void onLoadFailed() {
        failedLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showData(Object... objs) {
        setMainForum((MainForum) objs[0]);
    }

    @Override
    public void onListFinish() {
        // Clears the in-flight flag set in onLastItemVisible, which allows the next page request.
        threadAdapter.setLoading(false);
        threadAdapter.notifyDataSetChanged();
    }

    @Override
    public void hideLoading() {
        // Clears the empty mark that showLoading set, ends any pull-refresh animation and hides
        // the initial loading view.
        threadAdapter.setEmpty(false);
        listView.onRefreshComplete();
        loadingLayout.setVisibility(View.GONE);
   }


    @Override
    public void onSelected(Object... objs) {
        // Shows the refresh indicator and reloads page one with the currently selected subtype.
        // hideLoading later ends the indicator through onRefreshComplete.
        listView.setRefreshing(true);
        if(StringUtil.isEqual(topic.getType(), "block")){
            BrowseConfig config = AppPrefs.getBrowseConfig(getActivity());
            blockLoader.loadMainForum(topic.getValue(), subTypes.get(subTypeAdapter.getSelectedIndex()).getId(), config, 15);
        }else if(StringUtil.isEqual(topic.getType(), "boutique")){
            boutiqueLoader.requestForum(15);
        }

    }

    @Override
    public void onListStart() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement Listener, or attaching throws.
        if (context instanceof Listener) {
            listener = (Listener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // topic must be set here, before onCreateView, because initPopupMenu and every loader
            // call read it.
            topic = (ThreadTopic)getArguments().get(ARG_PARAM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_forum_list, container, false);


        bindViews(view);
        initViews();

        return view;

    }

    @Override
    public void onListLoaded(ObjectList<ThreadFull> list, Object... objs) {
        // Appends to the current mainForum, so it depends on a first page having been stored
        // already. setMainForum then refreshes the adapter.
        mainForum.getThreadList().addList(list);
        setMainForum(mainForum);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onListFailure() {
    }


    @Override
    public void showLoading() {
        // Marks the list empty, which also blocks paging until hideLoading clears the mark.
        threadAdapter.setEmpty(true);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface Listener {
    }

}
