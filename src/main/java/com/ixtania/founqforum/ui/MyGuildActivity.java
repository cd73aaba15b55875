/*
 * Shows the member's own guild: a header with guild details, a row of topic tabs and a ViewPager
 * with one ThreadListFragment per guild thread topic, plus sign-in, sharing and a browse-settings
 * popup. onCreate binds views and then builds tabs and pages, and the last step of that calls
 * onSelected, which asks GuildRequest to load the guild; the request answers through the DataView
 * callbacks, and showData hands the Guild to bindGuildInfo. threadTopics, tabViews and fragments
 * are filled in the same topic order and indexed by the same tab index, so selectedTab, set by the
 * page listener, picks the topic for the post button and new posts. Child screens started with
 * request code 10800 cause a guild reload on return, and code 10086 carries back a browse sort.
 */
package com.ixtania.founqforum.ui;

import app.forum.request.GuildRequest;
import app.forum.request.SignInRequest;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import callback.BlockSelectListener;
import app.view.DataView;
import callback.SimpleCallback;

import app.fragment.ThreadListFragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.BrowseConfig;
import com.ixtania.founqforum.entity.Guild;
import com.ixtania.founqforum.entity.ShareInfo;
import com.ixtania.founqforum.entity.ThreadTopic;
import com.ixtania.founqforum.entity.UserInfoMember;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.util.AppPrefs;
import app.util.ScreenUtils;
import app.util.ShareHelper;
import app.util.UiUtils;
import app.util.UserPrefs;
import app.text.StringUtil;
import compat.ColorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the DataView for guild loading and as the BlockSelectListener whose onSelected reloads
 * the guild.
 */
public class MyGuildActivity extends BaseActivity implements DataView, BlockSelectListener {

    private SimpleDraweeView sdvGuildLogo;

    private TextView tvGuildName;
    private TextView tvGuildId;
    private FrameLayout flGuildLevel;
    private TextView tvGuildLevel;
    private TextView tvGuildDescription;
    private TextView tvGuildInternalNews;
    private TextView tvGuildMemberNum;
    private TextView tvGuildProsperity;
    private Button btnGuildSign;

    private LinearLayout llTabBar;
    private HorizontalScrollView hsvTabBar;

    private ViewPager vpCampusPart;
    private List<Fragment> fragments;

    private FloatingActionButton fbtnNewPost;

    /**
     * Replaced in initTabsAndPages by the configured topic list; its order fixes the index of each
     * tab, fragment and pager page.
     */
    private ArrayList<ThreadTopic> threadTopics = new ArrayList<>();
    private UserInfoMember userInfoMember;
    private Guild guild;
    /**
     * Must be set before bindGuildInfo runs, because that method picks the sign button state from
     * it.
     */
    private boolean isSigned;
    private ShareInfo shareInfo;

    /**
     * Index of the current page, starting at 0 to match setCurrentItem(0); kept in step only by
     * TabPageChangeListener.onPageSelected.
     */
    private int selectedTab;
    /**
     * Starts at 0, the same default used when reading the result extra, so a result of 0 causes no
     * reload.
     */
    private int browseSort;

    private RelativeLayout layoutLoading;
    private RelativeLayout layoutLoadFailed;

    /**
     * Indexed by browse mode minus one, so mode 1 picks index 0 and mode 2 picks index 1; tabIcons
     * follows the same rule.
     */
    private String[] tabNames = {"精华帖", "全部帖子"};
    private int[] tabIcons = {R.drawable.icon_hot, R.drawable.icon_all};
    /**
     * One inflated tab per topic, at the same index as threadTopics and fragments.
     */
    private View[] tabViews;

    private GuildRequest guildPresenter;

    /**
     * ShareHelper posts to this handler: what 1 shows the success toast, what 2 shows the failure
     * toast, and any other value is ignored.
     */
    private Handler shareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    // 成功
                    Toast.makeText(MyGuildActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                } break;
                case 2: {
                    // 失败
                    Toast.makeText(MyGuildActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
                    // For the failure message the Throwable travels in msg.obj and is only
                    // printed.
                    Throwable throwable = (Throwable)msg.obj;
                    throwable.printStackTrace();
                } break;
                default: break;
            }
        };
    };

    /**
     * Needs setContentView to have run first; until this method runs, every view field is null.
     */
    private void bindViews() {
        sdvGuildLogo = (SimpleDraweeView) findViewById(R.id.sdv_guild_logo);
        tvGuildName = (TextView) findViewById(R.id.tv_guild_name);
        tvGuildId = (TextView) findViewById(R.id.tv_guild_id);
        flGuildLevel = (FrameLayout) findViewById(R.id.fl_guild_level);
        tvGuildLevel = (TextView) findViewById(R.id.tv_guild_level);
        tvGuildDescription = (TextView) findViewById(R.id.tv_guild_description);
        tvGuildInternalNews = (TextView) findViewById(R.id.tv_guild_internal_news);
        tvGuildMemberNum = (TextView) findViewById(R.id.tv_guild_member_num);
        tvGuildProsperity = (TextView) findViewById(R.id.tv_guild_prosperity);
        btnGuildSign = (Button) findViewById(R.id.btn_guild_sign);

        fbtnNewPost = (FloatingActionButton) findViewById(R.id.fbtn_new_post);
        layoutLoading = (RelativeLayout) findViewById(R.id.layout_loading);
        layoutLoadFailed = (RelativeLayout) findViewById(R.id.layout_load_failed);

        llTabBar = (LinearLayout) findViewById(R.id.ll_tabbar);
        hsvTabBar = (HorizontalScrollView) findViewById(R.id.hsv_tabbar);

        vpCampusPart = (ViewPager) findViewById(R.id.vp_campuspart);
    }

    private void initTabsAndPages() {
        // The launching Intent must carry this extra, since the guild id and member level are read
        // from it here and in several later methods.
        userInfoMember = (UserInfoMember) getIntent().getSerializableExtra("userinfo_member");

        guildPresenter = new GuildRequest(this, this);

        threadTopics = AppPrefs.getConfigs(this).getGuildThreadTopicList();

        // The names are joined so one text measurement gives the total label width. tabWidth adds
        // 10dp on each side of every tab, for example 3 topics with 10dp = 30px and 300px of text
        // give 30*2*3 + 300 = 480px.
        String topics = "";
        for (int i = 0; i < threadTopics.size(); i++) {
            topics += threadTopics.get(i).getName();
        }
        float topicsWidth = ScreenUtils.measureTextWidth(this, topics);
        int tabWidth = (int) (ScreenUtils.dpToPx(this, 10)*2*threadTopics.size() + topicsWidth);
        int[] screenSize = ScreenUtils.getScreenSize(this);

        // spread the tabs over the screen width when they all fit
        int padding = 0;
        if (tabWidth < screenSize[0]) {
            // Shares the spare width evenly on both sides of each tab. With a 1080px screen and
            // 300px of text over 3 topics this gives (1080 - 300) / 3 / 2 = 130px, and 3 * (130*2)
            // + 300 = 1080, so the tabs fill the screen exactly.
            padding = (int) ((screenSize[0] - topicsWidth)/threadTopics.size()/2);
        }

        tabViews = new View[threadTopics.size()];
        for (int i = 0; i < threadTopics.size(); i++) {
            ThreadTopic topic = threadTopics.get(i);
            // Inflated without a parent, so the layout params are set by hand before the view is
            // added to the bar.
            tabViews[i] = View.inflate(this, R.layout.layout_thread_topic, null);
            tabViews[i].setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // A padding of 0 means the tabs did not fit on screen, so each container keeps its
            // layout's own padding and the bar scrolls.
            if (padding != 0) {
                LinearLayout container = tabViews[i].findViewById(R.id.ll_container);
                container.setPadding(padding, 0, padding, 0);
            }

            TextView tvTabName = (TextView) tabViews[i].findViewById(R.id.tv_tab_name);
            ImageView ivShortline = (ImageView) tabViews[i].findViewById(R.id.iv_shortline);

            tvTabName.setText(topic.getName());
            tabViews[i].setOnClickListener(new TabClickListener(i));
            // Tab 0 is highlighted here because the page listener is added only after
            // setCurrentItem(0), so onPageSelected never runs for the first page.
            if (i == 0) {
                tvTabName.setTextColor(ColorUtil.getColor(this, R.color.colorPrimary));
                ivShortline.setVisibility(View.VISIBLE);
            } else {
                tvTabName.setTextColor(ColorUtil.getColor(this, android.R.color.black));
                ivShortline.setVisibility(View.INVISIBLE);
            }

            llTabBar.addView(tabViews[i]);
        }

        fragments = new ArrayList<Fragment>();
        for (int i = 0; i < threadTopics.size(); i++) {
            ThreadTopic topic = threadTopics.get(i);
            // Each fragment is made for one topic and for the guild id taken from the intent's
            // member data.
            fragments.add(ThreadListFragment.newInstance(topic, userInfoMember.getMemberSimple().getGuildId()));
        }

        // The limit equals the topic count, so every page stays attached and the instances in
        // fragments stay live.
        vpCampusPart.setOffscreenPageLimit(threadTopics.size());
        vpCampusPart.setAdapter(new TopicPagerAdapter(getSupportFragmentManager(), fragments));
        vpCampusPart.setCurrentItem(0);
        vpCampusPart.addOnPageChangeListener(new TabPageChangeListener());

        fbtnNewPost.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onNewPostClick();
            }
        });

        // Tapping the failure layout swaps it for the loading layout and asks for the guild again.
        layoutLoadFailed.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutLoadFailed.setVisibility(View.GONE);
                layoutLoading.setVisibility(View.VISIBLE);
                onSelected();
            }
        });

        // First load; hideLoading and onLoadFailed later resolve the loading layout.
        onSelected();
    }

    /**
     * Runs after the browse mode or sort changes. The selected fragment reloads through
     * onSelected, and every other fragment is only marked as not loaded.
     */
    private void updateFragmentVisibility() {
        for (int i = 0; i < fragments.size(); i++) {
            // The cast holds because initTabsAndPages puts only ThreadListFragment instances in
            // the list, and the adapter writes back only what it instantiates.
            ThreadListFragment fragment = (ThreadListFragment) fragments.get(i);
            if (i == selectedTab) {
                fragment.onSelected();
            } else {
                fragment.setDataLoaded(false);
            }
        }
    }

    @Override
    public void onLoadFailed() {
        // Only shows the retry layout; hiding the loading layout is left to hideLoading.
        layoutLoadFailed.setVisibility(View.VISIBLE);
    }

    @Override
    public void showData(Object... params) {
        // Expects params in the order Guild, Boolean sign flag, ShareInfo. The flag and share info
        // are stored before bindGuildInfo runs, since that method reads isSigned.
        shareInfo = (ShareInfo) params[2];
        isSigned = (Boolean) params[1];
        bindGuildInfo((Guild) params[0]);
    }

    @Override
    public void showLoading() { }

    @Override
    public void hideLoading() {
        layoutLoading.setVisibility(View.GONE);
    }

    /**
     * Called on first load, on retry and on a 10800 result; params are ignored and the guild id
     * always comes from the intent's member data.
     */
    @Override
    public void onSelected(Object... params) {
        guildPresenter.loadGuild(userInfoMember.getMemberSimple().getGuildId());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The result from BrowseSettingActivity; fragments reload only when the returned sort
            // differs from the one last seen.
            case 10086: {
                int mode = data.getIntExtra("browse_config_sort", 0);
                if (mode != browseSort) {
                    browseSort = data.getIntExtra("browse_config_sort", 0);
                    updateFragmentVisibility();
                }
            }
            break;
            // Returned from the member list or one of the edit screens, so the guild header is
            // loaded again.
            case 10800: {
                onSelected();
            }
            break;
            default: break;
        }
    }

    /**
     * Dispatches on the id of the tapped view. One Intent is made up front and used only by the
     * two cases that start another screen.
     */
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.ibtn_return: {
                finish();
            }
            break;
            case R.id.ibtn_forum_menu: {
                showBrowseSettingsMenu(view);
            }
            break;
            case R.id.iv_share: {
                showShareDialog();
            }
            break;
            case R.id.ll_guild_member: {
                intent.setClass(this, GuildMemberActivity.class);
                intent.putExtra("userinfo_member", userInfoMember);
                // Started for result with 10800, so coming back triggers a guild reload.
                startActivityForResult(intent, 10800);
            }
            break;
            case R.id.ll_guild_prosperity_log: {
                intent.setClass(this, ProsperityLogActivity.class);
                // Both values come from the intent's member data, not from the Guild loaded later.
                intent.putExtra("guild_id", userInfoMember.getMemberSimple().getGuildId());
                intent.putExtra("guild_prosperity", userInfoMember.getMemberSimple().getProsperity());
                startActivity(intent);
            }
            break;
            default: break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_guild);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        bindViews();
        initTabsAndPages();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before the loop, so a stored post result triggers at most one
        // refresh.
        String topicType = AppPrefs.getGuildPostSuccess(this);
        if (topicType != null) {
            AppPrefs.clearGuildPostSuccess(this);
            for (int i = 0; i < threadTopics.size(); i++) {
                ThreadTopic topic = threadTopics.get(i);
                // Only the first topic whose value equals the stored type and whose fragment
                // is visible is refreshed. topicType must parse as an int, or parseInt throws.
                if (Integer.parseInt(topicType) == topic.getValue() && fragments.get(i).isVisible()) {
                    ((BlockSelectListener)fragments.get(i)).onSelected();
                    return;
                }
            }
        }
    }

    /**
     * Tapping a tab only moves the pager. Highlighting, scrolling and the post button are handled
     * in TabPageChangeListener.onPageSelected.
     */
    class TabClickListener implements OnClickListener {

        /**
         * Fixed when each tab is built, and matches the tab's place in tabViews.
         */
        private int tabIndex = 0;

        public TabClickListener(int tabIndex) {
            this.tabIndex = tabIndex;
        }

        @Override
        public void onClick(View v) {
            // Moving the pager to a different page fires TabPageChangeListener.onPageSelected,
            // which does the rest of the tab update.
            vpCampusPart.setCurrentItem(tabIndex);
        }
    }

    /**
     * With no nickname saved, a confirm dialog offers to open the nickname screen; otherwise a
     * post is started in the current tab's topic.
     */
    public void onNewPostClick() {
        String nickname = UserPrefs.loadUser(this).getNickname();
        if (StringUtil.isEmpty(nickname)) {
            UiUtils.createConfirmDialog(
                    this,
                    getString(R.string.app_name),
                    "请设置您的昵称（昵称保存后将无法更改！）",
                    "去设置",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent1 = new Intent(MyGuildActivity.this, NicknameActivity.class);
                            startActivity(intent1);
                        }
                    },
                    "取消", null
            );
        } else {
            // Nothing happens until the first guild load has finished, because the guild id comes
            // from the loaded Guild.
            if (guild == null) return;
            // Read again from the stored configs and indexed by selectedTab, which assumes the
            // same order as threadTopics.
            ArrayList<ThreadTopic> topics = AppPrefs.getConfigs(this).getGuildThreadTopicList();
            Intent intent = new Intent(this, PublishPostActivity.class);
            Bundle bdl = new Bundle();
            bdl.putSerializable("thread_topic", topics.get(selectedTab));
            bdl.putBoolean("is_guild_thread", true);
            bdl.putInt("guild_id", guild.getGuildId());

            intent.putExtras(bdl);
            startActivity(intent);
        }
    }

    /**
     * Does nothing until showData has stored a ShareInfo. Each target closes the sheet, shows the
     * sharing toast and calls ShareHelper, which reports back through shareHandler.
     */
    public void showShareDialog() {
        if (shareInfo != null) {
            View shareView = LayoutInflater.from(this).inflate(R.layout.layout_invite_share, null);
            LinearLayout llWeixin = (LinearLayout) shareView.findViewById(R.id.ll_weixin);
            LinearLayout llWeixinMoments = (LinearLayout) shareView.findViewById(R.id.ll_weixin_moments);
            LinearLayout llQq = (LinearLayout) shareView.findViewById(R.id.ll_qq);
            LinearLayout llQqzone = (LinearLayout) shareView.findViewById(R.id.ll_qqzone);
            LinearLayout llWeibo = (LinearLayout) shareView.findViewById(R.id.ll_weibo);
            Button btnCancel = (Button) shareView.findViewById(R.id.btn_cancel);
            final BottomSheetDialog dialog = new BottomSheetDialog(this);

            // 分享
            final ShareHelper sh = new ShareHelper(this, shareHandler);
            // 微信好友
            llWeixin.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Toast.makeText(MyGuildActivity.this, getString(R.string.ssdk_oks_sharing), Toast.LENGTH_SHORT).show();
                    sh.shareToWechat(shareInfo.getTitle(), shareInfo.getDesc(), shareInfo.getImgPath(), shareInfo.getImgUrl(), shareInfo.getLink());
                }
            });
            // 微信朋友圈
            llWeixinMoments.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Toast.makeText(MyGuildActivity.this, getString(R.string.ssdk_oks_sharing), Toast.LENGTH_SHORT).show();
                    sh.shareToWechatMoments(shareInfo.getTitle(), shareInfo.getDesc(), shareInfo.getImgPath(), shareInfo.getImgUrl(), shareInfo.getLink());
                }
            });
            //QQ好友
            llQq.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Toast.makeText(MyGuildActivity.this, getString(R.string.ssdk_oks_sharing), Toast.LENGTH_SHORT).show();
                    // For QQ the link is passed before the description, unlike the WeChat calls.
                    sh.shareToQQ(shareInfo.getTitle(), shareInfo.getLink(), shareInfo.getDesc(), shareInfo.getImgPath(), shareInfo.getImgUrl());
                }
            });
            // QQ空间
            llQqzone.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Toast.makeText(MyGuildActivity.this, getString(R.string.ssdk_oks_sharing), Toast.LENGTH_SHORT).show();
                    // The title and link are passed twice, matching the QZone helper's seven
                    // arguments.
                    sh.shareToQZone(shareInfo.getTitle(), shareInfo.getLink(), shareInfo.getDesc(), shareInfo.getImgPath(), shareInfo.getImgUrl(), shareInfo.getTitle(), shareInfo.getLink());
                }
            });
            // 新浪微博
            llWeibo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Toast.makeText(MyGuildActivity.this, getString(R.string.ssdk_oks_sharing), Toast.LENGTH_SHORT).show();
                    // Weibo gets a single text made of title, description and link joined with no
                    // separator.
                    sh.shareToWeibo(shareInfo.getTitle()+shareInfo.getDesc()+shareInfo.getLink(), shareInfo.getImgPath(), shareInfo.getImgUrl());
                }
            });
            // 取消
            btnCancel.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(shareView);
            dialog.show();
        }
    }

    /**
     * Called on every guild load, so each listener here is set again and replaces the one from the
     * last load.
     */
    public void bindGuildInfo(final Guild guild) {
        this.guild = guild;
        sdvGuildLogo.setImageURI(guild.getLogo());
        tvGuildName.setText(guild.getGuildName());
        // Concatenation with an empty string turns the numeric id and level into text.
        tvGuildId.setText("" + guild.getGuildId());
        tvGuildLevel.setText("" + guild.getGuildLevel());
        flGuildLevel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyGuildActivity.this, GuildLevelActivity.class);
                // Reads the field when tapped, so it passes whatever Guild sign-in or the latest
                // load has stored.
                intent.putExtra("guild_info", MyGuildActivity.this.guild);
                startActivity(intent);
            }
        });

        if (StringUtil.isEmpty(guild.getDescription())) {
            tvGuildDescription.setText("公会简介：暂无简介");
        } else {
            tvGuildDescription.setText("公会简介：" + guild.getDescription());
        }
        if (StringUtil.isEmpty(guild.getInternalNews())) {
            tvGuildInternalNews.setText("公会公告：暂无公告");
        } else {
            tvGuildInternalNews.setText("公会公告：" + guild.getInternalNews());
        }
        // Both counters are shown as two values joined by a slash.
        tvGuildMemberNum.setText(guild.getMemberNum() + "/" + guild.getMemberMaxNum());
        tvGuildProsperity.setText(guild.getProsperity() + "/" + guild.getAccProsperity());
        // Once signed, the button gets the signed text and stops taking clicks; otherwise a click
        // sends a sign-in for the loaded guild id.
        if (isSigned) {
            btnGuildSign.setText("已签到");
            btnGuildSign.setClickable(false);
        } else {
            btnGuildSign.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SignInRequest(MyGuildActivity.this, new SimpleCallback() {
                        @Override
                        public void showData(Object... params) {
                            btnGuildSign.setText("已签到");
                            btnGuildSign.setClickable(false);
                            // A successful sign-in returns the updated Guild in params[1]. It
                            // replaces the stored guild, but only the prosperity text is
                            // refreshed.
                            MyGuildActivity.this.guild = (Guild) params[1];
                            tvGuildProsperity.setText(MyGuildActivity.this.guild.getProsperity() + "/" + MyGuildActivity.this.guild.getAccProsperity());
                        }

                        @Override
                        public void onLoadFailed() {

                        }
                    }).signIn(MyGuildActivity.this.guild.getGuildId());
                }
            });
        }

        // Only a member level of 1 makes the description and announcement editable, and both
        // editors return with 10800 so the guild reloads.
        if (userInfoMember.getMemberSimple().getLevel() == 1) {
            tvGuildDescription.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyGuildActivity.this, GuildEditDescriptionActivity.class);
                    intent.putExtra("guild_id", MyGuildActivity.this.guild.getGuildId());
                    intent.putExtra("guild_description", MyGuildActivity.this.guild.getDescription());
                    startActivityForResult(intent, 10800);
                }
            });
            tvGuildInternalNews.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyGuildActivity.this, GuildEditInternalNewsActivity.class);
                    intent.putExtra("guild_id", MyGuildActivity.this.guild.getGuildId());
                    intent.putExtra("guild_internal_news", MyGuildActivity.this.guild.getInternalNews());
                    startActivityForResult(intent, 10800);
                }
            });
        }

        // Uses the guild passed to this call, captured by the listener, rather than the field. An
        // empty logo opens nothing.
        sdvGuildLogo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtil.isEmpty(guild.getLogo())) {
                    Intent intent1 = new Intent(MyGuildActivity.this, PhotoPreviewActivity.class);
                    // The logo URL gets the style suffix before it is passed to the preview
                    // screen.
                    intent1.putExtra("imgUri", StringUtil.withImageStyle(guild.getLogo(), "@!guild_logo", ""));
                    startActivity(intent1);
                }
            }
        });

        // Same rule as in onPageSelected: a topic whose block setting has needPerm 1 hides the
        // new-post button. Applying it here sets the button for the first tab, before any page
        // change.
        if (threadTopics.get(selectedTab).getBlockSetting().getNeedPerm() == 1) {
            fbtnNewPost.setVisibility(View.GONE);
        } else {
            fbtnNewPost.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a three-row popup whose first row shows the label and icon of the current browse
     * mode. The mode must be 1 or 2, or the array index is out of range.
     */
    public void showBrowseSettingsMenu(View target) {
        String[] popMenuText = null;
        int[] popMenuIcon = null;
        List<Map<String, Object>> listData = new ArrayList<>();
        BrowseConfig browseConfig = AppPrefs.getBrowseConfig(this);

        popMenuText = new String[] {
                tabNames[browseConfig.getMode()-1],
                "看帖设置",
                "浏览历史"
        };
        popMenuIcon = new int[] {
                tabIcons[browseConfig.getMode()-1],
                R.drawable.icon_setting_white,
                R.drawable.icon_history
        };

        for (int i = 0; i < popMenuText.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("text", popMenuText[i]);
            map.put("iconid", popMenuIcon[i]);
            listData.add(map);
        }
        View popMenu = LayoutInflater.from(this).inflate(R.layout.pop_black_float_menu, null);
        final PopupWindow popupWindow = new PopupWindow(this);
        popupWindow.setContentView(popMenu);

        // 129dp wide and shifted 101dp left of the anchor, so most of the menu sits to the left of
        // the button.
        popupWindow.setWidth(ScreenUtils.dpToPx(this, 129));
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.showAsDropDown(target, -ScreenUtils.dpToPx(this, 101), 0);

        ListView menuList = (ListView) popMenu.findViewById(R.id.lv_overflow_menu);
        // Each row maps the "text" entry to the label view and the "iconid" entry to the icon
        // view.
        menuList.setAdapter(
                new SimpleAdapter(
                        this,
                        listData,
                        R.layout.item_guild_menu,
                        new String[] { "text", "iconid" },
                        new int[] { R.id.tv_item_text, R.id.iv_item_icon }
                )
        );

        menuList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                switch (position) {
                    case 0: {
                        // switch between the two modes (1 and 2)
                        BrowseConfig browseConfig = AppPrefs.getBrowseConfig(MyGuildActivity.this);
                        // 3 minus the mode turns 1 into 2 and 2 into 1. The new mode is saved
                        // before the selected fragment reloads so it can read the change.
                        browseConfig.setMode(3 - browseConfig.getMode());
                        AppPrefs.setBrowseConfig(MyGuildActivity.this, browseConfig);
                        popupWindow.dismiss();
                        updateFragmentVisibility();
                    } break;
                    case 1: {
                        intent.setClass(MyGuildActivity.this, BrowseSettingActivity.class);
                        // Opened with 10086, so a changed sort is picked up in onActivityResult.
                        startActivityForResult(intent, 10086);
                        popupWindow.dismiss();
                    } break;
                    case 2: {
                        intent.setClass(MyGuildActivity.this, HistoryActivity.class);
                        startActivity(intent);
                        popupWindow.dismiss();
                    } break;
                    default: break;
                }
            }
        });
    }

    class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // Updated first, since the scroll, the post button and onNewPostClick all read it.
            selectedTab = position;

    		/*
    		 * (1)计算HorizontalScrollView的滚动距离 
    		 * HorizontalScrollView滚动的X轴距离
    		 * 循环遍历，查前于当前TextView的View
    		 * 将其宽度加入到tabWidth中
    		 */
            int tabWidth = 0;
            // Adds the widths of the tabs before the selected one, for example tabs 200px and
            // 150px wide give a scroll of 350px when index 2 is chosen, which brings that tab to
            // the left edge.
            for (int i=0; i<selectedTab; i++) {
                tabWidth += tabViews[i].getWidth();
            }

            hsvTabBar.smoothScrollTo(tabWidth, 0);

            // Read again from the configs, so its length and order must match tabViews, which the
            // loop below indexes.
            ArrayList<ThreadTopic> topics = AppPrefs.getConfigs(MyGuildActivity.this).getGuildThreadTopicList();

            if (topics.get(selectedTab).getBlockSetting().getNeedPerm() == 1) {
                fbtnNewPost.setVisibility(View.GONE);
            } else {
                fbtnNewPost.setVisibility(View.VISIBLE);
            }

            // Highlights only the selected tab, with the primary color and the visible underline,
            // and resets all the others.
            for (int i = 0; i < topics.size(); i++) {
                TextView tvTabName = (TextView) tabViews[i].findViewById(R.id.tv_tab_name);
                ImageView ivShortline = (ImageView) tabViews[i].findViewById(R.id.iv_shortline);
                if (position == i) {
                    tvTabName.setTextColor(ColorUtil.getColor(MyGuildActivity.this, R.color.colorPrimary));
                    ivShortline.setVisibility(View.VISIBLE);
                } else {
                    tvTabName.setTextColor(ColorUtil.getColor(MyGuildActivity.this, android.R.color.black));
                    ivShortline.setVisibility(View.INVISIBLE);
                }
            }

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    /**
     * Pager adapter over the prebuilt fragment list. getCount() returns the list size and getItem()
     * returns the fragment at a position.
     */
    class TopicPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragmentList;

        public TopicPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter can return a fragment the FragmentManager already holds, for
            // example after the activity is recreated, instead of calling getItem. Storing it back
            // in the shared list keeps fragments pointing at the live instances used by
            // updateFragmentVisibility and onResume.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentList.set(position, fragment);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // Only calls the base method, which reports every page as unchanged, so existing pages
            // are kept when the data set changes.
            return super.getItemPosition(object);
        }

        @Override
        public Fragment getItem(int position) {
            // Hands out the prebuilt fragment; the pager calls this only when no fragment exists
            // yet for the position.
            return fragmentList.get(position);
        }
    }
}
