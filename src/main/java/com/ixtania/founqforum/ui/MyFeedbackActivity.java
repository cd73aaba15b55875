/*
 * Shows two feedback pages in a ViewPager under two text tabs, each tab with its own indicator
 * image. onCreate inflates the layout, initViews binds the widgets, and setupPager then wires the
 * tab clicks, the fragments and the page listener. Tapping a tab only moves the pager;
 * onPageSelected then recolours the labels and switches which indicator is visible.
 */
package com.ixtania.founqforum.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import compat.ColorUtil;

import app.fragment.ForumFeedbackFragment2;
import app.fragment.GameFeedbackFragment2;

import com.ixtania.founqforum.R;

import java.util.ArrayList;
import java.util.List;

public class MyFeedbackActivity extends AppCompatActivity implements 
	GameFeedbackFragment2.OnFragmentInteractionListener, ForumFeedbackFragment2.OnFragmentInteractionListener{

	private TextView tabText1, tabText2;
	private ImageView indicator1, indicator2;
	
	private ViewPager viewPager;
	private List<Fragment> fragments;//视图容器
	private int currentPage = 0;
	
	private void initViews(){
		viewPager = (ViewPager)findViewById(R.id.viewPager);
		tabText1 = (TextView)findViewById(R.id.tv_tab_1);
		tabText2 = (TextView)findViewById(R.id.tv_tab_2);
		indicator1 = (ImageView)findViewById(R.id.iv_shortline_1);
		indicator2 = (ImageView)findViewById(R.id.iv_shortline_2);
	}
	
	private void setupPager(){
		// Indexes must match the order the fragments are added below, since a click selects that
		// pager position.
		tabText1.setOnClickListener(new FeedbackTabClickListener(0));
		tabText2.setOnClickListener(new FeedbackTabClickListener(1));
		
		fragments = new ArrayList<>();
		fragments.add(GameFeedbackFragment2.newInstance(null, null));
		fragments.add(ForumFeedbackFragment2.newInstance(null, null));
		
		// 设置预加载数量
		viewPager.setOffscreenPageLimit(fragments.size());
		viewPager.setAdapter(new FeedbackFragmentAdapter(getSupportFragmentManager(), fragments));
		viewPager.setCurrentItem(0);
		// Attached after setCurrentItem(0), so the first page's tab colours and indicators start
		// as inflated rather than being set by onPageSelected.
		viewPager.addOnPageChangeListener(new FeedbackPageChangeListener());
	}
	
	class FeedbackTabClickListener implements View.OnClickListener{

		private int tabIndex = 0;
		
		private FeedbackTabClickListener(int index) {
			tabIndex =  index;
		}
		
		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(tabIndex);
		}
	}
	
	/**
	 * Pages come straight from the list passed in, which is the activity's own fragment list, so
	 * getCount and getItem follow its size and order.
	 */
	class FeedbackFragmentAdapter extends FragmentPagerAdapter{
		
		private List<Fragment> fragments;
		
		public FeedbackFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
		
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		
		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
	}
	
	/**
	 * 改变动画 
	 */
	class FeedbackPageChangeListener implements ViewPager.OnPageChangeListener {
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int pos) {
			currentPage = pos;
			// The selected tab gets the primary colour and a visible indicator. INVISIBLE rather
			// than GONE keeps the hidden indicator's space, so the tab row does not shift. Any
			// position other than 0 or 1 changes nothing.
			if(pos == 0){
				tabText1.setTextColor(ColorUtil.getColor(MyFeedbackActivity.this, R.color.colorPrimary));
				tabText2.setTextColor(ColorUtil.getColor(MyFeedbackActivity.this, android.R.color.black));
				indicator1.setVisibility(View.VISIBLE);
				indicator2.setVisibility(View.INVISIBLE);
			}
			else if(pos == 1){
				tabText1.setTextColor(ColorUtil.getColor(MyFeedbackActivity.this, android.R.color.black));
				tabText2.setTextColor(ColorUtil.getColor(MyFeedbackActivity.this, R.color.colorPrimary));
				indicator1.setVisibility(View.INVISIBLE);
				indicator2.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Finishes the activity only for the return button's id; other views fall through to the
	 * default case.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_return:
			this.finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_feedback);
		// 设置标题栏
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// 取消标题
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		// initViews must run before setupPager, which uses the views it binds.
		initViews();
		setupPager();
	}
}
