/*
 * Feeds a ListView with feedback rows followed by one footer row whose text follows the load-more
 * state. setFeedbacks supplies the page and its list. The LoadMoreAdapter hooks then pick a footer
 * text, keep it in footerText and push it into the footer view if that view is in the list. A tap
 * on a row opens FeedbackInfoActivity with the feedback id, and the status badge is set for
 * statuses 0 and 1.
 */
package forum.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.ForumFeedbackSimple;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.ui.FeedbackInfoActivity;

import java.util.ArrayList;
import java.util.List;

import compat.ColorUtil;

public class FeedbackAdapter extends LoadMoreAdapter {
    private List<ForumFeedbackSimple> feedbacks = new ArrayList<>();
    /**
     * Holds the page whose hasMore flag picks the footer text; onDataLoaded and onNoMoreData read
     * it, so setFeedbacks must run before either of them.
     */
    private ObjectList<ForumFeedbackSimple> feedbackPage;

    private Context context;
    private ListView listView;
    /**
     * The footer view as first inflated; the list recycles it on its own because the footer has
     * its own view type.
     */
    private View footerView;

    /**
     * Last chosen footer text, written into the footer on every bind, so a change made while the
     * footer is off screen still shows once it is bound again.
     */
    private String footerText = "";

    public FeedbackAdapter(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
    }

    /**
     * Inflates the footer only when no recycled view is given and remembers it in footerView, then
     * writes the stored footerText into it.
     */
    private View getFooterView(View view) {
        if (view == null) {
            view = View.inflate(context, R.layout.item_lastview_loading, null);
            footerView = view;
        }
        TextView tv_footer_text = (TextView) view.findViewById(R.id.tv_lastview);
        tv_footer_text.setText(footerText);
        return view;
    }

    /**
     * Binds a feedback row with the view-holder pattern: a fresh view gets a FeedbackViewHolder as
     * its tag, and a recycled view reuses its tag.
     */
    private View getFeedbackView(View view, int i) {
        final FeedbackViewHolder holder;
        if (view == null) {
            view = View.inflate(context, R.layout.item_my_feedback, null);
            holder = new FeedbackViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (FeedbackViewHolder) view.getTag();
        }

        final ForumFeedbackSimple feedback = feedbacks.get(i);

        holder.titleView.setText(feedback.getTitle());
        // Every bind centres the title vertically and hides the info line, so recycled rows look
        // the same whatever they showed before.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.titleView.getLayoutParams();
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        holder.titleView.setLayoutParams(lp);
        holder.infoView.setVisibility(View.GONE);
        // Only statuses 0 and 1 set the badge; any other value leaves the badge as the inflated or
        // recycled view had it.
        switch (feedback.getStatus()) {
            case 0:
                holder.statusView.setBackgroundResource(R.drawable.gray_corners);
                holder.statusView.setText("正在处理");
                holder.statusView.setTextColor(ColorUtil.getColor(context,android.R.color.black));
                break;
            case 1:
                holder.statusView.setBackgroundResource(R.drawable.dark_pink_corners_2);
                holder.statusView.setText("已解决");
                holder.statusView.setTextColor(ColorUtil.getColor(context,android.R.color.white));
                break;
        }

        // A new listener is set on each bind, so the tap opens the feedback captured for this
        // position and not one from the row's earlier use.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context,FeedbackInfoActivity.class);
                i.putExtra("feedback_id",feedback.getId());
                context.startActivity(i);
            }
        });

        return view;
    }

    /**
     * Writes the label directly only while footerView is a child of the list; otherwise the stored
     * footerText takes effect on the footer's next bind.
     */
    private void setFooterText(String text) {
        if (footerView != null) {
            if (listView.indexOfChild(footerView) >= 0) {
                TextView tv = (TextView) footerView.findViewById(R.id.tv_lastview);
                tv.setText(text);
            }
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
        // Picks the text from the page's hasMore flag, the same way onDataLoaded does.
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
    public int getViewTypeCount() {
        // Two view types keep feedback rows and the footer in separate recycle pools, so
        // getFeedbackView never receives the footer as its convertView.
        return 2;
    }

    @Override
    public int getCount() {
        // One extra slot for the footer: with 3 feedbacks the count is 4, and position 3 is the
        // footer.
        return feedbacks.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The position just past the last feedback is the footer (type 1); every other position is
        // a row (type 0).
        if (position == feedbacks.size()) {
            return 1;
        }
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View convertView = view;
        int type = getItemViewType(i);
        switch (type) {
            case 0:
                convertView = getFeedbackView(view, i);
                break;
            case 1:
                convertView = getFooterView(view);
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

    public void setFeedbacks(ObjectList<ForumFeedbackSimple> feedbackPage){
        this.feedbackPage = feedbackPage;
        // Keeps both the page, for its hasMore flag, and the list from getList, which drives
        // getCount and the rows.
        this.feedbacks = feedbackPage.getList();
    }

    private static class FeedbackViewHolder{
        private TextView titleView;
        private TextView infoView;
        private TextView statusView;

        FeedbackViewHolder(View view){
            titleView = (TextView) view.findViewById(R.id.tv_title);
            infoView = (TextView) view.findViewById(R.id.tv_info);
            statusView = (TextView)view. findViewById(R.id.tv_status);
        }
    }
}
