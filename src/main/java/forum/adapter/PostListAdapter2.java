/*
 * Backs a ListView of forum threads plus a trailing footer row whose text is worked out from the
 * adapter's state each time it is bound. Thread rows are bound through a holder stored in the view
 * tag. They show author details, counters, tags, a row of thumbnails, and a title colour that
 * depends on whether the thread id is a key in the "browserhistory" preferences. Tapping a row
 * opens PostActivity with the thread id and greys the title at once. The footer keeps no state of
 * its own, so load-state changes show only when the list binds the footer row again.
 */
package forum.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.ThreadFull;
import com.ixtania.founqforum.ui.PostActivity;

import java.util.ArrayList;
import java.util.List;

import app.api.AppInfo;
import app.api.ImageQualityPrefs;
import app.util.ScreenUtils;
import compat.ColorUtil;

public class PostListAdapter2 extends LoadMoreAdapter {

	private ObjectList<ThreadFull> threadPage;
	private Activity activity;
	private List<ThreadFull> threads = new ArrayList<ThreadFull>();
	/**
	 * Supplies the suffix added to every thumbnail URL.
	 */
	private ImageQualityPrefs imageHelper;
	/**
	 * Only read here: a thread id stored as a key makes that thread's title grey.
	 */
	private SharedPreferences historyPrefs;
	
	public PostListAdapter2(Activity activity) {
		this.activity = activity;
		imageHelper = new ImageQualityPrefs(activity);
		historyPrefs = this.activity.getSharedPreferences("browserhistory", Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		return threads.size() + 1;
	}
	
	// The extra last row is the loading footer.
	@Override
	public int getItemViewType(int position) {
		if (position == threads.size()) {
			return 1;
		} else {
			return 0;
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);

		switch (type) {
		case 0:
			convertView = createPostItemView(convertView, position);
			break;
		case 1:
			convertView = createLoadingFooterView();
			break;
		}

		return convertView;
	}
	
	/**
	 * Inflates a new footer on every call and ignores any recycled view, so the text always
	 * reflects the current isMarkedEmpty, isLoading and page state. threadPage is read only when
	 * threads is non-empty, which requires setData to have run.
	 */
	public View createLoadingFooterView() {
		View convertView = View.inflate(activity, R.layout.item_lastview_loading, null);
		TextView footerView = (TextView) convertView.findViewById(R.id.tv_lastview);

		// Checks run in order: an empty list first, then whether more pages exist, then whether a
		// load is in progress. A loading state with an empty list therefore never shows the
		// loading text.
		if(threads.size() == 0) {
			if (isMarkedEmpty()) {
				footerView.setText("");
			} else {
				footerView.setText("还没有帖子~");
			}
		} else if (threadPage.isHasMore()) {
			if (isLoading()) {
				footerView.setText("正在加载..");
			} else {
				footerView.setText("上滑加载更多");
			}
		} else {
			footerView.setText("没有更多了");
		}

		return convertView;
	}
	
	public View createPostItemView(View convertView, int position) {
		PostViewHolder postViewHolder;
		
		if (convertView == null) {
			postViewHolder = new PostViewHolder();
			convertView = View.inflate(activity, R.layout.item_post, null);

			postViewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_post_title);
			postViewHolder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.sdv_user_avatar);
			postViewHolder.nicknameView = (TextView) convertView.findViewById(R.id.tv_post_nickname);
			postViewHolder.levelIconView = (ImageView) convertView.findViewById(R.id.iv_user_tag_level);
			postViewHolder.honorIconView = (SimpleDraweeView) convertView.findViewById(R.id.sdv_user_tag_honor);
			postViewHolder.adminTagView = (ImageView) convertView.findViewById(R.id.iv_user_tag_admin);
			postViewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_post_time);
			postViewHolder.viewCountView = (TextView) convertView.findViewById(R.id.tv_post_visits);
			postViewHolder.replyCountView = (TextView) convertView.findViewById(R.id.tv_post_replys);
			postViewHolder.thumbnailContainer = (LinearLayout) convertView.findViewById(R.id.ll_post_thumbnail_container);
			postViewHolder.boutiqueTagView = (ImageView) convertView.findViewById(R.id.iv_boutique);
			convertView.setTag(postViewHolder);
		} else {
			postViewHolder = (PostViewHolder) convertView.getTag();
		}
		
		// The last thread row drops its bottom padding, while every other row keeps 15 dp.
		if (position == threads.size() - 1) {
			convertView.setPadding(0, 0, 0, 0);
		} else {
			convertView.setPadding(0, 0, 0, ScreenUtils.dpToPx(activity, 15.0f));
		}
		
		final ThreadFull thread = threads.get(position);

		postViewHolder.titleView.setText(thread.getTitle());
		postViewHolder.avatarView.setImageURI(thread.getAuthor().getUserImg());
		postViewHolder.nicknameView.setText(thread.getAuthor().getNickname());
		postViewHolder.levelIconView.setImageResource(AppInfo.getLevelIcon(thread.getAuthor().getUserLevel().getLevel()));
		
		// The honor icon is shown only for a positive honor id. Otherwise it is hidden so a
		// recycled row does not keep a stale icon.
		if (thread.getAuthor().getUserHonor().getHonorID() > 0) {
			postViewHolder.honorIconView.setImageURI(thread.getAuthor().getUserHonor().getHonorImgUrl());
			postViewHolder.honorIconView.setVisibility(View.VISIBLE);
		} else {
			postViewHolder.honorIconView.setVisibility(View.GONE);
		}

		// Only badge values 1 and 3 map to an icon. Any other value hides the tag view.
		if (thread.getAuthor().getBadge() == 1) {
			postViewHolder.adminTagView.setVisibility(View.VISIBLE);
			postViewHolder.adminTagView.setImageResource(R.drawable.icon_tag_official);
		} else if (thread.getAuthor().getBadge() == 3) {
			postViewHolder.adminTagView.setVisibility(View.VISIBLE);
			postViewHolder.adminTagView.setImageResource(R.drawable.icon_tag_inspector);
		} else {
			postViewHolder.adminTagView.setVisibility(View.GONE);
		}
		
		postViewHolder.timeView.setText(thread.getFormatTime());
		postViewHolder.viewCountView.setText(thread.getViewNum() + "");
		postViewHolder.replyCountView.setText(thread.getReplyNum() + "");
		
		if (thread.isBoutique()) {
			postViewHolder.boutiqueTagView.setVisibility(View.VISIBLE);
		} else {
			postViewHolder.boutiqueTagView.setVisibility(View.GONE);
		}
		
		if (thread.getThumbnails().size() > 0) {
			// Clears the thumbnails a recycled row may still hold before adding this thread's.
			// Every URL in the list gets a view, not only the first three.
			postViewHolder.thumbnailContainer.removeAllViews();
			postViewHolder.thumbnailContainer.setVisibility(View.VISIBLE);
			
			int screenWidth = ScreenUtils.getScreenSize(activity)[0];

			// Three thumbnails share the row width minus the horizontal margins.
			int imageSize = (screenWidth - ScreenUtils.dpToPx(activity, 39.0f)) / 3;

			// Height is 168/224, that is 3/4, of the width. For example, with a 1080 px screen and
			// 39 dp converting to 117 px, the width is (1080 − 117) / 3 = 321 and the height is
			// 321 * 168 / 224 = 240 after integer division.
			int imageHeight = imageSize * 168 / 224;

			for (int i = 0; i < thread.getThumbnails().size(); i++) {
				SimpleDraweeView imageView = (SimpleDraweeView) View.inflate(activity, R.layout.simpledraweeview_thumbnail, null);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageSize, imageHeight);
				// Spacing goes only between thumbnails, so the first one has no left margin.
				if (i > 0) {
					layoutParams.leftMargin = ScreenUtils.dpToPx(activity, 4.5f);
				}
				imageView.setLayoutParams(layoutParams);
				// The quality suffix is added straight onto the thumbnail URL string.
				imageView.setImageURI(thread.getThumbnails().get(i) + imageHelper.getQualitySuffix());
				postViewHolder.thumbnailContainer.addView(imageView);
			}
		} else {
			postViewHolder.thumbnailContainer.setVisibility(View.GONE);
		}
		
		// The colour is set in both branches because a recycled row may carry the other colour.
		if (historyPrefs.contains(thread.getThreadID() + "")) {
			postViewHolder.titleView.setTextColor(ColorUtil.getColor(activity, android.R.color.tertiary_text_light));
		} else {
			postViewHolder.titleView.setTextColor(ColorUtil.getColor(activity, android.R.color.black));
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, PostActivity.class);
				intent.putExtra("thread_id", thread.getThreadID());
				activity.startActivity(intent);
				
				// Greys the title at once. This listener does not write the history key, so on the
				// next bind the colour again follows historyPrefs.
				TextView titleView = (TextView) v.findViewById(R.id.tv_post_title);
				titleView.setTextColor(ColorUtil.getColor(activity, android.R.color.tertiary_text_light));
			}
		});

		return convertView;
	}
	
	static class PostViewHolder {
		TextView titleView;
		SimpleDraweeView avatarView;
		TextView nicknameView;
		ImageView levelIconView;
		SimpleDraweeView honorIconView;
		ImageView adminTagView;
		TextView timeView;
		TextView viewCountView;
		TextView replyCountView;
		LinearLayout thumbnailContainer;
		ImageView boutiqueTagView;
	}
	
	/**
	 * Holds the page and its list by reference, with no copy made here. Until this runs, threads
	 * is an empty list and threadPage is null.
	 */
	public void setData(ObjectList<ThreadFull> threadPage) {
		this.threadPage = threadPage;
		this.threads = threadPage.getList();
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public int getViewTypeCount() {
		// Matches the two values from getItemViewType so that thread rows and footers recycle
		// separately, which keeps the PostViewHolder cast in createPostItemView valid.
		return 2;
	}
}
