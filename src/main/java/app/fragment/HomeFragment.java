/*
 * Builds the home screen from one HomePage result inside a single pull-to-refresh scroll view. The
 * screen has a banner carousel with a changing title, a row of topic tiles, a flipping bulletin
 * strip, a two-item player show drawn at random, and two thread lists. setUpViews creates the
 * HomePageLoader and the adapters. Loads start from a pull, refresh(), onSelected or the retry
 * layout. The loader answers through DataView: showData passes the page to showHomePage, which
 * rebuilds every section and then notifies the host through
 * OnHomeInteractionListener.onPageLoaded. homePage and the shumenStars pool are shared between
 * showHomePage and the "another batch" button.
 */
package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.viewpager.widget.ViewPager;

import app.api.ImageQualityPrefs;
import app.forum.request.HomePageLoader;
import app.forum.request.LoginCallback;
import app.util.DebugLog;
import app.util.EventHandler;
import app.util.ScreenUtils;

import callback.BlockSelectListener;
import app.view.DataView;
import app.callback.RefreshCallback;
import callback.SimpleCallback;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.Banner;
import com.ixtania.founqforum.entity.HomePage;
import com.ixtania.founqforum.entity.ShumenStar;
import com.ixtania.founqforum.entity.Topic;
import com.ixtania.founqforum.ui.PostActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.umeng.analytics.MobclickAgent;

import forum.adapter.ShumenStarAdapter;
import forum.adapter.ThreadListAdapter4;

import app.text.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link HomeFragment.OnHomeInteractionListener} interface
 * to handle interaction events.
 */
public class HomeFragment extends PermissionFragment implements DataView, BlockSelectListener, RefreshCallback {
    private final String TAG = HomeFragment.class.getName();
	private OnHomeInteractionListener listener;

	private PullToRefreshScrollView scrollView;
    private BGABanner banner;
    private TextView bannerTitle;
    private LinearLayout topicsContainer;
    private LinearLayout bulletinLayout;
    private ViewFlipper bulletinFlipper;
    private GridView playerShowGrid;
    private TextView playerShowRefresh;
    private ShumenStarAdapter playerShowAdapter;
    private ListView threadList1;
    private ThreadListAdapter4 threadAdapter1;
    private ListView threadList2;
    private ThreadListAdapter4 threadAdapter2;
    private RelativeLayout loadingLayout;
    private RelativeLayout loadFailedLayout;

    /**
     * Filled in setUpViews. showHomePage reads screenSize[0] for tile widths, so setUpViews must
     * have run before any page is shown.
     */
    private int[] screenSize;
    private int bannerHeight;

    private ImageQualityPrefs imageHelper;
    private HomePageLoader presenter;

    /**
     * The latest page. The banner and bulletin click handlers read this field when tapped, so they
     * act on the most recent page rather than the one present when they were set.
     */
    private HomePage homePage;

    /**
     * Pool of stars not yet shown in the current round. showHomePage resets it, and
     * pickShumenStars refills it when it runs low.
     */
    private List<ShumenStar> shumenStars = new ArrayList<ShumenStar>();

    private void setUpViews() {
        imageHelper = new ImageQualityPrefs(getActivity());
        presenter = new HomePageLoader(getActivity(), this);

        new LoginCallback(getActivity(), new SimpleCallback() {
            @Override
            public void onLoadFailed() {
            }

            @Override
            public void showData(Object... objects) {
            }
        });

        threadAdapter1 = new ThreadListAdapter4(getActivity(), 0);
        threadAdapter2 = new ThreadListAdapter4(getActivity(), 1);
        threadList1.setAdapter(threadAdapter1);
        threadList2.setAdapter(threadAdapter2);

        scrollView.getLoadingLayoutProxy().setRefreshingLabel("加载中...");
        scrollView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
        scrollView.getLoadingLayoutProxy().setReleaseLabel("释放更新");
        // A pull reloads the whole page; hideLoading ends the pull animation when the loader
        // finishes.
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                presenter.loadHomePage();
            }
        });

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) banner.getLayoutParams();
        screenSize = ScreenUtils.getScreenSize(getActivity());
        // Keeps the banner height at 210/750 of screenSize[0]. For 1080, the height is 1080 * 210
        // / 750 = 302 after integer division.
        params.height = bannerHeight = screenSize[0] * 210 / 750;
        banner.setLayoutParams(params);

        // Each banner model is an image URL string built in showHomePage, and the item layout must
        // contain the view sdv_item_fresco_content.
        banner.setAdapter(new BGABanner.Adapter<LinearLayout, String>() {
            @Override
            public void fillBannerItem(BGABanner banner, LinearLayout itemView, String model, int position) {
                SimpleDraweeView imageView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_item_fresco_content);
                imageView.setImageURI(Uri.parse(model));
            }
        });

        playerShowAdapter = new ShumenStarAdapter(getActivity());
        playerShowGrid.setAdapter(playerShowAdapter);

        // Retry swaps the failure layout for the loading layout, and hideLoading hides it again
        // once the loader finishes.
        loadFailedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFailedLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                presenter.loadHomePage();
            }
        });
    }

    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs on every page load and on each "another batch" tap, drawing two stars from the pool.
     */
    private void refreshPlayerShow() {
        List<ShumenStar> picked = pickShumenStars(2);
        playerShowAdapter.setStars(picked);
        playerShowAdapter.notifyDataSetChanged();
    }

    /**
     * Draws num stars without repeats until the pool runs out. Example with 5 stars in the page
     * and num 2: the first call takes 2 of 5 (3 left), and the second takes 2 of 3 (1 left). The
     * third call takes the leftover 1, refills the pool with the other 4 and draws 1 more (3
     * left). If the page has num stars or fewer, all of them are returned every time and the pool
     * is untouched. homePage must already be set.
     */
    public List<ShumenStar> pickShumenStars(int num) {
        List<ShumenStar> result = new ArrayList<ShumenStar>();
        Random random = new Random();

        // The test is strictly greater than num, so a pool of exactly num also takes the refill
        // branch. With a pool of 2 and num 2, it returns both leftovers and draws none.
        if (shumenStars.size() > num) {
            for (int i = 0; i < num; i++) {
                result.add(shumenStars.remove(random.nextInt(shumenStars.size())));
            }
        } else {
            if (homePage.getShumenStars().size() > num) {
                result.addAll(shumenStars);
                shumenStars.clear();
                shumenStars.addAll(homePage.getShumenStars());
                // Removes the leftovers already taken, so one batch cannot hold the same star
                // twice. removeAll matches stars by equals.
                shumenStars.removeAll(result);

                int remaining = num - result.size();
                for (int i = 0; i < remaining; i++) {
                    result.add(shumenStars.remove(random.nextInt(shumenStars.size())));
                }
            } else {
                result.addAll(homePage.getShumenStars());
            }
        }

        // Logs the page's full star list, the drawn batch and the remaining pool.
        DebugLog.logInfo(TAG, "总数" + homePage.getShumenStars().toString());
        DebugLog.logInfo(TAG, "抽取" + result.toString());
        DebugLog.logInfo(TAG, "剩余" + shumenStars.toString());
        return result;
    }

    public void bindViews(View view) {
        scrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
        banner = (BGABanner) view.findViewById(R.id.banner_main_default);
        bannerTitle = (TextView) view.findViewById(R.id.tv_banner_title);
        topicsContainer = (LinearLayout) view.findViewById(R.id.ll_home_topics_container);
        bulletinLayout = (LinearLayout) view.findViewById(R.id.ll_bulletin);
        bulletinFlipper = (ViewFlipper) view.findViewById(R.id.vf_bulletin_banner);
        playerShowGrid = (GridView) view.findViewById(R.id.gl_player_show);
        playerShowRefresh = (TextView) view.findViewById(R.id.tv_home_player_show_another_batch);
        threadList1 = (ListView) view.findViewById(R.id.lv_thread_list_1);
        threadList2 = (ListView) view.findViewById(R.id.lv_thread_list_2);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.layout_loading);
        loadFailedLayout = (RelativeLayout) view.findViewById(R.id.layout_load_failed);
    }

    /**
     * Replaces every section with the page's data. Each section is reset first, so calling this
     * again on refresh leaves no stale items.
     */
    public void showHomePage(HomePage page) {
        // display each components.
        homePage = page;
        // The density level is used as an index into each banner's getImgs() list, so every banner
        // needs an entry at that index.
        int size = ScreenUtils.getDensityLevel(getActivity());

        List<String> imageUrls = new ArrayList<String>();
        if (homePage.getBanners().size() > 0) {
            for (Banner banner: homePage.getBanners()) {
                String url = banner.getImgs().get(size);
                // The ImageQualityPrefs suffix is appended to every banner URL.
                url += imageHelper.getQualitySuffix();
                imageUrls.add(url);
            }
            this.banner.setData(R.layout.item_banner_fresco, imageUrls, null);
            // The auto-play interval and the first title come from banner 0. Until another page is
            // selected, tapping the title opens banner 0's click target.
            this.banner.setAutoPlayInterval(homePage.getBanners().get(0).getDuration());
            bannerTitle.setText(homePage.getBanners().get(0).getTitle());
            bannerTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventHandler.handleClick(getActivity(), homePage.getBanners().get(0).getClick());
                    MobclickAgent.onEvent(getActivity(), "homepage_banner");
                }
            });
            this.banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }

                @Override
                public void onPageSelected(final int position) {
                    bannerTitle.setText(homePage.getBanners().get(position).getTitle());
                    bannerTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EventHandler.handleClick(getActivity(), homePage.getBanners().get(position).getClick());
                            MobclickAgent.onEvent(getActivity(), "homepage_banner");
                        }
                    });
                }
            });
            this.banner.setDelegate(new BGABanner.Delegate<LinearLayout, String>() {
                @Override
                public void onBannerItemClick(BGABanner bgaBanner, LinearLayout linearLayout, String s, int i) {
                    // i is the clicked item's index in the same banner order.
                    EventHandler.handleClick(getActivity(), homePage.getBanners().get(i).getClick());
                    MobclickAgent.onEvent(getActivity(), "homepage_banner");
                }
            });
            this.banner.setVisibility(View.VISIBLE);
            bannerTitle.setVisibility(View.VISIBLE);
        } else {
            // With no banners, the page listener is removed along with hiding the banner, since
            // its handler indexes the banner list.
            this.banner.setOnPageChangeListener(null);
            this.banner.setVisibility(View.GONE);
            bannerTitle.setVisibility(View.GONE);
        }

        // Topic tiles are rebuilt from scratch on every load, so a refresh does not duplicate
        // them.
        topicsContainer.removeAllViews();
        for (int i = 0; i < homePage.getTopics().size(); i ++) {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.linearlayout_topic, null);
            topicsContainer.addView(layout);
            // An inflated view with a null parent gets layout params only after addView, which is
            // why the tile is added before it is resized. The width is screenSize[0] / 4.5, for
            // example 1080 / 4.5 = 240.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
            params.width = (int) (screenSize[0] / 4.5f);
            layout.setLayoutParams(params);
            SimpleDraweeView image = (SimpleDraweeView) layout.findViewById(R.id.sdv_home_topic);
            TextView title = (TextView) layout.findViewById(R.id.tv_home_topics_title);
            final Topic topic = homePage.getTopics().get(i);
            image.setImageURI(topic.getImg());
            title.setText(topic.getTitle());
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventHandler.handleClick(getActivity(), topic.getClick());
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("topic_name", topic.getTitle());
                    MobclickAgent.onEvent(getActivity(), "homepage_topic", map);
                }
            });
        }

        // The strip is hidden when there are no bulletins, but the flipper is still cleared below,
        // so items from an older page do not remain.
        if (homePage.getBulletins().size() == 0) {
            bulletinLayout.setVisibility(View.GONE);
        } else {
            bulletinLayout.setVisibility(View.VISIBLE);
        }
        bulletinFlipper.removeAllViews();
        for (int i = 0; i < homePage.getBulletins().size(); i++) {
            View view = View.inflate(getActivity(), R.layout.layout_vf_home_banner, null);
            bulletinFlipper.addView(view);
            TextView textView = (TextView) view.findViewById(R.id.tv_bulletin_title);
            String title = homePage.getBulletins().get(i).getTitle();
            // If a bracketed part such as 【x】 is found, it is rebuilt with its brackets and
            // wrapped in a colored font tag. Titles without brackets go through Html.fromHtml
            // unchanged.
            String subTitle = StringUtil.substringBetween(title, "【", "】");
            if (subTitle != null) {
                subTitle = "【" + subTitle + "】";
                title = StringUtil.replace(title, subTitle, "<font color='#DA251E'>" + subTitle + "</font>");
            }
            textView.setText(Html.fromHtml(title));
        }
        bulletinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), PostActivity.class);
                // The displayed child index maps back to a bulletin because the flipper children
                // were added in list order just above.
                intent.putExtra("thread_id", homePage.getBulletins().get(bulletinFlipper.getDisplayedChild()).getThreadID());
                getActivity().startActivity(intent);

                MobclickAgent.onEvent(getActivity(), "homepage_headline");
            }
        });

        // Resets the pool to the new page's stars before the first draw, so stars left from an
        // earlier page are not shown.
        shumenStars.clear();
        shumenStars.addAll(homePage.getShumenStars());


        refreshPlayerShow();
        // The handler is set again on each load; each tap draws the next two stars from the pool.
        playerShowRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshPlayerShow();
            }
        });

        // Each adapter gets its own list from the page and is redrawn.
        threadAdapter1.setThreads(homePage.getThreadSimpleList1());
        threadAdapter2.setThreads(homePage.getThreadSimpleList2());
        threadAdapter1.notifyDataSetChanged();
        threadAdapter2.notifyDataSetChanged();

        // Returns to the top after a load so the new content starts from the banner.
        scrollView.getRefreshableView().smoothScrollTo(0, 0);
        // listener is set in onAttach and cleared in onDetach(); this call expects it to still be set.
        listener.onPageLoaded(Uri.parse("founqforum://com.ixtania.founqforum.ui.fragment.homefragment/loaded"));
    }

    @Override
    public void refresh() {
        // Jumps to the top at once, then starts a load with the refresh header showing.
        scrollView.getRefreshableView().scrollTo(0, 0);
        onSelected();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void onLoadFailed() {
        loadFailedLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showData(Object... objects) {
        // A page that arrives after onDetach has no activity or listener to show it with.
        if (!isAdded()) {
            return;
        }
        showHomePage((HomePage) objects[0]);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement OnHomeInteractionListener makes attaching throw, so
        // listener is set whenever the fragment is attached.
        if (context instanceof OnHomeInteractionListener) {
            listener = (OnHomeInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void hideLoading() {
        // Ends the pull-to-refresh animation and hides the loading layout.
        scrollView.onRefreshComplete();
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onSelected(Object... objects) {
        // Opens the refresh header from code before loading; hideLoading closes it.
        scrollView.setRefreshing(true);
        presenter.loadHomePage();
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
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        bindViews(view);
        setUpViews();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the activity after detach; the isAdded check in showData keeps showHomePage
        // from running while the listener is null.
        listener = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The bulletin flipper runs only while the fragment is shown and stops when it is hidden.
        if (!hidden) {
            bulletinFlipper.startFlipping();
        } else {
            bulletinFlipper.stopFlipping();
        }
    }


    /**
     * Host contract: onPageLoaded receives a fixed URI at the end of every showHomePage.
     */
    public interface OnHomeInteractionListener {
        void onPageLoaded(Uri uri);
    }
}
