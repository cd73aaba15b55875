/*
 * Feedback screen with two swipeable pages, a GameFeedbackFragment and a ForumFeedbackFragment,
 * chosen by tapping a tab's text or by swiping. Tab clicks only move the ViewPager; the page
 * change listener then restyles the tabs, giving the selected tab the primary color and its
 * underline. Both fragments are created once and held in the fragments list, which the pager
 * adapter reads by index. The offscreen limit of 2 covers both pages, so neither page is torn down
 * while the other is shown.
 */
package com.ixtania.founqforum.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.fragment.BanFeedbackFragment;
import app.fragment.ForumFeedbackFragment;
import app.fragment.GameBanFeedbackFragment;
import app.fragment.GameBugFeedbackFragment;
import app.fragment.GameFeedbackFragment;
import app.fragment.GamePayFeedbackFragment;
import app.fragment.SuggestionFeedbackFragment;

import com.ixtania.founqforum.R;

import compat.ColorUtil;

import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends BaseActivity implements GameFeedbackFragment.GameFeedbackListener, GameBugFeedbackFragment.BugFeedbackListener, GamePayFeedbackFragment.PayFeedbackListener, GameBanFeedbackFragment.GameBanFeedbackListener, ForumFeedbackFragment.Listener, SuggestionFeedbackFragment.Listener, BanFeedbackFragment.Listener{

	private ViewPager viewPager;
	private TextView tabText1, tabText2;
	private ImageView tabLine1, tabLine2;

	/**
	 * A fragment's index in this list is its page position, and it must match the index given to
	 * its TabClickListener: 0 for the first tab and 1 for the second.
	 */
	private List<Fragment> fragments;
	private int currentPosition;

	private void initViews() {
	    viewPager = (ViewPager) findViewById(R.id.viewPager);

	    tabText1 = (TextView) findViewById(R.id.tv_tab_1);
	    tabText2 = (TextView) findViewById(R.id.tv_tab_2);
	    tabLine1 = (ImageView) findViewById(R.id.iv_shortline_1);
	    tabLine2 = (ImageView) findViewById(R.id.iv_shortline_2);

	}

	private void initPager() {
		tabText1.setOnClickListener(new TabClickListener(0));
		tabText2.setOnClickListener(new TabClickListener(1));
		fragments = new ArrayList<>();

		// Both fragments are created with null for both newInstance arguments.
		fragments.add(GameFeedbackFragment.newInstance(null, null));
		fragments.add(ForumFeedbackFragment.newInstance(null, null));

	    // Init ViewPager
		this.viewPager.setOffscreenPageLimit(2);
		FeedbackPagerAdapter pagerAdapter = new FeedbackPagerAdapter(getSupportFragmentManager(), fragments);
		this.viewPager.setAdapter(pagerAdapter);
		// The change listener is attached after this call, so selecting page 0 here does not
		// restyle the tabs; they keep the look set by the layout until the first page change.
		this.viewPager.setCurrentItem(0);
		this.viewPager.addOnPageChangeListener(new PageChangeListener());
	}

	public void onClick(View view) {
	    switch (view.getId()) {
	    case R.id.ibtn_return:
	    	finish();
	        break;
	    }
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        initViews();
        initPager();
    }

    class TabClickListener implements View.OnClickListener{
		/**
		 * Page index this tab jumps to, fixed when the listener is built.
		 */
		private int tabIndex = 0;
		private TabClickListener(int index) {
			this.tabIndex = index;
		}
		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(tabIndex);
		}
	}

    class FeedbackPagerAdapter extends FragmentPagerAdapter{
        private List<Fragment> fragments;

        /**
         * Keeps a reference to the activity's list rather than a copy, so the page count follows
         * that list.
         */
        public FeedbackPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragments = fragmentList;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int arg0) {
            return fragments.get(arg0);
        }

        @Override
        public int getItemPosition(Object object) {
            // Keeps the default, which reports every page as unchanged, so notifyDataSetChanged
            // does not rebuild existing pages.
            return super.getItemPosition(object);
        }

    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {}

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {}

        @Override
        public void onPageSelected(int arg0) {
            currentPosition = arg0;
            // Only positions 0 and 1 are styled. The selected tab gets colorPrimary and a visible
            // underline; the other tab turns black and its underline is made INVISIBLE, so it
            // still takes up its space.
            switch (arg0) {
            case 0:
            	tabText1.setTextColor(ColorUtil.getColor(FeedbackActivity.this, R.color.colorPrimary));
            	tabText2.setTextColor(ColorUtil.getColor(FeedbackActivity.this, android.R.color.black));
            	tabLine1.setVisibility(View.VISIBLE);
            	tabLine2.setVisibility(View.INVISIBLE);
                break;
            case 1:
            	tabText1.setTextColor(ColorUtil.getColor(FeedbackActivity.this, android.R.color.black));
            	tabText2.setTextColor(ColorUtil.getColor(FeedbackActivity.this, R.color.colorPrimary));
            	tabLine1.setVisibility(View.INVISIBLE);
            	tabLine2.setVisibility(View.VISIBLE);
                break;
            }
        }

    }
}
