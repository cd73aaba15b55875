/*
 * Hosts a two-page reward screen: a ViewPager holding a gift-activities fragment and a gift-code
 * fragment, with two text tabs and two underline images above it. onCreate inflates the layout,
 * then initViews looks up the views, and setupContent wires the tabs, builds the fragment list and
 * adapter, and may prompt once about notifications. A tab click moves the pager, and the pager's
 * selection callback recolors the tabs and toggles the underlines. Because of that, the tab
 * styling follows the pager whether the user taps a tab or swipes.
 */
package com.ixtania.founqforum.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.fragment.GiftActivitiesFragment;
import app.fragment.GiftCodeFragment;

import com.ixtania.founqforum.R;

import app.util.UiUtils;
import app.util.UserPrefs;

import java.util.ArrayList;
import java.util.List;

import notification.NotificationStatus;
import compat.ColorUtil;

public class RewardCenterActivity extends BaseActivity implements GiftActivitiesFragment.GiftActivitiesListener, GiftCodeFragment.OnFragmentInteractionListener {
    private TextView tabOneText;
    private TextView tabTwoText;
    private ImageView tabOneLine;
    private ImageView tabTwoLine;

    private ViewPager viewPager;
    /**
     * Page fragments in pager order: index 0 is the gift-activities page and index 1 the gift-code
     * page, matching the positions passed to RewardTabClickListener.
     */
    private List<Fragment> fragments;
    private int currentPosition;

    /**
     * Must run after setContentView, since each lookup searches the inflated
     * activity_reward_center layout; setupContent dereferences these fields.
     */
    private void initViews() {
        viewPager = findViewById(R.id.viewPager);

        tabOneText = findViewById(R.id.tv_tab_1);
        tabTwoText = findViewById(R.id.tv_tab_2);
        tabOneLine = findViewById(R.id.iv_shortline_1);
        tabTwoLine = findViewById(R.id.iv_shortline_2);
    }

    private void setupContent() {
        // These tab indices must match the order in which fragments are added below, or a tab
        // would open the other page.
        tabOneText.setOnClickListener(new RewardTabClickListener(0));
        tabTwoText.setOnClickListener(new RewardTabClickListener(1));

        fragments = new ArrayList<>();
        fragments.add(GiftActivitiesFragment.newInstance(null, null));
        fragments.add(GiftCodeFragment.newInstance(null, null));

        // A limit of 2 keeps both pages alive once they are created, so switching tabs does not
        // destroy and rebuild either fragment.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new RewardPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setCurrentItem(0);  // 设置当前为第0页
        // The listener is added after setCurrentItem(0), so onPageSelected does not run for the
        // starting page and the first tab's look must come from the layout itself.
        viewPager.addOnPageChangeListener(new RewardPageChangeListener());

        // The notification prompt is only considered on API 19 and above; older devices skip it
        // entirely.
        if(Build.VERSION.SDK_INT >= 19) {
            // 检查通知栏打开提示
            if (UserPrefs.isNotificationCheckSaved(this)) {
                // The saved flag is cleared before the notification state is checked, so each
                // saved flag yields at most one prompt, even if the user declines it.
                UserPrefs.clearNotificationCheck(this);
                if (!NotificationStatus.from(this).isEnabled()) {
                    UiUtils.createConfirmDialog(this, "提示", "打开提醒礼包先知晓！", "前去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent();

                            // API 21+ opens the app's own notification settings, identified by
                            // package and uid extras; older versions fall back to the app details
                            // screen addressed by a package: URI.
                            if (Build.VERSION.SDK_INT >= 21) {
                                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                                intent.putExtra("app_package", getPackageName());
                                intent.putExtra("app_uid", getApplicationInfo().uid);
                            } else {
                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                intent.setData(Uri.parse("package:" + getPackageName()));
                            }
                            startActivity(intent);
                        }
                    }, "残忍拒绝", null);
                }
            }
        }
    }

    /**
     * Only the return button is handled, and it closes the activity; taps on any other view do
     * nothing.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ibtn_return) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_center);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        initViews();
        setupContent();
    }

    /**
     * Moves the pager to a fixed page index captured at construction; the tab highlight then
     * updates through RewardPageChangeListener, not here.
     */
    class RewardTabClickListener implements View.OnClickListener {
        private int position = 0;

        private RewardTabClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(position);
        }
    }

    class RewardPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }

        @Override
        public void onPageSelected(int i) {
            // Only positions 0 and 1 are styled, and any other index leaves the tabs unchanged.
            // The selected tab gets the primary color and a visible underline, and the other gets
            // black and an INVISIBLE underline, which still takes up its space so the tabs do not
            // shift.
            currentPosition = i;

            if(i == 0) {
                tabOneText.setTextColor(ColorUtil.getColor(RewardCenterActivity.this, R.color.colorPrimary));
                tabTwoText.setTextColor(ColorUtil.getColor(RewardCenterActivity.this, android.R.color.black));

                tabOneLine.setVisibility(View.VISIBLE);
                tabTwoLine.setVisibility(View.INVISIBLE);

            }else if(i == 1){
                tabOneText.setTextColor(ColorUtil.getColor(RewardCenterActivity.this, android.R.color.black));
                tabTwoText.setTextColor(ColorUtil.getColor(RewardCenterActivity.this, R.color.colorPrimary));

                tabOneLine.setVisibility(View.INVISIBLE);
                tabTwoLine.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Serves the prebuilt fragment list by index. FragmentPagerAdapter calls getItem only when the
     * FragmentManager holds no fragment for that position yet.
     */
    class RewardPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        private List<Fragment> fragments;

        public RewardPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Delegates to the default, which reports every page as unchanged, so notifyDataSetChanged
         * never re-creates pages.
         */
        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }
}
