/*
 * Backs a ListView of feedback entries plus one footer row at the end whose text follows the
 * loading state. setData supplies the page object and its list, and getView then sends each
 * position either to an item row (type 0) or to the footer (type 1). Item rows reuse a view holder
 * kept in the view tag, and tapping a row opens FeedbackInfoActivity with that entry's id. The
 * load-state callbacks store the footer text in a field. They also push the text into the footer
 * view when that view is a child of the ListView, so the text is still right after the footer
 * scrolls away and is bound again.
 */
package forum.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.GameFeedbackSimple;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.ui.FeedbackInfoActivity;

import java.util.ArrayList;
import java.util.List;

import compat.ColorUtil;

public class FeedbackListAdapter extends LoadMoreAdapter {

	/**
	 * Its isHasMore flag picks the footer text. It is null until setData runs, so onDataLoaded and
	 * onNoMoreData need setData to have been called first.
	 */
	private ObjectList<GameFeedbackSimple> feedbackPage;
	private Context context;
	private List<GameFeedbackSimple> feedbacks = new ArrayList<GameFeedbackSimple>();
	private ListView listView;
	/**
	 * The first footer view that createFooterView inflates, kept so setFooterText can change its
	 * text in place.
	 */
	private View footerView;
	/**
	 * Text for the current load state. createFooterView applies it every time the footer row is
	 * bound, which covers state changes made while the footer was off screen.
	 */
	private String footerText = "";
	
	public FeedbackListAdapter(Context context, ListView listView) {
		this.context = context;
		this.listView = listView;
	}
	
	/**
	 * A recycled convertView here is always a footer, because the two view types recycle
	 * separately. The local TextView named footerView shadows the field and leaves it unchanged.
	 */
	private View createFooterView(View convertView) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_lastview_loading, null);
			footerView = convertView;
		}

		TextView footerView = (TextView) convertView.findViewById(R.id.tv_lastview);

		footerView.setText(footerText);

		return convertView;
	}
	
	private View createFeedbackItemView(View convertView, int position) {
		FeedbackViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_my_feedback, null);
			viewHolder = new FeedbackViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (FeedbackViewHolder) convertView.getTag();
		}
		
		// position is always below feedbacks.size() here, since getView sends the last position to
		// the footer.
		final GameFeedbackSimple feedback = feedbacks.get(position);
		
		viewHolder.titleView.setText(feedback.getTitle());
		viewHolder.infoView.setText("区服：" + feedback.getServiceArea() + "    游戏名：" + feedback.getNickname());
		
		
		// Only statuses 0 and 1 set the badge. Any other value leaves the badge as it was, which
		// on a recycled row is the previous entry's look.
		switch (feedback.getStatus()) {
		case 0:
			viewHolder.statusView.setBackgroundResource(R.drawable.gray_corners);
			viewHolder.statusView.setText("正在处理");
			viewHolder.statusView.setTextColor(ColorUtil.getColor(context, android.R.color.black));
			break;

		case 1:
			viewHolder.statusView.setBackgroundResource(R.drawable.dark_pink_corners_2);
			viewHolder.statusView.setText("已解决");
			viewHolder.statusView.setTextColor(ColorUtil.getColor(context, android.R.color.white));
			break;
		}

		// The listener is replaced on every bind so that it captures this position's entry, not
		// the one the recycled view showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FeedbackInfoActivity.class);
				intent.putExtra("feedback_id", feedback.getId());
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	private void setFooterText(String text) {
		// indexOfChild is 0 or more only while the footer is attached to the list. Otherwise
		// nothing changes now, and the stored footerText is shown when the row is next bound.
		if (footerView != null && listView.indexOfChild(footerView) >= 0) {
			TextView footerTextView = (TextView) footerView.findViewById(R.id.tv_lastview);
			footerTextView.setText(text);
		}
	}
	
	@Override
	public void onRefreshFailed() {
		super.onRefreshFailed();
		footerText = "加载失败！请上拉重试";
		setFooterText("加载失败！请上拉重试");
	}

	@Override
	public void startLoading() {
		super.startLoading();
		footerText = "正在加载..";
		setFooterText("正在加载..");
	}
	
	@Override
	public void onNoMoreData() {
		super.onNoMoreData();
		if (feedbackPage.isHasMore()) {
			footerText = "上滑加载更多";
		} else {
			footerText = "没有更多了";
		}
		
		setFooterText(footerText);
	}
	
	@Override
	public void onLoadMoreFailed() {
		super.onLoadMoreFailed();
		footerText = "加载失败！请下拉刷新重试";
		setFooterText("加载失败！请下拉刷新重试");
	}
	
	@Override
	public int getCount() {
		// With 3 entries, positions 0–2 are items and position 3 is the footer. With none, only
		// the footer row is shown.
		return feedbacks.size() + 1;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must match the two values getItemViewType returns. The ListView then keeps separate
		// recycle pools, which makes the getTag cast and the footer reuse valid.
		return 2;
	}
	
	@Override
	public Object getItem(int position) {
		// No item object or id is exposed, so callers cannot rely on getItem or getItemId.
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}

	// The extra last row is the loading footer.
	@Override
	public int getItemViewType(int position) {
		if (position == feedbacks.size()) {
			return 1;
		} else {
			return 0;
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int itemViewType = getItemViewType(position);
		
		switch (itemViewType) {
		case 0:
			convertView = createFeedbackItemView(convertView, position);
			break;
			
		case 1:
			convertView = createFooterView(convertView);
			break;
		}
		
		return convertView;
	}
	
	@Override
	public void markEmpty() {
		super.markEmpty();
		footerText = "";
		setFooterText("");
	}
	
	@Override
	public void onDataLoaded() {
		super.onDataLoaded();
		
		if (feedbackPage.isHasMore()) {
			footerText = "上滑加载更多";
		} else {
			footerText = "没有更多了";
		}
		setFooterText(footerText);
	}
	
	/**
	 * Keeps the page and the list it returns by reference, with no copy made here. Nothing here
	 * tells the list to redraw.
	 */
	public void setData(ObjectList<GameFeedbackSimple> ObjectList) {
		this.feedbackPage = ObjectList;
		this.feedbacks = ObjectList.getList();
	}
	
	private static class FeedbackViewHolder {
		private TextView titleView;
		private TextView infoView;
		private TextView statusView;
		
		FeedbackViewHolder(View convertView) {
			titleView = (TextView) convertView.findViewById(R.id.tv_title);
			infoView = (TextView) convertView.findViewById(R.id.tv_info);
			statusView = (TextView) convertView.findViewById(R.id.tv_status);
		}

	}

}
