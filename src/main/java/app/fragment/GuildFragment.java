/*
 * Drives the guild home page: a banner carousel, entry tiles for guild features, and an exit or
 * disband action whose wording and result depend on the member's level. GuildPresenter fetches a
 * GuildMain; showData passes it to showGuild, which stores it in the public guildMain field,
 * redraws every section and sets dataLoaded. The click handlers and the exit dialog then read that
 * same stored object. Loads start from onSelected, reached by a pull, by lazy visibility, by the
 * catch-up at the end of initViews and by results with request code 10086. onCreateView must call
 * bindViews before initViews, since setup dereferences the bound views.
 */
package app.fragment;

import app.api.H5Urls;
import app.api.ImageQualityPrefs;
import app.forum.request.ApplyInfoCallback;
import app.forum.request.GuildDisbandCallback;
import app.forum.request.GuildPresenter;
import app.forum.request.LoginCallback;
import app.forum.request.LogoutCallback;
import app.util.EventHandler;
import app.util.ScreenUtils;
import app.util.UiUtils;
import app.util.UserPrefs;
import callback.BlockSelectListener;
import app.view.DataView;
import callback.SimpleCallback;
import app.text.StringUtil;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.Banner;
import com.ixtania.founqforum.entity.GuildMain;
import com.ixtania.founqforum.entity.ProgressInfo;
import com.ixtania.founqforum.entity.User;
import com.ixtania.founqforum.ui.GuildActiveActivity;
import com.ixtania.founqforum.ui.GuildBuiltActivity;
import com.ixtania.founqforum.ui.GuildListActivity;
import com.ixtania.founqforum.ui.GuildMemberActivity;
import com.ixtania.founqforum.ui.GuildMemberAuditActivity;
import com.ixtania.founqforum.ui.GuildRankActivity;
import com.ixtania.founqforum.ui.GuildWaitActivity;
import com.ixtania.founqforum.ui.HonorMallActivity;
import com.ixtania.founqforum.ui.MainActivity;
import com.ixtania.founqforum.ui.MyGuildActivity;
import com.ixtania.founqforum.ui.WebHelpActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

public class GuildFragment extends LazyLoadFragment implements DataView, BlockSelectListener, View.OnClickListener {
    private PullToRefreshScrollView refreshScrollView;

    /**
     * Last loaded guild data; it is null until the first successful load, which is why the click
     * handlers check it before use.
     */
    public GuildMain guildMain;
    /**
     * Filled by the build-guild check in onClick and handed to the waiting page when an
     * application already exists.
     */
    private ProgressInfo progressInfo;
    private GuildPresenter guildPresenter;

    private BGABanner banner;
    private TextView bannerTitle;
    private TextView applyCountText;
    private FrameLayout applyCountContainer;

    private LinearLayout myGuildLayout;
    private LinearLayout buildGuildLayout;
    private LinearLayout joinGuildLayout;
    private LinearLayout rankLayout;
    private LinearLayout applicationLayout;
    private LinearLayout membersLayout;
    private LinearLayout mallLayout;
    private LinearLayout actContainerLayout;
    private LinearLayout actLayout;
    private LinearLayout helpLayout;

    /**
     * Together with the inherited visibleToUser flag these gate every lazy load; dataLoaded can
     * also be cleared by an account change in onVisibleLoad.
     */
    private boolean viewCreated;
    private boolean dataLoaded;

    private TextView exitText;

    private GuildListener listener;

    /**
     * Set only when the host is a MainActivity; showData uses it to adjust the toolbar.
     */
    private MainActivity mainActivity;

    private void initViews() {
        // The presenter reports back through this fragment's DataView methods, so showData,
        // hideLoading and onLoadFailed receive its results.
        guildPresenter = new GuildPresenter(getActivity(), this);
        // Both callback methods are empty, so whatever this LoginCallback reports is ignored by
        // this page.
        new LoginCallback(getActivity(), new SimpleCallback() {
            @Override
            public void onLoadFailed() {
                // do nothing
            }

            @Override
            public void showData(Object... dataObj) {
                // do nothing
            }
        });

        refreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("加载中...");
        refreshScrollView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
        refreshScrollView.getLoadingLayoutProxy().setReleaseLabel("释放更新");

        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                onSelected();
            }
        });

        // banner height keeps a 750:210 ratio to the screen width
        LinearLayout.LayoutParams bannerLayoutParams = (LinearLayout.LayoutParams) banner.getLayoutParams();
        // Multiplying before dividing keeps integer precision: a first size entry of 1080 gives
        // 1080 * 210 / 750 = 302 pixels.
        bannerLayoutParams.height = ScreenUtils.getScreenSize(getActivity())[0] * 210 / 750;
        banner.setLayoutParams(bannerLayoutParams);
        // Each banner model is an image URL string built in showGuild and shown in the item's
        // Fresco view.
        banner.setAdapter(new BGABanner.Adapter<LinearLayout, String>() {
            @Override
            public void fillBannerItem(BGABanner banner, LinearLayout itemView, String model, int position) {
                SimpleDraweeView imageView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_item_fresco_content);
                imageView.setImageURI(Uri.parse(model));
            }
        });

        // A single onClick in this fragment dispatches every tile and the exit label by view id.
        exitText.setOnClickListener(this);

        myGuildLayout.setOnClickListener(this);
        buildGuildLayout.setOnClickListener(this);
        joinGuildLayout.setOnClickListener(this);
        rankLayout.setOnClickListener(this);
        applicationLayout.setOnClickListener(this);
        membersLayout.setOnClickListener(this);
        mallLayout.setOnClickListener(this);
        actLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);

        // Set last so onSelected never runs before refreshScrollView and guildPresenter exist. The
        // load here covers a page that was shown before its view was built.
        viewCreated = true;
        if (visibleToUser && !dataLoaded) {
            onSelected();
        }
    }

    public static GuildFragment newInstance(String param1, String param2) {
        GuildFragment fragment = new GuildFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onVisibleLoad() {
        // When the logged-in user differs from the member the loaded data belongs to, dataLoaded
        // is cleared so the page fetches again for the new account. Example: data was loaded for
        // uid 5 and uid 7 now holds the token, so the check below triggers a reload. With no user
        // or an empty token the flag is left as it was.
        User user = UserPrefs.loadUser(getActivity());
        if (user != null && !StringUtil.isEmpty(user.getToken())) {
            if (guildMain != null && guildMain.getUserInfoMember().getUid() != user.getUid()) {
                dataLoaded = false;
            }
        }

        if (viewCreated && visibleToUser && !dataLoaded) {
            onSelected();
        }
    }

    public interface GuildListener {
    }

    public GuildFragment() {
        // Required empty public constructor
    }

    /**
     * Only looks up views from fragment_guild; it must run before initViews, which attaches
     * listeners and adapters to them.
     */
    public void bindViews(View view) {
        refreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);

        banner = (BGABanner) view.findViewById(R.id.banner_guild_default);
        bannerTitle = (TextView) view.findViewById(R.id.tv_banner_title);

        applyCountText = (TextView) view.findViewById(R.id.tv_guild_appication_msg_count);
        applyCountContainer = (FrameLayout) view.findViewById(R.id.fl_count_container);

        exitText = (TextView) view.findViewById(R.id.tv_guild_exit);

        myGuildLayout = (LinearLayout) view.findViewById(R.id.ll_guild_my);
        buildGuildLayout = (LinearLayout) view.findViewById(R.id.ll_guild_build);
        joinGuildLayout = (LinearLayout) view.findViewById(R.id.ll_guild_join);
        rankLayout = (LinearLayout) view.findViewById(R.id.ll_guild_rank);
        applicationLayout = (LinearLayout) view.findViewById(R.id.ll_guild_appication);
        membersLayout = (LinearLayout) view.findViewById(R.id.ll_guild_members_list);
        mallLayout = (LinearLayout) view.findViewById(R.id.ll_guild_mall);
        actContainerLayout = (LinearLayout) view.findViewById(R.id.ll_guild_act_container);
        actLayout = (LinearLayout) view.findViewById(R.id.ll_guild_act);
        helpLayout = (LinearLayout) view.findViewById(R.id.ll_guild_help);
    }

    /**
     * Reads guildMain throughout, so it depends on a completed load; the exit label that opens it
     * is visible only when showGuild found a guild.
     */
    public void showExitDialog() {
        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_guild_exit_dialog, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
        dialog.setContentView(dialogView);

        // design_bottom_sheet is the Material container around the dialog content; clearing its
        // background lets the inflated layout's own background show.
        View bottomSheet = dialog.getWindow()
                .findViewById(R.id.design_bottom_sheet);
        bottomSheet.setBackgroundResource(android.R.color.transparent);
        dialog.show();

        Button yesButton = (Button) dialogView.findViewById(R.id.btn_yes);
        Button cancelButton = (Button) dialogView.findViewById(R.id.btn_cancel);

        TextView warningText = (TextView) dialogView.findViewById(R.id.tv_warning);
        // Level 1 is the only level the code lets disband; every other level gets the leave
        // warning and leaves instead.
        if (guildMain.getUserInfoMember().getMemberSimple().getLevel() == 1) {
            warningText.setText("你确定要解散公会吗？");
        } else {
            warningText.setText("退出公会后，24小时之后才能加入其他公会");
        }

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The level is read again at click time, so a reload between opening and
                // confirming acts on the newest data.
                if (guildMain.getUserInfoMember().getMemberSimple().getLevel() == 1) {
                    new GuildDisbandCallback(getActivity(), GuildFragment.this)
                            .disbandGuild(guildMain.getUserInfoMember().getMemberSimple().getGuildId());
                } else {
                    new LogoutCallback(getActivity(), GuildFragment.this)
                            .logout(guildMain.getUserInfoMember().getMemberSimple().getGuildId());
                }

                // The dialog closes as soon as the request starts; the outcome reaches this
                // fragment through the callback it was given.
                dialog.cancel();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

    }

    public void showGuild(GuildMain guildMain) {
        this.guildMain = guildMain;
        // The density level is used as an index into each banner's image list, so every banner
        // needs an entry at that index.
        int density = ScreenUtils.getDensityLevel(getActivity());

        List<String> bannerSrc = new ArrayList<>();
        if (this.guildMain.getBanners().size() > 0) {
            for (Banner banner : this.guildMain.getBanners()) {
                // The quality suffix is appended directly onto each image URL before it reaches
                // the banner adapter.
                bannerSrc.add(banner.getImgs().get(density) + new ImageQualityPrefs(getActivity()).getQualitySuffix());
            }

            this.banner.setData(R.layout.item_banner_fresco, bannerSrc, null);
            // Interval and starting title come from the first banner only; later titles follow
            // page changes.
            this.banner.setAutoPlayInterval(this.guildMain.getBanners().get(0).getDuration());
            this.bannerTitle.setText(this.guildMain.getBanners().get(0).getTitle());

            this.banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(final int position) {
                    // position is final so the click listener created below keeps pointing at the
                    // banner whose title is shown.
                    GuildFragment.this.bannerTitle.setText(GuildFragment.this.guildMain.getBanners().get(position).getTitle());
                    GuildFragment.this.bannerTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EventHandler.handleClick(getActivity(),
                                    GuildFragment.this.guildMain.getBanners().get(position).getClick());
                        }
                    });
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            this.banner.setDelegate(new BGABanner.Delegate<LinearLayout, String>() {
                @Override
                public void onBannerItemClick(BGABanner banner, LinearLayout itemView, String model, int position) {
                    EventHandler.handleClick(getActivity(),
                            GuildFragment.this.guildMain.getBanners().get(position).getClick());
                }
            });

            this.banner.setVisibility(View.VISIBLE);
            this.bannerTitle.setVisibility(View.VISIBLE);
        } else {
            // Dropping the page listener stops callbacks from indexing into an empty banner list
            // while the banner is hidden.
            this.banner.setOnPageChangeListener(null);

            this.banner.setVisibility(View.GONE);
            this.bannerTitle.setVisibility(View.GONE);
        }

        // A member sees the my-guild, members and activities tiles plus the exit label; a
        // non-member sees build and join instead.
        if (this.guildMain.getUserInfoMember().isHasGuild()) {
            // Levels 1 to 3 get the applications tile and its badge; level 4 and above do not.
            if (this.guildMain.getUserInfoMember().getMemberSimple().getLevel() < 4) {
                this.applicationLayout.setVisibility(View.VISIBLE);
                if (this.guildMain.getJoinNum() > 0) {
                    this.applyCountContainer.setVisibility(View.VISIBLE);

                    // Badge rules: 0 hides it, 1 to 99 shows the exact number, and 100 or more
                    // shows 99+.
                    if (this.guildMain.getJoinNum() > 99) {
                        this.applyCountText.setText("99+");
                    } else {
                        this.applyCountText.setText(this.guildMain.getJoinNum() + "");
                    }
                } else {
                    this.applyCountContainer.setVisibility(View.GONE);
                }

                // The label matches the dialog: level 1 disbands, other levels leave.
                if (this.guildMain.getUserInfoMember().getMemberSimple().getLevel() == 1) {
                    this.exitText.setText("解散公会");
                } else {
                    this.exitText.setText("退出公会");
                }
            } else {
                this.applicationLayout.setVisibility(View.GONE);
                this.exitText.setText("退出公会");   // after an account change the label may still say disband
            }

            this.myGuildLayout.setVisibility(View.VISIBLE);
            this.buildGuildLayout.setVisibility(View.GONE);
            this.joinGuildLayout.setVisibility(View.GONE);

            this.membersLayout.setVisibility(View.VISIBLE);
            this.actContainerLayout.setVisibility(View.VISIBLE);

            this.exitText.setVisibility(View.VISIBLE);
        } else {
            this.myGuildLayout.setVisibility(View.GONE);
            this.buildGuildLayout.setVisibility(View.VISIBLE);
            this.joinGuildLayout.setVisibility(View.VISIBLE);

            this.applicationLayout.setVisibility(View.GONE);

            this.membersLayout.setVisibility(View.GONE);
            this.actContainerLayout.setVisibility(View.GONE);

            this.exitText.setVisibility(View.GONE);
        }

        // Set only after a full redraw, so a failed load leaves the page eligible for the next
        // lazy load.
        dataLoaded = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both the audit and member pages are started with this code; the reload happens whatever
        // the result code is.
        if (requestCode == 10086) {
            onSelected();
        }
    }

    @Override
    public void showData(Object... param) {
        GuildMain guildMain = (GuildMain) param[0];
        showGuild(guildMain);
        // Relies on mainActivity having been set in onAttach.
        mainActivity.adjustToolbar(2);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Keeping a MainActivity reference is optional; only the GuildListener check below is
        // enforced and throws.
        if (context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
        }

        if (context instanceof GuildListener) {
            listener = (GuildListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onLoadFailed() {

    }

    @Override
    public void hideLoading() {
        // Ends only the pull indicator; this page has no separate loading overlay.
        refreshScrollView.onRefreshComplete();
    }

    @Override
    public void onSelected(Object... params) {
        // Each load fetches the whole page, and the result redraws every section through
        // showGuild.
        refreshScrollView.setRefreshing(true);
        guildPresenter.loadGuildMain();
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
    public void onClick(View view) {
        // One Intent serves every branch; each case sets its own target class and extras before
        // starting it.
        Intent intent = new Intent();

        switch (view.getId()) {
            case R.id.ll_guild_act:
                // Acts only for a guild member; without loaded data or membership a toast explains
                // why.
                if (guildMain == null || !guildMain.getUserInfoMember().isHasGuild()) {
                    UiUtils.showToast(getActivity(), "您需要先加入一个公会", Toast.LENGTH_SHORT);
                } else {
                    intent.setClass(getActivity(), GuildActiveActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.ll_guild_appication:
                // Does nothing without a guild; with no pending applications a toast replaces the
                // audit page.
                if (guildMain != null && guildMain.getUserInfoMember().isHasGuild()) {
                    if (guildMain.getJoinNum() > 0) {
                        intent.setClass(getActivity(), GuildMemberAuditActivity.class);
                        intent.putExtra("userinfo_member", guildMain.getUserInfoMember());
                        startActivityForResult(intent, 10086);
                    } else {
                        UiUtils.showToast(getActivity(), "暂时没有人申请加入公会", Toast.LENGTH_SHORT);
                    }
                }
                break;

            case R.id.ll_guild_build:
                // The decision is asynchronous: the captured intent is filled and started only
                // when the apply info arrives, and nothing happens on failure.
                new ApplyInfoCallback(getActivity(),
                        new SimpleCallback() {
                            @Override
                            public void onLoadFailed() {
                                // do nothing
                            }

                            @Override
                            public void showData(Object... dataObj) {
                                progressInfo = (ProgressInfo) dataObj[0];

                                // Status 0 opens the build form; any other status opens the
                                // waiting page with the progress info attached.
                                if (progressInfo.getApplyStatus() == 0) {
                                    intent.setClass(getActivity(), GuildBuiltActivity.class);
                                    startActivity(intent);
                                } else {
                                    intent.setClass(getActivity(), GuildWaitActivity.class);
                                    Bundle guildWaitBundle = new Bundle();
                                    guildWaitBundle.putSerializable("progress_info", progressInfo);
                                    intent.putExtras(guildWaitBundle);
                                    startActivity(intent);
                                }

                            }
                        }
                ).loadApplyInfo();
                break;

            case R.id.ll_guild_help:
                intent.setClass(getActivity(), WebHelpActivity.class);
                intent.putExtra("web_title", "帮助");
                intent.putExtra("web_url", new H5Urls(getActivity()).helpExplainUrl());
                startActivity(intent);
                break;

            case R.id.ll_guild_join:
                intent.setClass(getActivity(), GuildListActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_guild_mall:
                intent.setClass(getActivity(), HonorMallActivity.class);
                // The mall opens for everyone; member info is attached only when the user belongs
                // to a guild.
                if (guildMain != null && guildMain.getUserInfoMember().isHasGuild()) {
                    intent.putExtra("userinfo_member", guildMain.getUserInfoMember());
                }
                startActivity(intent);
                break;

            case R.id.ll_guild_members_list:
                if (guildMain == null || !guildMain.getUserInfoMember().isHasGuild()) {
                    UiUtils.showToast(getActivity(), "您需要先加入一个公会", Toast.LENGTH_SHORT);
                } else {
                    intent.setClass(getActivity(), GuildMemberActivity.class);
                    intent.putExtra("userinfo_member", guildMain.getUserInfoMember());
                    // Started for result so onActivityResult reloads the page when this screen
                    // returns.
                    startActivityForResult(intent, 10086);
                }
                break;

            case R.id.ll_guild_my:
                if (guildMain == null || !guildMain.getUserInfoMember().isHasGuild()) {
                    UiUtils.showToast(getActivity(), "您需要先加入一个公会", Toast.LENGTH_SHORT);
                } else {
                    intent.setClass(getActivity(), MyGuildActivity.class);
                    intent.putExtra("userinfo_member", guildMain.getUserInfoMember());
                    startActivity(intent);
                }
                break;

            case R.id.ll_guild_rank:
                intent.setClass(getActivity(), GuildRankActivity.class);
                startActivity(intent);
                break;

            case R.id.tv_guild_exit:
                // The dialog reads guildMain, which is loaded here because the exit label is only
                // visible after showGuild found a guild.
                showExitDialog();
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guild, container, false);

        // bindViews must come first, since initViews dereferences every view it binds.
        bindViews(view);
        initViews();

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
