/*
 * Shows the signed-in user's profile header, unread gift badge and entries to account screens, or
 * a guest header when no token is cached. The header is first drawn from the user cached in
 * UserPrefs. It is then refreshed from the server through UserLoader on pull-to-refresh, or on the
 * first visible show with a token, and the result comes back through showData. onResume and
 * onHiddenChanged redraw from the cache again. Most entries need a cached token and then pass
 * LoginCallback's login check before their screen opens. When debugging is enabled, a debug panel
 * lets the API environment be picked.
 */
package app.fragment;

import app.api.ApiUrls;
import app.api.AppInfo;
import callback.BlockSelectListener;
import app.view.DataView;
import callback.SimpleCallback;
import app.forum.request.LoginCallback;
import app.forum.request.UserLoader;
import app.util.AppPrefs;
import app.util.DebugLog;
import app.util.DeviceInfo;
import app.text.StringUtil;
import app.util.UiUtils;
import app.util.UserPrefs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.Notice;
import com.ixtania.founqforum.entity.User;
import com.ixtania.founqforum.ui.AppellationActivity;
import com.ixtania.founqforum.ui.BlacklistActivity;
import com.ixtania.founqforum.ui.FriendActivity;
import com.ixtania.founqforum.ui.InviteActivity;
import com.ixtania.founqforum.ui.MyFavoriteActivity;
import com.ixtania.founqforum.ui.MyPostsActivity;
import com.ixtania.founqforum.ui.NewbieMissionActivity;
import com.ixtania.founqforum.ui.PhotoPreviewActivity;
import com.ixtania.founqforum.ui.PointActivity;
import com.ixtania.founqforum.ui.RewardCenterActivity;
import com.ixtania.founqforum.ui.SettingActivity;
import com.ixtania.founqforum.ui.SuggestionActivity;
import com.ixtania.founqforum.ui.UserSettingActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

/**
 * {@link MeFragment.OnMeFragmentListener} interface
 * to handle interaction events.
 * Use the {@link MeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MeFragment extends LazyLoadFragment implements DataView, BlockSelectListener, View.OnClickListener {

    /**
     * Log tag used when the network entry prints device identifiers.
     */
    protected final String tag = MeFragment.class.getName();

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    /**
     * Set in onAttach and cleared in onDetach; showGuestView reports to it.
     */
    private OnMeFragmentListener listener;

    /**
     * Fetches the user from the server and hands it back through showData.
     */
    private UserLoader presenter;
    /**
     * Runs login, refresh and token checks. When it yields user data, its callback redraws the
     * header through showUser; its failures are ignored.
     */
    private LoginCallback loginGuard;
    private PullToRefreshScrollView scrollView;
    private SimpleDraweeView avatarView;
    private TextView nicknameView;
    private ImageView levelIcon;
    private SimpleDraweeView appellationView;
    private ImageView appellationIcon;
    private TextView uidView;
    private LinearLayout introLayout;
    private TextView introView;
    private TextView giftCountView;
    private FrameLayout giftContainer;
    private LinearLayout debugPanel;
    private TextView environmentView;
    /**
     * Indexes before the last one match the debug modes stored by AppPrefs. The last entry is an
     * action, not a mode, so the network dialog treats it separately.
     */
    private String[] environments = {"开发环境", "QA环境", "预发布环境", "正式环境", "获取友盟设备码"};
    private boolean viewCreated;
    /**
     * Set once onVisibleLoad starts a server load for a cached user, so later shows do not start
     * another; pull-to-refresh still loads at any time.
     */
    private boolean loginPrompted;

    /**
     * Required empty public constructor
     */
    public MeFragment() {
    }

    /**
     * Starts the given screen once LoginCallback's check finishes with success or cancel, so a
     * cancelled check still opens it. On an expired login, the stored login is cleared and an
     * empty User is saved, which makes later cache reads treat the user as logged out. The
     * remembered-login flow then starts 200 ms later through a Handler on the calling thread.
     */
    private void openAfterLogin(final Class<?> clazz) {
        loginGuard.checkLogin(new callback.LoginCheckListener() {

            @Override
            public void onExpired() {
                Toast.makeText(getActivity(), "登录过期，请重新登录", Toast.LENGTH_SHORT).show();
                loginGuard.clearLoginInfo();
                UserPrefs.saveUser(getActivity(), new User());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loginGuard.loginWithRemembered();
                    }
                }, 200);
            }

            @Override
            public void onSuccess() {
                startActivityOf(getActivity(), clazz);
            }

            @Override
            public void onCancel() {
                startActivityOf(getActivity(), clazz);
            }
        });
    }

    /**
     * Builds an explicit Intent for the class and starts it from the given context.
     */
    private static void startActivityOf(Context context, Class<?> clazz) {
        Intent intent = new Intent();
        intent.setClass(context, clazz);
        context.startActivity(intent);
    }

    private void setupViews() {
        presenter = new UserLoader(getActivity(), this);
        loginGuard = new LoginCallback(getActivity(), new SimpleCallback() {
            @Override
            public void showData(Object... data) {
                showUser(data);
            }

            @Override
            public void onLoadFailed() {

            }
        });
        scrollView.getLoadingLayoutProxy().setRefreshingLabel("加载中...");
        scrollView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
        scrollView.getLoadingLayoutProxy().setReleaseLabel("释放更新");
        // A pull goes through onSelected, the same path as the first load; hideLoading ends the
        // spinner.
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                onSelected();
            }
        });
        // Draws the cached user straight away. With no token, showUser changes nothing, and the
        // guest header is drawn later by loadUser in onResume.
        showUser(UserPrefs.loadUser(getActivity()));

        if (ApiUrls.isDebugEnabled()) {
            debugPanel.setVisibility(View.VISIBLE);
            // The stored debug mode is used directly as an index into environments, so it has to
            // stay below the array length.
            environmentView.setText(environments[AppPrefs.getDebugMode(getActivity())]);
        } else {
            debugPanel.setVisibility(View.GONE);
        }
        viewCreated = true;
        // If the fragment was already visible before its view existed, the load starts here.
        // Unlike onVisibleLoad, this path does not check for a cached token.
        if (visibleToUser && !loginPrompted) {
            onSelected();
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MeFragment.
     */
    public static MeFragment newInstance(String param1, String param2) {
        MeFragment fragment = new MeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onVisibleLoad() {
        // Loads from the server on show only when a token is cached, so a guest does not trigger a
        // request; loginPrompted makes this happen at most once.
        if (viewCreated && visibleToUser && !loginPrompted) {
            User user = UserPrefs.loadUser(getActivity());
            if (user != null && !StringUtil.isEmpty(user.getToken())) {
                loginPrompted = true;
                onSelected();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the header and gift badge from cached data on every resume.
        loadUser();
        refreshGiftCount();
    }

    /**
     * 初始化控件
     */
    public void bindViews(View view) {
        scrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);

        avatarView = (SimpleDraweeView) view.findViewById(R.id.sdv_user_avatar);
        nicknameView = (TextView) view.findViewById(R.id.tv_user_nickname);
        levelIcon = (ImageView) view.findViewById(R.id.iv_user_tag_level);
        appellationView = (SimpleDraweeView) view.findViewById(R.id.sdv_user_tag_appellation);
        appellationIcon = (ImageView) view.findViewById(R.id.iv_appellation);
        uidView = (TextView) view.findViewById(R.id.tv_user_uid);

        introLayout = (LinearLayout) view.findViewById(R.id.ll_introduction);
        introView = (TextView) view.findViewById(R.id.tv_user_introduction);

        giftCountView = (TextView) view.findViewById(R.id.tv_gift_count);
        giftContainer = (FrameLayout) view.findViewById(R.id.fl_count_container);

        environmentView = (TextView) view.findViewById(R.id.tv_environment);

        // Every entry row, and the appellation icon below, routes clicks to onClick, which
        // branches on the view id.
        view.findViewById(R.id.ll_userinfo).setOnClickListener(this);
        view.findViewById(R.id.ll_forum_info).setOnClickListener(this);

        view.findViewById(R.id.ll_mypoint).setOnClickListener(this);
        view.findViewById(R.id.ll_mypost).setOnClickListener(this);
        view.findViewById(R.id.ll_myfavorite).setOnClickListener(this);
        view.findViewById(R.id.ll_newbie_mission).setOnClickListener(this);
        view.findViewById(R.id.ll_reward_center).setOnClickListener(this);

        view.findViewById(R.id.ll_setting).setOnClickListener(this);
        view.findViewById(R.id.ll_suggesstion).setOnClickListener(this);
        view.findViewById(R.id.ll_network).setOnClickListener(this);

        view.findViewById(R.id.ll_invite).setOnClickListener(this);
        view.findViewById(R.id.ll_friends).setOnClickListener(this);
        view.findViewById(R.id.ll_blacklist).setOnClickListener(this);

        appellationIcon.setOnClickListener(this);

        debugPanel = (LinearLayout) view.findViewById(R.id.ll_debug_panel);
    }

    /**
     * 匿名状态下查看界面
     */
    public void showGuestView() {
        // 默认头像的资源 id
        Uri uri = Uri.parse("res://" + getActivity().getPackageName() + "/2131230877");
        // Resets every header element that showUser may have set, so logging out leaves no stale
        // name, title, introduction or badge.
        avatarView.setImageURI(uri);
        nicknameView.setText("点击登录");
        uidView.setText("登录后您可享受更多特权");
        levelIcon.setVisibility(View.GONE);
        appellationView.setVisibility(View.GONE);
        appellationIcon.setVisibility(View.GONE);
        introLayout.setVisibility(View.GONE);

        // showUser's setOnClickListener made the avatar clickable; turning that off keeps the
        // photo preview from opening for a guest.
        avatarView.setClickable(false);
        giftContainer.setVisibility(View.GONE);
        // Reports to the host through OnMeFragmentListener with a fixed URI each time the guest
        // header is drawn.
        listener.onPageLoaded(Uri.parse("sampleforum://ui.fragment.mefragment.example/init"));
    }

    /**
     * 刷新 我的礼物 中未读礼物个数
     */
    public void refreshGiftCount() {
        User user = UserPrefs.loadUser(getActivity());
        // Only a cached token updates the badge; for a guest, it is left as showGuestView set it.
        if (user != null && !StringUtil.isEmpty(user.getToken())) {

            Notice notice = AppPrefs.getNotice(getActivity());
            if (notice != null && notice.getGiftNum() > 0) {
                giftContainer.setVisibility(View.VISIBLE);
                // Counts above 99 are capped, e.g. 150 shows "99+" while 7 shows "7"; zero, or no
                // stored notice, hides the badge.
                if (notice.getGiftNum() > 99) {
                    giftCountView.setText("99+");
                } else {
                    giftCountView.setText("" + notice.getGiftNum());
                }
            } else {
                giftContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示用户信息
     *
     * @param data 用户对象
     */
    public void showUser(Object... data) {
        // The first argument must be a User; direct calls pass one user, and showData forwards the
        // presenter's arguments unchanged. With a null user or an empty token nothing is redrawn,
        // leaving the guest view to loadUser.
        final User user = (User) data[0];
        if (user != null && !StringUtil.isEmpty(user.getToken())) {
            avatarView.setImageURI(user.getUserImg());
            nicknameView.setText(user.getNickname());
            uidView.setText("UID：" + user.getUid());
            introLayout.setVisibility(View.VISIBLE);
            levelIcon.setVisibility(View.VISIBLE);
            levelIcon.setImageResource(AppInfo.getLevelIcon(user.getUserLevel().getLevel()));
            //有称号时加载称号并显示
            if (user.getUserHonor().getHonorID() > 0) {
                appellationView.setImageURI(user.getUserHonor().getHonorImgUrl());
                appellationView.setVisibility(View.VISIBLE);
            } else {
                appellationView.setVisibility(View.GONE);
            }
            // The appellation icon shows for every signed-in user, title or not, and onClick opens
            // AppellationActivity from it.
            appellationIcon.setVisibility(View.VISIBLE);
            if (!StringUtil.isEmpty(user.getIntroduce())) {
                introView.setText(user.getIntroduce());
            } else {
                introView.setText("您很懒，什么也没留下");
            }

            // The listener keeps this user. The preview gets the image URL with "@!avatar"
            // removed, e.g. "x.jpg@!avatar" becomes "x.jpg", and nothing opens when the URL is
            // empty.
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!StringUtil.isEmpty(user.getUserImg())) {
                        Intent intent = new Intent(getContext(), PhotoPreviewActivity.class);
                        intent.putExtra("imgUri", StringUtil.replace(user.getUserImg(), "@!avatar", ""));
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Chooses the header from the cache alone, without a network call: a user with a token gets
     * showUser, anyone else gets the guest view.
     */
    public void loadUser() {
        User user = UserPrefs.loadUser(getActivity());
        if (user != null && !StringUtil.isEmpty(user.getToken())) {
            showUser(user);
        } else {
            showGuestView();
        }
    }

    @Override
    public void showData(Object... data) {
        showUser(data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnMeFragmentListener) {
            listener = (OnMeFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void hideLoading() {
        // Ends the pull-to-refresh spinner started by onSelected or by a user pull.
        scrollView.onRefreshComplete();
    }

    @Override
    public void onSelected(Object... data) {
        // Shows the refreshing state before the request, so a load started in code looks the same
        // as a manual pull.
        scrollView.setRefreshing(true);
        presenter.loadUser();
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
    public void onClick(View v) {
        // The user is read from the cache on each click, so a login or logout takes effect on the
        // next tap.
        User user = UserPrefs.loadUser(getActivity());
        Intent intent = new Intent();
        switch (v.getId()) {
            // Signed in: refresh the login. Otherwise, start the remembered-login flow, as every
            // gated entry below does.
            case R.id.ll_userinfo:
                if (user != null && !StringUtil.isEmpty(user.getToken())) {
                    loginGuard.refreshLogin();
                } else {
                    loginGuard.loginWithRemembered();
                }
                break;
            case R.id.ll_forum_info:
                if (user != null && !StringUtil.isEmpty(user.getToken())) {
                    // openAfterLogin adds LoginCallback's own check on top of the cached token.
                    openAfterLogin(UserSettingActivity.class);
                } else {
                    loginGuard.loginWithRemembered();
                }
                break;
            case R.id.ll_mypoint:
                if (user != null && !StringUtil.isEmpty(user.getToken())) {
                    openAfterLogin(PointActivity.class);
                } else {
                    loginGuard.loginWithRemembered();
                }
                break;
            case R.id.ll_mypost:
                if (user != null && !StringUtil.isEmpty(user.getToken())) {
                    openAfterLogin(MyPostsActivity.class);
                } else {
                    loginGuard.loginWithRemembered();
                }
                break;
            case R.id.ll_myfavorite:
                if (user != null && !StringUtil.isEmpty(user.getToken())) {
                    openAfterLogin(MyFavoriteActivity.class);
                } else {
                    loginGuard.loginWithRemembered();
                }
                break;
            case R.id.ll_newbie_mission:
                if (user != null && !StringUtil.isEmpty(user.getToken())) {
                    openAfterLogin(NewbieMissionActivity.class);
                } else {
                    loginGuard.loginWithRemembered();
                }
                break;
            case R.id.ll_reward_center:
                if (user != null && !StringUtil.isEmpty(user.getToken())) {
                    openAfterLogin(RewardCenterActivity.class);
                } else {
                    loginGuard.loginWithRemembered();
                }
                break;
            // Invite and settings open without any login check.
            case R.id.ll_invite:
                intent.setClass(getActivity(), InviteActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_setting:
                intent.setClass(getActivity(), SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_suggesstion:
                if (user != null && !StringUtil.isEmpty(user.getToken())) {
                    openAfterLogin(SuggestionActivity.class);
                } else {
                    loginGuard.loginWithRemembered();
                }
                break;
            case R.id.ll_network:
                // Does nothing unless debugging is enabled.
                if (ApiUrls.isDebugEnabled()) {
                    UiUtils.createListDialog(getActivity(), null, environments, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Picking any entry but the last stores its index as the debug mode
                            // and relabels the panel. The last entry shows the stored device token
                            // in a popup anchored on the debug panel.
                            if (which < environments.length - 1) {
                                AppPrefs.setDebugMode(getActivity(), which);
                                environmentView.setText(environments[which]);
                            } else {
                                UiUtils.showGiftPopup(getActivity(), debugPanel, "获取友盟设备码", "点击复制到剪贴板", AppPrefs.getDeviceToken(getActivity()));
                            }
                        }
                    });
                    // 打印设备码
                    String[] deviceCodes = DeviceInfo.getDeviceIds(getContext());
                    // Logs the identifiers only when both are present.
                    if (null != deviceCodes[0] && null != deviceCodes[1]){
                        DebugLog.logInfo(tag, "友盟集成测试DeviceId: " + deviceCodes[0]);
                        DebugLog.logInfo(tag, "友盟集成测试Mac: " + deviceCodes[1]);
                    }
                }
                break;
            case R.id.ll_friends:
                if (user != null && !StringUtil.isEmpty(user.getToken())) {
                    openAfterLogin(FriendActivity.class);
                } else {
                    loginGuard.loginWithRemembered();
                }
                break;
            case R.id.ll_blacklist:
                if (user != null && !StringUtil.isEmpty(user.getToken())) {
                    openAfterLogin(BlacklistActivity.class);
                } else {
                    loginGuard.loginWithRemembered();
                }
                break;
            case R.id.iv_appellation:
                if (user != null && !StringUtil.isEmpty(user.getToken())) {
                    openAfterLogin(AppellationActivity.class);
                } else {
                    loginGuard.loginWithRemembered();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        bindViews(view);
        setupViews();
        return view;
    }

    //恢复界面刷新礼物数量
    @Override
    public void onHiddenChanged(boolean hidden) {
        // super updates visibleToUser and may start a server load through onVisibleLoad. The cache
        // redraw then mirrors onResume, because showing a hidden fragment does not resume it.
        super.onHiddenChanged(hidden);

        if (!hidden) {
            loadUser();
            refreshGiftCount();
        }
    }

    @Override
    public void onLoadFailed() {

    }

    @Override
    public void showLoading() {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the host once detached.
        listener = null;
    }

    /**
     * Must be implemented by activities that contain this fragment.
     */
    public interface OnMeFragmentListener {
        void onPageLoaded(Uri intercepted);
    }
}
