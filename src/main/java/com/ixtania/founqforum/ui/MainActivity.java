/*
 * Hosts the app's four bottom tabs (home, forum, guild, me) as fragments in one container and
 * drives the shared toolbar, message icon and red point around them. onCreate binds views and runs
 * initLogic, which sets up the login guard, starts config loading, registers the push alias for a
 * stored user, creates the four fragments and shows tab 0. The tab index is the common key:
 * tabIcons, tabTitles, tabNames, both icon arrays and fragments are all indexed 0 to 3 in that
 * order, and currentTab remembers the selection. Actions that need a signed-in user go through
 * loginGuard, and an expired session clears the stored user and prompts login again. Fragments
 * report back through onPageLoaded, which triggers the privacy dialog and refreshes the message
 * icons.
 */
package com.ixtania.founqforum.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import callback.LoginCheckListener;
import app.callback.RefreshCallback;
import callback.SimpleCallback;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.Configs;
import com.ixtania.founqforum.entity.Notice;
import com.ixtania.founqforum.entity.User;
import com.mob.MobSDK;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import app.text.StringUtil;

import compat.ColorUtil;

import dialog.PrivacyDialog;

import app.fragment.ForumFragment;
import app.fragment.ForumListFragment;
import app.fragment.GuildFragment;
import app.fragment.HomeFragment;
import app.fragment.MeFragment;

import app.forum.request.ConfigsLoader;
import app.forum.request.HandleStringCallback;
import app.forum.request.LoginCallback;

import app.util.AppPrefs;
import app.util.DebugLog;
import app.util.EventHandler;
import app.util.ScreenUtils;
import app.util.UiUtils;
import app.util.UserPrefs;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity
        implements HomeFragment.OnHomeInteractionListener,
        ForumFragment.OnForumInteractionListener,
        GuildFragment.GuildListener,
        MeFragment.OnMeFragmentListener,
        ForumListFragment.Listener {

    /**
     * Runtime class name, used as the log tag for push alias messages.
     */
    private final String tag = getClass().getName();

    // 界面控件
    private ImageButton signButton;
    private ImageButton searchButton;
    private ImageButton forumMenuButton;
    private ImageButton messageButton;
    private RelativeLayout loadingLayout;
    private RelativeLayout failedLayout;
    private TextView titleText;
    private TextView meRedPoint;

    // 底部导航按钮
    private ImageView[] tabIcons = new ImageView[4];
    private TextView[] tabTitles = new TextView[4];

    // 按钮标题文字
    private String[] tabNames = new String[] {"首页", "论坛", "公会", "我"};
    // 底部按钮默认图标
    private int[] normalIcons = new int[] {
            R.drawable.btn_home_normal, R.drawable.btn_bbs_normal,
            R.drawable.btn_guild_normal, R.drawable.btn_me_normal
    };
    // 底部按钮选定时的图标
    private int[] pressedIcons = new int[] {
            R.drawable.btn_home_pressed, R.drawable.btn_bbs_pressed,
            R.drawable.btn_guild_pressed, R.drawable.btn_me_pressed
    };

    // 页面切换相关
    private FragmentManager fragmentManager;
    /**
     * Created once in initLogic; setFragment adds each fragment once and afterwards only shows or
     * hides it.
     */
    private Fragment[] fragments = new Fragment[4];
    /**
     * Set by selectTab and read by the login callback, the tab clicks and openSearch.
     */
    private int currentTab;

    private ConfigsLoader configLoader; // 配置加载

    /**
     * Set to the most recent MainActivity in initLogic and never cleared in this class.
     */
    public static Activity instance;

    /**
     * Gates the privacy and highlight checks in onPageLoaded; it turns false only when the
     * highlight version gets saved.
     */
    private boolean firstLaunch = true;

    /**
     * Created in initLogic; every login check or login prompt in onClick and onLoginExpired goes
     * through it.
     */
    private LoginCallback loginGuard;

    /**
     * 选中底部标签
     *
     * @param tabIndex 按钮序号
     */
    private void selectTab(int tabIndex) {
        // Changes only the highlight and toolbar. The visible fragment, title and message icon are
        // changed by the callers, switchTab and initLogic.
        currentTab = tabIndex;
        adjustToolbar(tabIndex);
        // The selected tab gets its pressed icon and primary colour, and every other tab is reset,
        // so repeating a call changes nothing.
        for (int i = 0; i < tabIcons.length; i++) {
            if (i == tabIndex) {
                tabIcons[i].setImageResource(pressedIcons[i]);
                tabTitles[i].setTextColor(ColorUtil.getColor(this, R.color.colorPrimary));
            } else {
                tabIcons[i].setImageResource(normalIcons[i]);
                tabTitles[i].setTextColor(ColorUtil.getColor(this, R.color.tabhost_text));
            }
        }
    }

    /**
     * 调整顶部工具栏视图效果
     *
     * @param tab 选中的标签序号
     */
    public void adjustToolbar(int tab) {
        // The cast expects the search button's layout params to be Toolbar.LayoutParams, meaning
        // the button sits in the Toolbar.
        Toolbar.LayoutParams layoutParams
                = (Toolbar.LayoutParams) searchButton.getLayoutParams();
        // Home puts search at the end next to the sign button. Forum moves search to the start
        // with a 15 dp left margin and shows the forum menu. Guild and me hide all three. The
        // message button is not touched here, and an index outside 0 to 3 changes nothing.
        switch (tab) {
            case 0:
                layoutParams.gravity = Gravity.END;
                layoutParams.leftMargin = 0;
                searchButton.setLayoutParams(layoutParams);

                signButton.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.VISIBLE);
                forumMenuButton.setVisibility(View.GONE);
                break;
            case 1:
                layoutParams.gravity = Gravity.START;
                layoutParams.leftMargin = ScreenUtils.dpToPx(this, 15.0F);
                searchButton.setLayoutParams(layoutParams);

                signButton.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);
                forumMenuButton.setVisibility(View.VISIBLE);
                break;
            case 2:
                signButton.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
                forumMenuButton.setVisibility(View.GONE);
                break;
            case 3:
                signButton.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
                forumMenuButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Super is not called, so saved view state is not written back into the views when the
     * activity is recreated.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // 不恢复已保存的状态
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        // The fields are used later without null checks, so each of these ids must exist in
        // activity_main.
        loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);
        failedLayout = (RelativeLayout) findViewById(R.id.layout_load_failed);
        tabIcons[0] = (ImageView) findViewById(R.id.iv_icon_home);
        tabIcons[1] = (ImageView) findViewById(R.id.iv_icon_bbs);
        tabIcons[2] = (ImageView) findViewById(R.id.iv_icon_guild);
        tabIcons[3] = (ImageView) findViewById(R.id.iv_icon_me);
        tabTitles[0] = (TextView) findViewById(R.id.tv_title_home);
        tabTitles[1] = (TextView) findViewById(R.id.tv_title_bbs);
        tabTitles[2] = (TextView) findViewById(R.id.tv_title_guild);
        tabTitles[3] = (TextView) findViewById(R.id.tv_title_me);
        titleText = (TextView) findViewById(R.id.tv_titlebar_title);
        signButton = (ImageButton) findViewById(R.id.ibtn_sign);
        messageButton = (ImageButton) findViewById(R.id.ibtn_message);
        searchButton = (ImageButton) findViewById(R.id.ibtn_search);
        forumMenuButton = (ImageButton) findViewById(R.id.ibtn_forum_menu);
        meRedPoint = (TextView) findViewById(R.id.tv_red_point_me);
    }

    /**
     * 获得MainActivity的实例
     *
     * @return 实例
     */
    public static Activity getInstance() {
        // Null until a MainActivity has run initLogic.
        return instance;
    }

    /**
     * 初始化界面逻辑
     */
    private void initLogic() {
        // Set first so the static accessor returns this activity as soon as setup starts.
        instance = this;

        loginGuard = new LoginCallback(this, new SimpleCallback() {
            @Override
            public void onLoadFailed() {

            }

            @Override
            public void showData(Object... data) {
                // After a login completes, the me tab is refreshed directly only when it is
                // selected, reloading the user and gift count; the cast relies on fragments[3]
                // being a MeFragment.
                if (currentTab == 3) {
                    ((MeFragment) fragments[3]).loadUser();
                    ((MeFragment) fragments[3]).refreshGiftCount();
                }
            }
        });

        configLoader = new ConfigsLoader(this, new SimpleCallback() {
            @Override
            public void onLoadFailed() {
                failedLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void showData(Object... data) {
                // data[0] is expected to hold the loaded Configs.
                Configs configs = (Configs) data[0];
                // Hiding the loading layer reveals the tabs. Home is then told it is selected, and
                // the forum tab receives the topic list from the configs.
                loadingLayout.setVisibility(View.GONE);

                ((HomeFragment) fragments[0]).onSelected();
                ((ForumFragment) fragments[1]).setTopics(configs.getThreadTopicList());

                // Splash image: a non-empty URL that differs from the cached name, or that has no
                // cached name, is fetched again. The same URL is skipped, and an empty URL clears
                // the cached name.
                String imageUrl = configs.getSplashScreenUrl();
                if (!StringUtil.isEmpty(imageUrl)) {
                    String cachedImageUrl = AppPrefs.getAdsImgName(MainActivity.this);
                    if (cachedImageUrl == null || !StringUtil.isEqual(configs.getSplashScreenUrl(), cachedImageUrl)) {
                        HandleStringCallback handleCallback = new HandleStringCallback(MainActivity.this);
                        handleCallback.fetchAccount(configs.getSplashScreenUrl());
                    }
                } else {
                    AppPrefs.clearAdsImgName(MainActivity.this);
                }
            }
        });

        User user = UserPrefs.loadUser(this);
        // A stored user with a non-empty token counts as signed in throughout this class.
        if (user != null && !StringUtil.isEmpty(user.getToken())) {
            // 如果已登录，注册推送别名
            final PushAgent pushAgent = PushAgent.getInstance(this);
            // The uid alias is first removed and added again only inside the removal callback,
            // whatever isSuccess reports, so the add always follows the delete.
            pushAgent.deleteAlias(user.getUid() + "", "IXTANIA_FORUM", new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean isSuccess, String message) {
                    DebugLog.logInfo(tag, message);
                    // 删除完毕之后，注册新的别名
                    pushAgent.addAlias(user.getUid() + "", "IXTANIA_FORUM", new UTrack.ICallBack() {
                        @Override
                        public void onMessage(boolean isSuccess, String message) {
                            DebugLog.logInfo(tag, message);
                        }
                    });
                }
            });
        }

        // Tapping the failure layer hides it and retries the load; another failure shows it again
        // through onLoadFailed.
        failedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                failedLayout.setVisibility(View.GONE);
                configLoader.loadConfigs();
            }
        });

        configLoader.loadConfigs();

        fragmentManager = getSupportFragmentManager();

        // The order must match tabNames and the icon arrays, since they all share the tab index.
        fragments[0] = HomeFragment.newInstance("", "");
        fragments[1] = ForumFragment.newInstance("", "");
        fragments[2] = GuildFragment.newInstance("", "");
        fragments[3] = MeFragment.newInstance("", "");

        // The first tab is set up directly rather than through switchTab, so the message icon is
        // first refreshed by onResume and onPageLoaded instead.
        titleText.setText("首页");
        selectTab(0);
        setFragment(0);

        // Extras from the launching intent are passed to EventHandler.handlePushBundle once during
        // setup.
        handleIntentExtras();

        //隐私协议授权结果发送给SDK
        MobSDK.submitPolicyGrantResult(true);
    }

    /**
     * 处理启动时的附带消息
     */
    private void handleIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                EventHandler.handlePushBundle(this, bundle);
            }
        }
    }

    /**
     * 点击事件监听
     *
     * @param view 被点击的视图
     */
    public void onClick(View view) {
        // The user is read again on each click, so a login or logout made elsewhere is seen.
        final User user = UserPrefs.loadUser(this);
        switch(view.getId()) {
            case R.id.ibtn_search:
                // Search, sign and message follow one pattern. A signed-in user goes through
                // checkLogin, where success and cancel both open the page and expiry goes to
                // onLoginExpired. A signed-out user gets loginWithRemembered.
                if (user != null && !StringUtil.isEmpty(user.getToken())) {
                    loginGuard.checkLogin(new LoginCheckListener() {
                        @Override
                        public void onSuccess() {
                            openSearch();
                        }

                        @Override
                        public void onCancel() {
                            openSearch();
                        }

                        @Override
                        public void onExpired() {
                            onLoginExpired();
                        }
                    });
                } else {
                    loginGuard.loginWithRemembered();
                }
                break;
            // Relies on fragments[1] being a ForumFragment; the menu is anchored to the toolbar
            // button.
            case R.id.ibtn_forum_menu:
                ((ForumFragment) fragments[1]).showTabMenu(forumMenuButton);
                break;
            case R.id.rl_tabhost_home:
                // Tapping the already selected tab refreshes it instead of switching; fragments 0
                // and 1 must implement RefreshCallback.
                if (currentTab != 0) {
                    switchTab(0);
                } else {
                    // 再次单击，刷新当前主页
                    ((RefreshCallback)fragments[0]).refresh();
                }
                break;
            case R.id.rl_tabhost_bbs:
                if (currentTab != 1) {
                    switchTab(1);
                } else {
                    // 再次单击，刷新当前论坛列表
                    ((RefreshCallback)fragments[1]).refresh();
                }
                break;
            case R.id.rl_tabhost_guild:
                // Guild needs a signed-in user with a nickname. A signed-out user gets the login
                // prompt and stays on the current tab.
                if (user == null || StringUtil.isEmpty(user.getToken())) {
                    loginGuard.loginWithRemembered();
                    break;
                }
                loginGuard.checkLogin(new LoginCheckListener() {
                    @Override
                    public void onSuccess() {
                        checkNickname(user);
                    }

                    @Override
                    public void onCancel() {
                        checkNickname(user);
                    }

                    @Override
                    public void onExpired() {
                        onLoginExpired();
                    }
                });
                break;
            case R.id.rl_tabhost_me:
                // The me tab switches without any login check.
                switchTab(3);
                break;
            case R.id.ibtn_sign:
                if (user != null && !StringUtil.isEmpty(user.getToken())) {
                    loginGuard.checkLogin(new LoginCheckListener() {
                        @Override
                        public void onSuccess() {
                            openSign();
                        }

                        @Override
                        public void onCancel() {
                            openSign();
                        }

                        @Override
                        public void onExpired() {
                            onLoginExpired();
                        }
                    });
                } else {
                    loginGuard.loginWithRemembered();
                }
                break;
            case R.id.ibtn_message:
                if (user != null && !StringUtil.isEmpty(user.getToken())) {
                    loginGuard.checkLogin(new LoginCheckListener() {
                        @Override
                        public void onSuccess() {
                            openMessageCenter();
                        }

                        @Override
                        public void onCancel() {
                            openMessageCenter();
                        }

                        @Override
                        public void onExpired() {
                            onLoginExpired();
                        }
                    });
                } else {
                    loginGuard.loginWithRemembered();
                }
                break;
        }
    }

    /**
     * 检查用户昵称
     *
     * @param user 用户
     */
    private void checkNickname(User user) {
        // An empty nickname opens a confirm dialog whose positive button starts NicknameActivity,
        // and the tab does not change either way. With a nickname set, the guild tab opens.
        if (StringUtil.isEmpty(user.getNickname())) {
            // 需要设置昵称
            UiUtils.createConfirmDialog(MainActivity.this,
                    getString(R.string.app_name),
                    "请设置您的昵称（昵称保存后将无法更改！）", "去设置",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            Intent intent = new Intent(
                                    MainActivity.this, NicknameActivity.class);
                            startActivity(intent);
                        }
                    }, "取消", null);
        } else {
            switchTab(2);
        }
    }

    /**
     * 登录过期时调用
     */
    private void onLoginExpired() {
        // Clears the login through the guard and overwrites the stored user with an empty User, so
        // later token checks see a signed-out user.
        Toast.makeText(this, "登录过期，请重新登录", Toast.LENGTH_SHORT).show();
        loginGuard.clearLoginInfo();
        UserPrefs.saveUser(this, new User());

        // The login prompt is posted 200 ms later on a Handler bound to the calling thread's
        // looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loginGuard.loginWithRemembered();
            }
        }, 200);      // 延时 200ms
    }

    /**
     * 切换标签
     *
     * @param tab 标签序号
     */
    private void switchTab(int tab) {
        // Full tab change: highlight and toolbar, the visible fragment, the title from tabNames,
        // then the message icon and red point.
        selectTab(tab);
        setFragment(tab);
        titleText.setText(tabNames[tab]);
        updateMessageIcons();
    }

    /**
     * 显示隐私对话框
     */
    private void showPrivacyDialog() {
        PrivacyDialog dialog = new PrivacyDialog(this);
        // Without stored configs, the dialog is shown with no agreement URL set.
        Configs configs = AppPrefs.getConfigs(this);     // 获取配置信息
        if (configs != null) {
            dialog.setAgreementUrl(configs.getPrivacyAgreementUrl());    // 设置隐私协议地址
        }
        dialog.setListener(new PrivacyDialog.PrivacyDialogListener() {
            @Override
            public void onAgree(PrivacyDialog dialog) {
                // Agree stores "1" and disagree stores "2"; both only dismiss the dialog, so
                // neither choice stops the app here.
                UserPrefs.savePrivacyAgreement(MainActivity.this, "1");
                dialog.dismiss();
            }

            @Override
            public void onDisagree(PrivacyDialog dialog) {
                UserPrefs.savePrivacyAgreement(MainActivity.this, "2");
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 打开消息中心界面
     */
    private void openMessageCenter() {
        // Also records the message_center analytics event.
        Intent openSearch = new Intent(MainActivity.this, MessageCenterActivity.class);
        startActivity(openSearch);
        MobclickAgent.onEvent(MainActivity.this, "message_center");
    }

    /**
     * 打开搜索页面
     */
    private void openSearch() {
        // 打开搜索页面
        Intent openSearch = new Intent(MainActivity.this, SearchActivity.class);
        startActivity(openSearch);
        // The analytics event depends on the tab: a homepage search from tab 0, and a forum search
        // from any other tab.
        if (currentTab == 0) {
            MobclickAgent.onEvent(MainActivity.this, "homepage_search");
        } else {
            MobclickAgent.onEvent(MainActivity.this, "forum_search");
        }
    }

    /**
     * 打开签到中心界面
     */
    private void openSign() {
        Intent intent = new Intent(MainActivity.this, SignActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        bindViews();
        initLogic();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replacing the intent makes later getIntent calls return the newest one.
        super.onNewIntent(intent);
        // 使用新intent取代原intent
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        User user = UserPrefs.loadUser(this);
        // When signed out, the plain icon is shown without reading the stored notice; when signed
        // in, the icon is recomputed from that notice.
        if (user == null || StringUtil.isEmpty(user.getToken())) {
            messageButton.setImageResource(R.drawable.icon_message_normal);
        } else {
            updateMessageIcons();
        }
    }

    /**
     * 切换fragment
     *
     * @param position 要切换到的fragment的对应的index
     */
    public void setFragment(int position) {

        // One transaction adds any fragment not yet added to the container, shows the requested
        // one, hides the rest, and commits once.
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // 遍历来添加并进行隐藏 fragment
        for (int i = 0; i < fragments.length; i ++) {
            // Null slots are skipped, so slots still empty when this is called are neither added
            // nor shown.
            if (fragments[i] != null) {
                // 如果这个Fragment没有被添加过
                if (!fragments[i].isAdded()) {
                    transaction.add(R.id.fl_fragment_content, fragments[i]);
                }
                //最后显示你要点击的Fragment
                if (i == position) {
                    transaction.show(fragments[i]);
                } else {
                    transaction.hide(fragments[i]);
                }
            }
        }
        // 提交事务
        transaction.commit();
    }

    /**
     * 保存高亮版本
     */
    public void markPrivacyShown() {
        // Within this class it is called only from onPageLoaded.
        UserPrefs.saveHighLightVersion(this);
    }

    /**
     * 更新消息图标
     */
    private void updateMessageIcons() {
        Notice notice = AppPrefs.getNotice(this);
        // Any positive system, forum or mail count gives the new-message icon: counts 0, 2, 0 show
        // it, while all zeros or no stored notice show the normal icon.
        if (notice != null && (notice.getSysNum() > 0 || notice.getForumNum() > 0 || notice.getMailNum() > 0)) {
            messageButton.setImageResource(R.drawable.icon_message_newmsg);
        } else {
            messageButton.setImageResource(R.drawable.icon_message_normal);
        }
        // The me red point shows for any non-zero gift count and hides when the count is zero or
        // no notice is stored.
        if (notice == null || notice.getGiftNum() == 0) {
            meRedPoint.setVisibility(View.GONE);
        } else {
            meRedPoint.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageLoaded(Uri uri) {
        // Fragments report through fixed URIs. The home "loaded" URI runs the first-launch checks
        // and refreshes the icons, the me "init" URI hides the red point, and any other URI is
        // ignored.
        switch (uri.toString()) {
            case "founqforum://com.ixtania.founqforum.ui.fragment.homefragment/loaded":
                // The privacy dialog appears on each home load while firstLaunch is still true and
                // no agreement is stored.
                if (firstLaunch && UserPrefs.isPrivacyAgreementMissing(this)) {
                    showPrivacyDialog();
                }
                // This is the only place firstLaunch turns false, and it happens only when the
                // stored highlight version is outdated.
                if (firstLaunch && UserPrefs.isHighLightOutdated(this)) {
                    markPrivacyShown();
                    firstLaunch = false;
                }
                updateMessageIcons();
                break;
            case "founqforum://com.ixtania.founqforum.ui.fragment.mefragment/init":
                meRedPoint.setVisibility(View.GONE);
                break;
        }
    }
}
