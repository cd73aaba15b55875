/*
 * Lists search results with a status footer. Loading callbacks store a footer text and write it
 * into the footer view when that view is attached to the list. Each result row shows the title
 * with every copy of the search keyword in red, the formatted time, the author's nickname, and the
 * name of the topic whose value matches the thread's block type. A tap opens PostActivity. setData
 * has to supply the keyword before any row is drawn, since the title split uses it.
 */
package forum.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.util.AppPrefs;
import app.util.TimeFormatter;
import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.Configs;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.ThreadMiddle;
import com.ixtania.founqforum.entity.ThreadTopic;
import com.ixtania.founqforum.ui.PostActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 搜索结果列表
 */
public class ThreadSearchAdapter extends LoadMoreAdapter {
	
	private Context context;
	private ListView listView;
	private View footerView;
	private ObjectList<ThreadMiddle> pageList;
	private List<ThreadMiddle> threads = new ArrayList<ThreadMiddle>();
	private String keyword;
	private String footerText = "";
	
	public ThreadSearchAdapter(Context context,ListView listView) {
		this.context = context;
		this.listView = listView;
	}
	
	/**
	 * A new footer view becomes footerView; a recycled one is only given the stored text.
	 */
	private View obtainFooterView(View convertView){
		if(convertView==null){
			convertView = View.inflate(context, R.layout.item_lastview_loading, null);
			footerView = convertView;
		}
		TextView tv_str = (TextView) convertView.findViewById(R.id.tv_lastview);
		tv_str.setText(footerText);
		return convertView;
	}
	
	private void setFooterText(String str){
		// Writes only when the footer is a direct child of the list; otherwise the stored
		// footerText appears when the footer is next bound.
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
		// Reads the page's has-more flag, so setData must have run first.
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

	@Override
	public int getItemViewType(int position) {
		// The position equal to the result count is the footer (type 1); every other position is a
		// result row.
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
		// An empty result page also gets one of these two texts; there is no separate empty
		// message.
		footerText = pageList.isHasMore() ? "上滑加载更多":"没有更多了";
		setFooterText(footerText);
	}
	
	public View getThreadItemView(View convertView,int position){
		final SearchViewHolder holder;
		if(convertView==null){
			convertView = View.inflate(context, R.layout.item_post_search, null);
			holder = new SearchViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (SearchViewHolder) convertView.getTag();
		}
		
		final ThreadMiddle thread = threads.get(position);
		// The title is split at each copy of the keyword and the pieces are HTML-encoded apart, so
		// the keyword never matches inside an entity. They are joined with the keyword wrapped in a
		// red font tag, and the result is then parsed as HTML.
		String[] pieces = thread.getTitle().split(Pattern.quote(keyword), -1);
		for (int i = 0; i < pieces.length; i++)
			pieces[i] = TextUtils.htmlEncode(pieces[i]);
		String s = TextUtils.join("<font color='#DA251E'>" + TextUtils.htmlEncode(keyword) + "</font>", pieces);
		holder.titleView.setText(Html.fromHtml(s));
		holder.timeView.setText(TimeFormatter.formatDateTime(thread.getTime()));
		holder.nicknameView.setText(thread.getAuthor().getNickname());
		
		// Cleared first so a recycled row never keeps the previous result's topic name. With no
		// configs or no match, it stays empty.
		holder.blockTypeView.setText("");
		Configs configs = AppPrefs.getConfigs(context);
		if(configs!=null){
			ArrayList<ThreadTopic> threadTopics = configs.getThreadTopicList();
			if(threadTopics!=null&&threadTopics.size()>0){
				// The loop does not stop at a match, so if several topics share a value, the last
				// one wins.
				for(ThreadTopic topic:threadTopics){
					if(topic.getValue()==thread.getBlockType()){
						holder.blockTypeView.setText(topic.getName());
					}
				}
			}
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
	 * The list is kept by reference together with the keyword used to highlight titles.
	 */
	public void setData(ObjectList<ThreadMiddle> threads,String keyword){
		this.pageList = threads;
		this.threads = threads.getList();
		this.keyword = keyword;
	}
	
	private static class SearchViewHolder {
		private TextView titleView;
		private TextView timeView;
		private TextView nicknameView;
		private TextView blockTypeView;
		SearchViewHolder(View v) {
			titleView = (TextView) v.findViewById(R.id.tv_search_title);
			timeView = (TextView) v.findViewById(R.id.tv_search_time);
			nicknameView = (TextView) v.findViewById(R.id.tv_search_nickname);
			blockTypeView = (TextView) v.findViewById(R.id.tv_search_blocktype);
		}
	}
}
