/*
 * Hosts two pages in a ViewPager: a HonorMallFragment and a GuildLevelGiftFragment. Both get the
 * UserInfoMember from the launching intent, which may be null. Tabs switch pages on click, and the
 * page-change listener recolors the tabs, moves the underline marker and shows the exchange-list
 * button only on the first page. The button appears only when a member was passed in, so visitors
 * without one never see it. initViews must run before initTabs.
 */
package com.ixtania.founqforum.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.fragment.GuildLevelGiftFragment;
import app.fragment.HonorMallFragment;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.UserInfoMember;

import java.util.ArrayList;
import java.util.List;

import compat.ColorUtil;

public class HonorMallActivity extends BaseActivity implements HonorMallFragment.OnHonorMallListener,
        GuildLevelGiftFragment.OnFragmentInteractionListener {

    private TextView exchangeButton;
    private ViewPager viewPager;
    private TextView tab1;
    private TextView tab2;
    private ImageView shortline1;
    private ImageView shortline2;

    private int currentPage;
    private List<Fragment> pageFragments;

    /**
     * May be null when the launching intent carries no member. Every use of the exchange button
     * checks it first.
     */
    private UserInfoMember userInfo;

    private void initViews() {
        exchangeButton = (TextView) findViewById(R.id.tv_shop_exchange_list);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tab1 = (TextView) findViewById(R.id.tv_tab_1);
        tab2 = (TextView) findViewById(R.id.tv_tab_2);
        shortline1 = (ImageView) findViewById(R.id.iv_shortline_1);
        shortline2 = (ImageView) findViewById(R.id.iv_shortline_2);
    }

    private void initTabs() {
        Intent intent = getIntent();
        userInfo = (UserInfoMember) intent.getSerializableExtra("userinfo_member");
        // The exchange button is only made visible and clickable when a member was passed.
        if (userInfo != null) {
            exchangeButton.setVisibility(View.VISIBLE);
            exchangeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reuses the intent that started this activity with only its target class
                    // changed, so all its extras, including "userinfo_member", reach
                    // ShopExchangeActivity.
                    intent.setClass(HonorMallActivity.this, ShopExchangeActivity.class);
                    startActivity(intent);
                }
            });
        }
        tab1.setOnClickListener(new HonorMallTabClickListener(0));
        tab2.setOnClickListener(new HonorMallTabClickListener(1));

        pageFragments = new ArrayList<Fragment>();
        // Both fragments get the same userInfo, even when it is null.
        pageFragments.add(HonorMallFragment.newInstance(userInfo));
        pageFragments.add(GuildLevelGiftFragment.newInstance(userInfo));

        // Two pages fit within this limit, so neither fragment is torn down when switching.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new HonorMallPagerAdapter(getSupportFragmentManager(), pageFragments));
        viewPager.setCurrentItem(0);
        // Added after setCurrentItem, so the first page's tab styling comes from the layout, not
        // from this listener.
        viewPager.addOnPageChangeListener(new HonorMallPageChangeListener());
    }

    class HonorMallTabClickListener implements View.OnClickListener {

        private int tabIndex = 0;

        private HonorMallTabClickListener(int tabIndex) {
            this.tabIndex = tabIndex;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(tabIndex);
        }
    }

    class HonorMallPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public HonorMallPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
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
            // Leaving the default keeps every page's fragment in place when the data set changes.
            return super.getItemPosition(object);
        }
    }

    class HonorMallPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            if (position == 0) {
                tab1.setTextColor(ColorUtil.getColor(HonorMallActivity.this, R.color.colorPrimary));
                tab2.setTextColor(ColorUtil.getColor(HonorMallActivity.this, android.R.color.black));
                shortline1.setVisibility(View.VISIBLE);
                shortline2.setVisibility(View.INVISIBLE);
                // The check keeps the button hidden on the first page when no member was passed,
                // since visibility is restored here on every return to page 0.
                if (userInfo != null) exchangeButton.setVisibility(View.VISIBLE);
            } else if (position == 1) {
                tab1.setTextColor(ColorUtil.getColor(HonorMallActivity.this, android.R.color.black));
                tab2.setTextColor(ColorUtil.getColor(HonorMallActivity.this, R.color.colorPrimary));
                shortline1.setVisibility(View.INVISIBLE);
                shortline2.setVisibility(View.VISIBLE);
                // Uses GONE instead of INVISIBLE, so the hidden button takes up no toolbar space
                // on the gift page.
                if (userInfo != null) exchangeButton.setVisibility(View.GONE);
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
        setContentView(R.layout.activity_honor_mall);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        initViews();
        initTabs();
    }
}
