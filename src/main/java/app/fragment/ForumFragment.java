/*
 * Hosts the forum screen: a horizontally scrolling tab bar and a ViewPager with one list fragment
 * per topic, plus a new-post button and an overflow menu. onCreateView binds the views and creates
 * the login helper; setTopics must be called after it to build the tabs, pages and click handlers.
 * The topics, tabViews and tabFragments lists share indexes, and selectedIndex, kept current by
 * the page-change listener, picks the active entry. New posts pass a login check before the
 * publish screen opens. A change of browse mode or sort reloads the selected tab and clears the
 * loaded flag on the others.
 */
package app.fragment;

import app.forum.request.LoginCallback;
import callback.BlockSelectListener;
import app.callback.RefreshCallback;
import callback.LoginCheckListener;
import callback.SimpleCallback;
import compat.ColorUtil;
import app.text.StringUtil;
import app.util.AppPrefs;
import app.util.ScreenUtils;
import app.util.UiUtils;
import app.util.UserPrefs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.BrowseConfig;
import com.ixtania.founqforum.entity.ThreadTopic;
import com.ixtania.founqforum.entity.User;
import com.ixtania.founqforum.ui.BrowseSettingActivity;
import com.ixtania.founqforum.ui.HistoryActivity;
import com.ixtania.founqforum.ui.NicknameActivity;
import com.ixtania.founqforum.ui.PublishPostActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activities that contain this fragment must implement the
 * {@link ForumFragment.OnForumInteractionListener} interface
 * to handle interaction events.
 */
public class ForumFragment extends PermissionFragment implements RefreshCallback {
    /**
     * Topics in tab order; index i here matches tabViews[i] and tabFragments[i], and onResume,
     * startPublish and the page listener rely on those shared indexes.
     */
    private ArrayList<ThreadTopic> topics = new ArrayList<ThreadTopic>();
    /**
     * Together with tabIcons, indexed by browse mode minus one in showTabMenu, so mode 1 maps to
     * the first entry and mode 2 to the second.
     */
    private String[] tabTitles = { "精华帖", "全部帖子" };
    private int[] tabIcons = { R.drawable.icon_hot, R.drawable.icon_all };
    /**
     * Last known sort from the browse config, kept so onActivityResult can tell whether the
     * settings screen changed it.
     */
    private int sortOrder;
    private View[] tabViews;
    private List<Fragment> tabFragments;

    private HorizontalScrollView tabScroll;
    private LinearLayout tabBar;
    private ImageView unfoldButton;
    private ViewPager viewPager;
    private FloatingActionButton newPostButton;

    /**
     * Position of the current page, updated by TabPageChangeListener and used to pick the topic
     * and list fragment for publishing, refresh and the unfold popup.
     */
    private int selectedIndex = 0;

    private OnForumInteractionListener listener;
    private LoginCallback sessionHelper;

    public ForumFragment() {
        // Required empty public constructor
    }

    public static ForumFragment newInstance(String param1, String param2) {
        ForumFragment fragment = new ForumFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String param1 = getArguments().getString("param1");
            String param2 = getArguments().getString("param2");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A stored post-success value marks that a post was just published; it is cleared before
        // the loop so each post triggers at most one refresh.
        String postStatus = AppPrefs.getPostSuccess(getActivity());
		/* 从发帖界面的刷新 */
        if (postStatus != null) {
            AppPrefs.clearPostSuccess(getActivity());
            // Before setTopics runs, topics is empty, so the loop body never reaches tabFragments
            // while it is still null.
            for (int i = 0; i < topics.size(); i++) {
                ThreadTopic topic = topics.get(i);
                // The stored value is parsed as a topic value on every pass; a non-numeric value
                // makes parseInt throw NumberFormatException.
                if (Integer.parseInt(postStatus) != topic.getValue()) continue;
                // Refreshes only the first matching tab, and only when it is visible.
                if (tabFragments.get(i).isVisible()) {
                    ((BlockSelectListener)tabFragments.get(i)).onSelected();
                    break;
                }
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnForumInteractionListener {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other host fails at attach time with
        // a RuntimeException.
        if (context instanceof OnForumInteractionListener) {
            listener = (OnForumInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bbs, container, false);
        // Views are bound and the login helper is created here, so setTopics, which uses tabBar,
        // viewPager and newPostButton, can only run after this returns.
        initViews(view);
        initData();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void startPublish(final User user) {
        // An empty nickname blocks publishing: the dialog only offers to open the nickname screen,
        // and nothing here resumes publishing afterwards.
        if (StringUtil.isEmpty(user.getNickname())) {
            UiUtils.createConfirmDialog(getActivity(), getActivity().getString(R.string.app_name),
                    "请设置您的昵称（昵称保存后将无法更改！）",
                    "去设置",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getActivity(), NicknameActivity.class);
                            startActivity(intent);
                        }
                    }, "取消", null);
        } else {
            Intent intent = new Intent(getActivity(), PublishPostActivity.class);
            Bundle bundle = new Bundle();
            // Passes the topic of the selected tab, so the post goes to the block currently on
            // screen.
            bundle.putSerializable("thread_topic", topics.get(selectedIndex));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    public void initViews(View root) {
        newPostButton = (FloatingActionButton) root.findViewById(R.id.fbtn_new_post);
        tabBar = (LinearLayout) root.findViewById(R.id.ll_tabbar);
        unfoldButton = (ImageView) root.findViewById(R.id.iv_block_unfold);
        tabScroll = (HorizontalScrollView) root.findViewById(R.id.hsv_tabbar);
        viewPager = (ViewPager) root.findViewById(R.id.vp_campuspart);
    }

    private void initData() {
        sortOrder = AppPrefs.getBrowseConfig(getActivity()).getSort();
        // Both callbacks are empty, so results from the login helper cause no UI update in this
        // fragment.
        sessionHelper = new LoginCallback(getActivity(), new SimpleCallback() {
            @Override
            public void onLoadFailed() {
            }

            @Override
            public void showData(Object... args) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10086 is the request code showTabMenu uses for the browse settings screen; the returned
        // sort defaults to 0 when the extra is absent, and only a changed value reloads the tabs.
        if (requestCode == 10086) {
            int old = sortOrder;
            int cur = data.getIntExtra("browse_config_sort", 0);
            if (cur != old) {
                sortOrder = cur;
                updateTabSelection();
            }
        }
    }

    public void onNewPostClicked() {
        final User user = UserPrefs.loadUser(getActivity());
        // With no saved user or no token, loginWithRemembered is called and publishing stops; the
        // user has to tap new post again afterwards.
        if (user == null || StringUtil.isEmpty(user.getToken())) {
            sessionHelper.loginWithRemembered();
            return;
        }
        sessionHelper.checkLogin(new LoginCheckListener() {
            @Override
            public void onExpired() {
                Toast.makeText(getActivity(), "登录过期，请重新登录",
                        Toast.LENGTH_SHORT).show();
                sessionHelper.clearLoginInfo();
                UserPrefs.saveUser(getActivity(), new User());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sessionHelper.loginWithRemembered();
                    }
                }, 200);
            }

            @Override
            public void onSuccess() {
                startPublish(user);
            }

            // Cancel also goes on to startPublish with the user loaded before the check, just as
            // success does.
            @Override
            public void onCancel() {
                startPublish(user);
            }
        });
    }

    public void showTabMenu(View anchor) {
        BrowseConfig config = AppPrefs.getBrowseConfig(getActivity());
        String[] menuTitles = new String[3];
        int[] menuIcons = new int[3];
        {
            // config.getMode() must be 1 or 2, because it indexes the two-entry tabTitles and
            // tabIcons; any other value throws ArrayIndexOutOfBoundsException.
            menuTitles[0] = tabTitles[config.getMode() - 1];
            menuTitles[1] = "看帖设置";
            menuTitles[2] = "浏览历史";
            menuIcons[0] = tabIcons[config.getMode() - 1];
            menuIcons[1] = R.drawable.icon_setting_white;
            menuIcons[2] = R.drawable.icon_history;
        }
        List<Map<String, Object>> menuList = new ArrayList<Map<String, Object>>();
        {
            for (int i = 0; i < 3; i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                // The keys "text" and "iconid" are the ones SimpleAdapter below binds to
                // tv_item_text and iv_item_icon, so renaming one side means renaming the other.
                map.put("text", menuTitles[i]);
                map.put("iconid", menuIcons[i]);
                menuList.add(map);
            }

        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View pop = inflater.inflate(R.layout.pop_black_float_menu, null);
        final PopupWindow popup = new PopupWindow(getActivity());
        popup.setContentView(pop);
        popup.setWidth(ScreenUtils.dpToPx(getActivity(), 129.0F));
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        // The popup is 129 dp wide and placed 101 dp left of the anchor's left edge, so only its
        // rightmost 28 dp lies under the anchor.
        popup.showAsDropDown(anchor, -ScreenUtils.dpToPx(getActivity(), 101.0F), 0);
        ListView list = (ListView) pop.findViewById(R.id.lv_overflow_menu);
        list.setAdapter(new SimpleAdapter(getActivity(), menuList,
                R.layout.item_guild_menu, new String[] { "text", "iconid" },
                new int[] { R.id.tv_item_text, R.id.iv_item_icon }));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent();
                switch (position) {
                    case 0:
                        BrowseConfig config = AppPrefs.getBrowseConfig(getActivity());
                        // Toggles between the two modes: 3 - 1 = 2 and 3 - 2 = 1. The config is
                        // saved before updateTabSelection, so the new mode is stored before the
                        // reload.
                        config.setMode(3 - config.getMode());
                        AppPrefs.setBrowseConfig(getActivity(), config);
                        popup.dismiss();
                        updateTabSelection();
                        break;
                    case 1:
                        intent.setClass(getActivity(), BrowseSettingActivity.class);
                        // The result comes back through onActivityResult under the same 10086
                        // code.
                        startActivityForResult(intent, 10086);
                        popup.dismiss();
                        break;
                    case 2:
                        intent.setClass(getActivity(), HistoryActivity.class);
                        startActivity(intent);
                        popup.dismiss();
                        break;
                }
            }

        });
    }

    private void updateTabSelection() {
		/* set sort and mode */
        for (int i = 0; i < tabFragments.size(); i++) {
            ForumListFragment tabFragment = (ForumListFragment) tabFragments.get(i);
            // Only the selected tab reloads now; the others have their loaded flag cleared instead
            // of loading off screen.
            if (i == selectedIndex) {
            /* 排序或模式变化的时候 */
                tabFragment.onSelected();
            } else {
                tabFragment.setLoaded(false);
            }
        }
    }

    public void setTopics(ArrayList<ThreadTopic> topics) {
        this.topics = topics;
        String tabNames = "";
        for (int i = 0; i < topics.size(); i++) {
            tabNames += topics.get(i).getName();
        }
        float textWidth = ScreenUtils.measureTextWidth(getActivity(), tabNames);
        //总宽度 = 字宽 + 左右padding * 分类数量
        int totalWidth = (int) (textWidth + 2 * ScreenUtils.dpToPx(getActivity(), 10.0F) * topics.size());
        // 标签栏宽度
        int tabBarWidth = ScreenUtils.getScreenSize(getActivity())[0] - ScreenUtils.dpToPx(getActivity(), 40.0F);
        // Example: 300 px of text, 10 dp = 30 px and 4 topics give totalWidth 300 + 2·30·4 = 540.
        // On a 1080 px screen tabBarWidth is 1080 - 120 = 960, and since 540 < 960 each tab gets
        // (960 - 300) / 4 / 2 = 82 px per side, which spreads the tabs across the bar. When the
        // tabs don't fit, padding stays 0, the layout's own padding is kept, and the bar scrolls
        // horizontally.
        int padding = 0;
        if (totalWidth < tabBarWidth) {
            padding = (int) ((tabBarWidth - textWidth) / topics.size() / 2);
        }
        tabViews = new View[topics.size()];
        for (int i = 0; i < topics.size(); i++) {
            final ThreadTopic topic = topics.get(i);
            // Tab views are appended to tabBar in topic order, which lets onPageSelected sum the
            // widths of the preceding tabs.
            tabViews[i] = View.inflate(getActivity(), R.layout.layout_thread_topic, null);
            tabViews[i].setLayoutParams(new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT));
            if (padding != 0) {
                ((LinearLayout) tabViews[i].findViewById(R.id.ll_container)).setPadding(padding, 0, padding, 0);
            }
            TextView tabNameTV = (TextView) tabViews[i].findViewById(R.id.tv_tab_name);
            ImageView shortLineIV = (ImageView) tabViews[i].findViewById(R.id.iv_shortline);
            tabNameTV.setText(topic.getName());
            tabViews[i].setOnClickListener(new TabClickListener(i));
            // The first tab starts highlighted to match setCurrentItem(0) below.
            if (i == 0) {
                tabNameTV.setTextColor(ColorUtil.getColor(getActivity(), R.color.colorPrimary));
                shortLineIV.setVisibility(View.VISIBLE);
            } else {
                tabNameTV.setTextColor(ColorUtil.getColor(getActivity(), android.R.color.black));
                shortLineIV.setVisibility(View.INVISIBLE);
            }
            tabBar.addView(tabViews[i]);
        }
        // One list fragment per topic; this list is shared with TabPagerAdapter, which replaces
        // entries with the instances it actually attaches.
        tabFragments = new ArrayList<Fragment>();
        for (int i = 0; i < topics.size(); i++) {
            ThreadTopic tab = topics.get(i);
            tabFragments.add(ForumListFragment.newInstance(tab));
        }

		/* set tab contents */
        viewPager.setOffscreenPageLimit(topics.size());
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), tabFragments));
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new TabPageChangeListener());
        // Blocks whose setting has needPerm equal to 1 hide the new-post button; onPageSelected
        // repeats this check on every page change.
        if (topics.get(selectedIndex).getBlockSetting().getNeedPerm() == 1) {
            newPostButton.setVisibility(View.GONE);
        } else {
            newPostButton.setVisibility(View.VISIBLE);
        }
        newPostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNewPostClicked();
            }
        });
        unfoldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen y just below the tab bar, its top plus its height, is handed to the
                // selected list fragment as the popup position.
                int[] location = new int[2];
                tabBar.getLocationOnScreen(location);
                ((ForumListFragment)tabFragments.get(selectedIndex)).showPopup(location[1] + tabBar.getHeight());
            }
        });
    }

    @Override
    public void refresh() {
        // Relies on setTopics having filled tabFragments.
        ForumListFragment fragment = (ForumListFragment) tabFragments.get(selectedIndex);
        // Refreshes only when the selected fragment is visible.
        if (fragment.isVisible()) {
            fragment.onSelected();
        }
    }

    class TabClickListener implements View.OnClickListener {

        private int index = 0;

        public TabClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(index);
        }

    }

    class TabPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            selectedIndex = position;
            int x = 0;
            // Scrolls the tab bar so the selected tab starts at its left edge: with tabs 200 and
            // 250 px wide, selecting the third scrolls to x = 450.
            for (int i = 0; i < selectedIndex; i++) {
                x += tabViews[i].getWidth();
            }
            tabScroll.smoothScrollTo(x, 0);
            if (topics.get(selectedIndex).getBlockSetting().getNeedPerm() == 1) {
                newPostButton.setVisibility(View.GONE);
            } else {
                newPostButton.setVisibility(View.VISIBLE);
            }
            // Recolours every tab so that only the selected one shows the primary colour and its
            // underline.
            for (int i = 0; i < topics.size(); i++) {
                TextView tabNameTV = (TextView) tabViews[i].findViewById(R.id.tv_tab_name);
                ImageView shortLineIV = (ImageView) tabViews[i].findViewById(R.id.iv_shortline);
                if (position == i) {
                    tabNameTV.setTextColor(ColorUtil.getColor(getActivity(), R.color.colorPrimary));
                    shortLineIV.setVisibility(View.VISIBLE);
                } else {
                    tabNameTV.setTextColor(ColorUtil.getColor(getActivity(), android.R.color.black));
                    shortLineIV.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    class TabPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super may return a fragment the FragmentManager already holds, such as one restored
            // after recreation; storing it keeps tabFragments pointing at the instance actually
            // shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // Defers to the base, which reports every position as unchanged, so existing pages are
            // not rebuilt on notifyDataSetChanged.
            return super.getItemPosition(object);
        }

        @Override
        public Fragment getItem(int position) {
            // Only called when the FragmentManager holds no fragment for this position.
            return fragments.get(position);
        }

    }
}
