/*
 * Backs a ListView of the user's gift codes plus a trailing footer row whose text tracks loading.
 * setData provides the page and its list, and getView maps positions below the list size to gift
 * rows and the final position to the footer. Each gift row shows name, end time and code, copies
 * the code to the clipboard when its copy view is tapped, and opens GiftInfoActivity with the
 * gift's center id when the row is tapped. Footer text is kept in a field and written into the
 * live footer view only while that view is attached to the ListView.
 */
package forum.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.GiftCodeSimple;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.ui.GiftInfoActivity;

import java.util.ArrayList;
import java.util.List;

import app.util.UiUtils;

public class GiftCodeListAdapter extends LoadMoreAdapter {

	/**
	 * Read by onDataLoaded and onNoMoreData, so setData must run before either of them, or the
	 * page is still null.
	 */
	private ObjectList<GiftCodeSimple> giftPage;
	private Context context;
	private List<GiftCodeSimple> gifts = new ArrayList<GiftCodeSimple>();
	private ListView listView;
	/**
	 * Holds the footer from its first inflation so setFooterText can reach it without rebinding.
	 */
	private View footerView;
	private String footerText = "";
	
	public GiftCodeListAdapter(Context context, ListView listView) {
		this.context = context;
		this.listView = listView;
	}
	
	/**
	 * Uses the holder stored in the tag of a recycled row, or inflates the row and attaches a new
	 * holder. The footer type never reaches this method, so the cast holds.
	 */
	private View createGiftItemView(View convertView, int position) {
		GiftCodeViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_my_gift_code, null);
			viewHolder = new GiftCodeViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (GiftCodeViewHolder) convertView.getTag();
		}
		
		final GiftCodeSimple gift = gifts.get(position);
		
		viewHolder.nameView.setText(gift.getName());
		viewHolder.endTimeView.setText(gift.getEndTime());
		viewHolder.giftCodeView.setText(gift.getGiftCode());
		
		// Puts only the code text on the system clipboard as plain text and shows a short toast.
		// The listener is set again on each bind so a recycled row copies its current gift's code.
		viewHolder.copyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setPrimaryClip(ClipData.newPlainText("text", gift.getGiftCode()));
				UiUtils.showToast(context, "已复制到剪贴板", Toast.LENGTH_SHORT);
			}
		});

		// Passes the gift's center id, not its code, to the detail screen.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GiftInfoActivity.class);
				intent.putExtra("gift_center_id", gift.getCenterID());
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Applies the stored footerText on every bind. The TextView local shadows the footerView
	 * field, which is set only when a new footer is inflated.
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
	
	private void setFooterText(String text) {
		// Updates the text only while the footer is a child of the list. A detached footer picks
		// up footerText through createFooterView when it is shown again.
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
		if (giftPage.isHasMore()) {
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
		// The extra slot is the footer: 5 gifts give 6 rows, and an empty list still gives 1.
		return gifts.size() + 1;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}

	// The extra last row is the loading footer.
	@Override
	public int getItemViewType(int position) {
		if (position == gifts.size()) {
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
			convertView = createGiftItemView(convertView, position);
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
		
		// The empty case is tested before isHasMore. For example, an empty list whose page reports
		// more data still gets the empty-list text, not the load-more text.
		if (giftPage.getList().size() == 0) {
			footerText = "暂无礼包";
		} else if (giftPage.isHasMore()) {
			footerText = "上滑加载更多";
		} else {
			footerText = "没有更多了";
		}
		setFooterText(footerText);
	}
	
	/**
	 * Stores the page and its list as given, with no copy made here. getCount and getView read
	 * this list directly on the next pass.
	 */
	public void setData(ObjectList<GiftCodeSimple> ObjectList) {
		this.giftPage = ObjectList;
		this.gifts = ObjectList.getList();
	}
	
	private static class GiftCodeViewHolder {
		private TextView nameView;
		private TextView endTimeView;
		private TextView giftCodeView;
		private TextView copyView;
		
		GiftCodeViewHolder(View convertView) {
			nameView = (TextView) convertView.findViewById(R.id.tv_gift_name);
			endTimeView = (TextView) convertView.findViewById(R.id.tv_gift_end_time);
			giftCodeView = (TextView) convertView.findViewById(R.id.tv_gift_code);
			copyView = (TextView) convertView.findViewById(R.id.tv_copy);
		}

	}

}
