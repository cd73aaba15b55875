/*
 * Shows two rank pages in a ViewPager, each a GuildRankFragment: the first built with 2 and the
 * second with 1. Each of the two header tabs moves the pager to its page on click. A page-change
 * listener then restyles both tabs so that the selected one shows the primary color on a
 * transparent background, and the other shows white text on a rounded red background. initViews
 * must run before initTabs, which uses the looked-up views.
 */
package com.ixtania.founqforum.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.fragment.GuildRankFragment;

import com.ixtania.founqforum.R;

import java.util.ArrayList;
import java.util.List;

import compat.ColorUtil;

public class GuildRankActivity extends BaseActivity {

    private ViewPager viewPager;
    private TextView rank1Tab;
    private TextView rank2Tab;

    /**
     * Written on every page change but not read in this class.
     */
    private int currentPage;
    private List<Fragment> pageFragments;

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.vp_campuspart);
        rank1Tab = (TextView) findViewById(R.id.tv_rank_1);
        rank2Tab = (TextView) findViewById(R.id.tv_rank_2);
    }

    private void initTabs() {
        // The tab indexes 0 and 1 must match the order in which fragments are added to
        // pageFragments.
        rank1Tab.setOnClickListener(new GuildRankTabClickListener(0));
        rank2Tab.setOnClickListener(new GuildRankTabClickListener(1));

        pageFragments = new ArrayList<Fragment>();
        pageFragments.add(GuildRankFragment.newInstance(2));
        pageFragments.add(GuildRankFragment.newInstance(1));

        // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // rebuild either page.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new GuildRankPagerAdapter(getSupportFragmentManager(), pageFragments));
        viewPager.setCurrentItem(0);
        // The listener is added after the current item is set, so it is not called for the initial
        // page. The tabs start with the look the layout gives them.
        viewPager.addOnPageChangeListener(new GuildRankPageChangeListener());
    }

    class GuildRankTabClickListener implements View.OnClickListener {

        private int tabIndex = 0;

        public GuildRankTabClickListener(int tabIndex) {
            this.tabIndex = tabIndex;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(tabIndex);
        }
    }

    class GuildRankPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public GuildRankPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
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

        @Override
        public int getItemPosition(Object object) {
            // Delegates to the default, which reports every fragment as unchanged, so a data-set
            // change never replaces a page.
            return super.getItemPosition(object);
        }
    }

    class GuildRankPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            // Only positions 0 and 1 are styled. Any other position leaves the tabs as they are.
            if (position == 0) {
                rank1Tab.setTextColor(ColorUtil.getColor(GuildRankActivity.this, R.color.colorPrimary));
                rank1Tab.setBackgroundColor(ColorUtil.getColor(GuildRankActivity.this, android.R.color.transparent));
                rank2Tab.setTextColor(ColorUtil.getColor(GuildRankActivity.this, android.R.color.white));
                // The right-rounded background suits the right-hand tab, and the left-rounded
                // background below suits the left one.
                rank2Tab.setBackgroundResource(R.drawable.red_corners_right);
            } else if (position == 1) {
                rank2Tab.setTextColor(ColorUtil.getColor(GuildRankActivity.this, R.color.colorPrimary));
                rank2Tab.setBackgroundColor(ColorUtil.getColor(GuildRankActivity.this, android.R.color.transparent));
                rank1Tab.setTextColor(ColorUtil.getColor(GuildRankActivity.this, android.R.color.white));
                rank1Tab.setBackgroundResource(R.drawable.red_corners_left);
            }
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_return:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guild_rank);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        initViews();
        initTabs();
    }
}
