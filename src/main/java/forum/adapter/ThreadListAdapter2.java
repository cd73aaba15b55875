/*
 * Lists threads with a footer row after the last one, whose text reports the load status. Each
 * LoadMoreAdapter callback overridden here stores a new footer text and writes it straight into
 * the footer view when that view is attached to the list. obtainFooterView applies the stored text
 * whenever the footer is bound again. Thread rows are recycled through a view holder and show the
 * title, author tags, counts and an optional row of thumbnails, and a tap opens PostActivity with
 * the thread id. setData keeps both the page object, whose has-more flag picks the footer text,
 * and its list of threads.
 */
package forum.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.api.AppInfo;
import app.api.ImageQualityPrefs;
import app.util.ScreenUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.ThreadFull;
import com.ixtania.founqforum.ui.PostActivity;

import java.util.ArrayList;
import java.util.List;

public class ThreadListAdapter2 extends LoadMoreAdapter{

	private Context context;
	private ListView listView;
	/**
	 * Holds only the most recently inflated footer, which setFooterText uses for updates in place.
	 */
	private View footerView;
	private ObjectList<ThreadFull> pageList;
	private List<ThreadFull> threads = new ArrayList<ThreadFull>();
	private ImageQualityPrefs imageHelper;
	private String footerText = "";
	
	public ThreadListAdapter2(Context context,ListView listView) {
		this.context = context;
		this.listView = listView;
		initImageHelper();
	}
	
	private View obtainFooterView(View convertView){
		// A recycled footer is reused as it is; only a newly inflated one replaces footerView.
		if(convertView==null){
			convertView = View.inflate(context, R.layout.item_lastview_loading, null);
			footerView = convertView;
		}
		TextView tv_str = (TextView) convertView.findViewById(R.id.tv_lastview);
		tv_str.setText(footerText);
		return convertView;
	}
	
	private void initImageHelper(){
		imageHelper = new ImageQualityPrefs(context);
	}
	
	private void setFooterText(String str){
		// Writes only when the footer is a direct child of the list. Otherwise the stored
		// footerText is shown the next time getView binds the footer.
		if(footerView!=null&&listView.indexOfChild(footerView)>=0){
			TextView tv_str = (TextView) footerView.findViewById(R.id.tv_lastview);
			tv_str.setText(str);
		}
	}

	@Override
	public void onRefreshFailed() {
		super.onRefreshFailed();
		String s = "加载失败！请上拉重试";
		this.footerText = s;
		setFooterText(s);
	}
	
	@Override
	public void startLoading() {
		super.startLoading();
		String s = "正在加载..";
		this.footerText = s;
		setFooterText(s);
	}
	
	@Override
	public void onNoMoreData() {
		super.onNoMoreData();
		// The text follows the page's has-more flag, so a page still marked as having more shows
		// the load-more prompt. This reads pageList, so setData must have run first.
		String s = pageList.isHasMore() ? "上滑加载更多" : "没有更多了";
		this.footerText = s;
		setFooterText(s);
	}
	
	@Override
	public void onLoadMoreFailed() {
		super.onLoadMoreFailed();
		String s = "加载失败！请下拉刷新重试";
		this.footerText = s;
		setFooterText(s);
	}
	
	@Override
	public int getCount() {
		// One extra position for the footer row.
		return threads.size()+1;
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
		return 2;
	}

	/**
	 * Two view types keep recycled footers and thread rows apart, so getThreadItemView only
	 * receives views it inflated itself and the holder cast holds.
	 */
	@Override
	public int getItemViewType(int position) {
		return position==threads.size()?1:0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch(getItemViewType(position)){
		case 0:
			convertView = getThreadItemView(convertView, position);
			break;
		case 1:
			convertView = obtainFooterView(convertView);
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
		// An empty page gets the empty-list message; otherwise the has-more flag picks between the
		// load-more and no-more texts.
		if(pageList.getList().size()==0)
			footerText = "还没有收藏，快去收藏吧~";
		else if(pageList.isHasMore())
			footerText = "上滑加载更多";
		else
			footerText = "没有更多了";
		setFooterText(footerText);
	}
	
	public View getThreadItemView(View convertView,int position){
		final ThreadViewHolder holder;
		if(convertView==null){
			convertView = View.inflate(context, R.layout.item_post, null);
			holder = new ThreadViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ThreadViewHolder) convertView.getTag();
		}
		// The last thread row gets no bottom padding and the others get 15 dp. Both branches set
		// it because a recycled view may carry either.
		if(position==threads.size()-1){
			convertView.setPadding(0, 0, 0, 0);
		}else{
			convertView.setPadding(0, 0, 0, ScreenUtils.dpToPx(context, 15));
		}
		final ThreadFull thread = threads.get(position);
		holder.titleView.setText(thread.getTitle());
		holder.avatarView.setImageURI(thread.getAuthor().getUserImg());
		holder.nicknameView.setText(thread.getAuthor().getNickname());
		holder.levelIcon.setImageResource(AppInfo.getLevelIcon( thread.getAuthor().getUserLevel().getLevel()));		
		// An honor id above 0 shows the honor image, and 0 or less hides it, which also clears
		// what a recycled row showed.
		if(thread.getAuthor().getUserHonor().getHonorID()>0){
			holder.honorView.setImageURI(thread.getAuthor().getUserHonor().getHonorImgUrl());
			holder.honorView.setVisibility(View.VISIBLE);
		}else{
			holder.honorView.setVisibility(View.GONE);
		}
			
		// Badges 1 and 3 each get their own icon; any other value hides the icon.
		if(thread.getAuthor().getBadge()==1){
			holder.adminIcon.setVisibility(View.VISIBLE);
			holder.adminIcon.setImageResource(R.drawable.icon_tag_official);
		}else if(thread.getAuthor().getBadge()==3){
			holder.adminIcon.setVisibility(View.VISIBLE);
			holder.adminIcon.setImageResource(R.drawable.icon_tag_inspector);
		}else{
			holder.adminIcon.setVisibility(View.GONE);
		}
		holder.timeView.setText(thread.getFormatTime());
		holder.visitsView.setText(""+thread.getViewNum());
		holder.repliesView.setText(""+thread.getReplyNum());
		
		if(thread.isBoutique()){
			holder.boutiqueIcon.setVisibility(View.VISIBLE);
		}else{
			holder.boutiqueIcon.setVisibility(View.GONE);
		}
		
		// Old thumbnails are removed before new ones are added, because a recycled row may still
		// hold the previous thread's images.
		if(thread.getThumbnails().size()>0){
			holder.thumbnailContainer.removeAllViews();
			holder.thumbnailContainer.setVisibility(View.VISIBLE);
			
			// Fits three thumbnails across: the screen width minus 39 dp, divided by 3, with the
			// height set to a 168:224 ratio. On a 1080 px screen where 39 dp is 117 px, that gives
			// a width of 321 and a height of 240.
			int width = (ScreenUtils.getScreenSize(context)[0]-ScreenUtils.dpToPx(context, 39))/3;
			for(int i=0;i<thread.getThumbnails().size();i++){
				SimpleDraweeView sdv = (SimpleDraweeView) View.inflate(context, R.layout.simpledraweeview_thumbnail, null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width*168/224);
				if(i>0){
					// Every thumbnail after the first gets a 4.5 dp gap on its left.
					params.leftMargin = ScreenUtils.dpToPx(context, 4.5F);
				}
				sdv.setLayoutParams(params);
				// The quality suffix from ImageQualityPrefs is appended to each thumbnail URL.
				sdv.setImageURI(thread.getThumbnails().get(i)+imageHelper.getQualitySuffix());
				holder.thumbnailContainer.addView(sdv);
			}
		}else{
			holder.thumbnailContainer.setVisibility(View.GONE);
		}
		
		// A new listener is set on every bind, so a recycled row opens the thread it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,PostActivity.class);
				intent.putExtra("thread_id", thread.getThreadID());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	/**
	 * Keeps the page's list by reference. The page object must be set before any footer callback
	 * reads its has-more flag.
	 */
	public void setData(ObjectList<ThreadFull> threads){
		this.pageList = threads;
		this.threads = threads.getList();
	}
	
	private static class ThreadViewHolder{
		private TextView titleView;
		private SimpleDraweeView avatarView;
		private TextView nicknameView;
		private ImageView levelIcon;
		private SimpleDraweeView honorView;
		private ImageView adminIcon;
		private TextView timeView;
		private TextView visitsView;
		private TextView repliesView;
		private LinearLayout thumbnailContainer;
		private ImageView boutiqueIcon;
		ThreadViewHolder(View v){
			titleView = (TextView) v.findViewById(R.id.tv_post_title);
			avatarView = (SimpleDraweeView) v.findViewById(R.id.sdv_user_avatar);
			nicknameView = (TextView) v.findViewById(R.id.tv_post_nickname);
			levelIcon = (ImageView) v.findViewById(R.id.iv_user_tag_level);
			honorView = (SimpleDraweeView) v.findViewById(R.id.sdv_user_tag_honor);
			adminIcon = (ImageView) v.findViewById(R.id.iv_user_tag_admin);
			timeView = (TextView) v.findViewById(R.id.tv_post_time);
			visitsView = (TextView) v.findViewById(R.id.tv_post_visits);
			repliesView = (TextView) v.findViewById(R.id.tv_post_replys);
			thumbnailContainer = (LinearLayout) v.findViewById(R.id.ll_post_thumbnail_container);
			boutiqueIcon = (ImageView) v.findViewById(R.id.iv_boutique);
		}
	}
}
