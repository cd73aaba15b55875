/*
 * Runs a three-page message centre: a ViewPager of message, system-notice and private-message
 * fragments sits under three tabs, with a sliding underline and a badge on each tab. onCreate
 * inflates the layout, then initViews binds the widgets and setupPager wires the tabs, fragments
 * and listeners, in that order. Tab clicks and swipes both end in onPageSelected. That method
 * slides the underline from currentPage to the new page, recolours the tab labels and refreshes
 * the badges from the stored Notice.
 */
package com.ixtania.founqforum.ui;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import compat.ColorUtil;

import app.fragment.MessageFragment;
import app.fragment.PrivateMessageFragment;
import app.fragment.SystemNoticeFragment;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.Notice;

import app.util.AppPrefs;
import app.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterActivity extends BaseActivity 
	implements SystemNoticeFragment.OnFragmentInteractionListener, MessageFragment.OnMessageFragmentListener{

	private ViewPager viewPager;
	private RelativeLayout tabLayout1, tabLayout2, tabLayout3;
	private TextView tabText1, tabText2, tabText3;
	private TextView msgCountText1, msgCountText2, selectedMsgCountText3;
	private ImageView shortLine;
	
	private List<Fragment> fragments;//视图容器
	/**
	 * Page the underline currently sits under; onPageSelected uses it as the start of the next
	 * slide and then overwrites it.
	 */
	private int currentPage = 0;
	private Animation slideAnimation; // 横线
	/**
	 * Divides the screen width into the underline step, so it must equal the number of tabs and
	 * fragments or the line lands off its tab.
	 */
	private int tabCount = 3;
	
	private void initViews(){
		viewPager = (ViewPager)findViewById(R.id.vp_campuspart);
		shortLine = (ImageView)findViewById(R.id.iv_shortline);
		
		tabText1 = (TextView)findViewById(R.id.tv_tab_1);
		tabText2 = (TextView)findViewById(R.id.tv_tab_2);
		tabText3 = (TextView)findViewById(R.id.tv_tab_3);
		tabLayout1 = (RelativeLayout)findViewById(R.id.rl_tab_1);
		tabLayout2 = (RelativeLayout)findViewById(R.id.rl_tab_2);
		tabLayout3 = (RelativeLayout)findViewById(R.id.rl_tab_3);
		msgCountText1 = (TextView)findViewById(R.id.tv_selected_msg_count_1);
		msgCountText2 = (TextView)findViewById(R.id.tv_selected_msg_count_2);
		selectedMsgCountText3 = (TextView)findViewById(R.id.tv_selected_msg_count_3);
	}
	
	private void setupPager(){
		// Tab indexes must follow the order the fragments are added below, because a click only
		// selects that pager position.
		tabLayout1.setOnClickListener(new MessageTabClickListener(0));
		tabLayout2.setOnClickListener(new MessageTabClickListener(1));
		tabLayout3.setOnClickListener(new MessageTabClickListener(2));
		
		fragments = new ArrayList<>();
		fragments.add(new MessageFragment());
		fragments.add(new SystemNoticeFragment());
		fragments.add(new PrivateMessageFragment());
		
		// 设置预加载数量
		viewPager.setOffscreenPageLimit(fragments.size());
		viewPager.setAdapter(new MessageFragmentAdapter(getSupportFragmentManager(), fragments));
		viewPager.setCurrentItem(0);
		// Added after setCurrentItem(0), so the initial selection never reaches onPageSelected;
		// the first tab's colour and underline start as inflated.
		viewPager.addOnPageChangeListener(new MessagePageChangeListener());
		
		updateMessageCounts();
	}
	
	public void updateMessageCounts(){
		// With no stored Notice the method returns early and each badge keeps the visibility it
		// already had.
		Notice notice = AppPrefs.getNotice(this);
		if(null == notice)
			return;
		// 论坛消息
		if(notice.getForumNum() > 0){
			// A count above zero shows the badge; zero or less hides it with GONE, so it takes no
			// space in the tab.
			msgCountText1.setVisibility(View.VISIBLE);
		}else{
			msgCountText1.setVisibility(View.GONE);
		}
		// 系统通知
		if(notice.getSysNum() > 0){
			msgCountText2.setVisibility(View.VISIBLE);
		}else{
			msgCountText2.setVisibility(View.GONE);
		}
		// 站内私信
		if(notice.getMailNum() > 0){
			selectedMsgCountText3.setVisibility(View.VISIBLE);
		}else{
			selectedMsgCountText3.setVisibility(View.GONE);
		}
	}
	
	class MessageTabClickListener implements View.OnClickListener{

		private int tabIndex = 0;
		
		public MessageTabClickListener(int index) {
			tabIndex =  index;
		}
		
		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(tabIndex);
		}
	}
	
	class MessageFragmentAdapter extends FragmentPagerAdapter{
		
		private List<Fragment> fragments;
		
		public MessageFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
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
	class MessagePageChangeListener implements ViewPager.OnPageChangeListener {
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int pos) {
			// 设置动画  
			int width = ScreenUtils.getScreenSize(MessageCenterActivity.this)[0]/tabCount;
			// The step is the screen width split evenly across tabs; on a 1080-pixel screen with
			// three tabs the step is 360, so going from page 0 to page 2 slides the line from x 0
			// to 720.
			slideAnimation = new TranslateAnimation(currentPage*width, pos*width, 0, 0); 
			currentPage = pos;
			slideAnimation.setDuration(300);
			// Fill-after holds the underline at its end offset once the 300 ms slide ends; without
			// it the line would jump back to its layout position.
			slideAnimation.setFillAfter(true);
			// 执行动画
			shortLine.startAnimation(slideAnimation);
			
			// The selected tab takes the primary colour and the other two turn black; a position
			// outside 0 to 2 leaves all colours as they were.
			if(pos == 0){
				tabText1.setTextColor(ColorUtil.getColor(MessageCenterActivity.this, R.color.colorPrimary));
				tabText2.setTextColor(ColorUtil.getColor(MessageCenterActivity.this, android.R.color.black));
				tabText3.setTextColor(ColorUtil.getColor(MessageCenterActivity.this, android.R.color.black));
			}
			else if(pos == 1){
				tabText1.setTextColor(ColorUtil.getColor(MessageCenterActivity.this, android.R.color.black));
				tabText2.setTextColor(ColorUtil.getColor(MessageCenterActivity.this, R.color.colorPrimary));
				tabText3.setTextColor(ColorUtil.getColor(MessageCenterActivity.this, android.R.color.black));
			}
			else if(pos == 2){
				tabText1.setTextColor(ColorUtil.getColor(MessageCenterActivity.this, android.R.color.black));
				tabText2.setTextColor(ColorUtil.getColor(MessageCenterActivity.this, android.R.color.black));
				tabText3.setTextColor(ColorUtil.getColor(MessageCenterActivity.this, R.color.colorPrimary));
			}
			
			// 更新每个页面的消息数量
			updateMessageCounts();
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
		setContentView(R.layout.activity_message_center);
		// 设置标题栏
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// 取消标题
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		// initViews must come before setupPager, which dereferences the fields it binds.
		initViews();
		setupPager();
	}
}
