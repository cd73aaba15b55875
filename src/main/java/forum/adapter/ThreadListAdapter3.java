/*
 * Shows a paged list of threads followed by one footer row whose text reports the loading state.
 * setThreads stores the ObjectList wrapper and its inner list; getCount adds one slot for the
 * footer, which getItemViewType places at index threads.size(). Each LoadMoreAdapter callback
 * overridden here writes a message to footerText, which getFooterView applies whenever the footer
 * is bound, and also pushes it to the footer view if that view is attached. Thread rows are bound
 * through a cached PostHolder, and titles whose thread id is a key in the browse-history
 * preferences are drawn in a lighter gray.
 */
package forum.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class ThreadListAdapter3 extends LoadMoreAdapter {

    private Context context;
    private ListView listView;
    /**
     * Set only by setThreads and null until then; onDataLoaded and onNoMoreData read it, so
     * setThreads must run before either callback.
     */
    private ObjectList<ThreadFull> threadList;
    /**
     * After setThreads this is the same object as threadList.getList(); starting empty makes
     * getCount return 1, only the footer, before any data arrives.
     */
    private List<ThreadFull> threads = new ArrayList<>();
    /**
     * Holds the current footer message so a footer bound later still shows the latest state, not
     * only one that is on screen now.
     */
    private String footerText = "";
    /**
     * The footer view inflated most recently, kept so setFooterText can change its text without a
     * rebind.
     */
    private View footerView;
    private ImageQualityPrefs imageUrlSuffix;
    //浏览记录
    private SharedPreferences browseHistory;

    //构造方法
    public ThreadListAdapter3(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
        // Must run in the constructor, because getPostView reads both helpers for every thread
        // row.
        initHelpers();
    }

    //获取脚部视图
    private View getFooterView(View view) {
        //如果视图为空,就从xml中inflate数据
        if (view == null) {
            view = View.inflate(context, R.layout.item_lastview_loading, null);
            footerView = view;
        }
        //设置脚部文字
        ((TextView) view.findViewById(R.id.tv_lastview)).setText(footerText);
        return view;
    }

    //初始化帮助器
    private void initHelpers() {
        imageUrlSuffix = new ImageQualityPrefs(this.context);
        // Private preferences file in which getPostView only checks whether a thread id key
        // exists, never its value.
        browseHistory = this.context.getSharedPreferences("browserhistory", Context.MODE_PRIVATE);
    }

    //设置脚部文字
    private void setFooterText(String text) {
        //如果脚部视图不为空,脚部视图是listview的子视图,则把脚部视图中的文字设置成text
        if (footerView != null && listView.indexOfChild(footerView) >= 0) {
            ((TextView) footerView.findViewById(R.id.tv_lastview)).setText(text);
        }
    }

    @Override
    public void onRefreshFailed() { //刷新失败
        super.onRefreshFailed();
        // The field covers footers bound later, and the setFooterText call covers a footer already
        // attached to the ListView.
        footerText = "加载失败！请上拉重试";
        setFooterText("加载失败！请上拉重试");
    }

    @Override
    public void startLoading() {    //开始加载
        super.startLoading();
        footerText = "正在加载..";
        setFooterText("正在加载..");
    }

    @Override
    public void onNoMoreData() {    //没有更多数据
        // The text follows threadList.isHasMore() rather than the callback alone, so a list that
        // still reports more pages keeps the pull-up hint.
        super.onNoMoreData();
        //判断数据列表是否hasmore
        if (threadList.isHasMore()) {
            footerText = "上滑加载更多";
        } else {
            footerText = "没有更多了";
        }
        setFooterText(footerText);
    }

    @Override
    public void onLoadMoreFailed() {    //加载失败
        super.onLoadMoreFailed();
        footerText = "加载失败！请下拉刷新重试";
        setFooterText("加载失败！请下拉刷新重试");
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
    public int getCount() {
        // One extra slot for the footer, so an empty list still shows exactly one row.
        return threads.size() + 1;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep recycled thread rows and footers apart, so the convertView handed to
        // getView always matches the position's type.
        return 2;
    } //视图类型:2

    //获取视图类型
    @Override
    public int getItemViewType(int position) {
        // For example, with 10 threads, positions 0 to 9 are thread rows (type 0) and position 10
        // is the footer (type 1).
        if (position == threads.size())
            return 1; //如果列表到底,视图类型为1
        else
            return 0; //普通item
    }

    @Override
    public void markEmpty() {   //标记空
        super.markEmpty();
        footerText = "";
        setFooterText("");
    }

    @Override
    public void onDataLoaded() {    //数据加载完毕
        super.onDataLoaded();
        // An empty page gets a dedicated no-posts message; otherwise hasMore chooses between the
        // pull-up hint and the end-of-list text.
        if (threadList.getList().size() == 0)
            footerText = "TA还没有发过帖~";
        else {
            if (threadList.isHasMore()) {
                footerText = "上滑加载更多";
            } else {
                footerText = "没有更多了";
            }
        }
        setFooterText(footerText);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        int type = getItemViewType(position);
        switch (type) {
            case 0:
                view = getPostView(view, position);
                break;
            case 1:
                view = getFooterView(view);
                break;
        }
        return view;
    }

    //得到post视图
    public View getPostView(View view, int position) {
        PostHolder holder;
        // New rows store their PostHolder as the view tag, and recycled rows read it back, so
        // findViewById runs only once per row view.
        if (view == null) {
            view = View.inflate(context, R.layout.item_post, null);
            holder = new PostHolder(view);
            view.setTag(holder);
        } else {
            holder = (PostHolder) view.getTag();
        }

        // The last thread row gets no bottom padding and the others get 15dp. Padding is set on
        // every bind because a recycled row may come from either case.
        if (position == threads.size() - 1)
            view.setPadding(0, 0, 0, 0);
        else
            view.setPadding(0, 0, 0, ScreenUtils.dpToPx(context, 15f));

        final ThreadFull thread = threads.get(position);
        holder.title.setText(thread.getTitle());
        holder.avatar.setImageURI(thread.getAuthor().getUserImg());
        holder.nickname.setText(thread.getAuthor().getNickname());
        holder.levelIcon.setImageResource(AppInfo.getLevelIcon(thread.getAuthor().getUserLevel().getLevel()));    //设置等级图标
        //设置荣誉图标
        if (thread.getAuthor().getUserHonor().getHonorID() > 0) {
            holder.honorImage.setImageURI(thread.getAuthor().getUserHonor().getHonorImgUrl());
            holder.honorImage.setVisibility(View.VISIBLE);
        } else {
            holder.honorImage.setVisibility(View.GONE);
        }

        //设置认证坛主,检察官图标
        if (thread.getAuthor().getBadge() == 1) {
            holder.adminIcon.setVisibility(View.VISIBLE);
            holder.adminIcon.setImageResource(R.drawable.icon_tag_official);
        } else if (thread.getAuthor().getBadge() == 3) {
            holder.adminIcon.setVisibility(View.VISIBLE);
            holder.adminIcon.setImageResource(R.drawable.icon_tag_inspector);
        } else {
            holder.adminIcon.setVisibility(View.GONE);
        }

        holder.timeText.setText(thread.getFormatTime());
        // Appending "" turns the counts into Strings, because setText with a bare int would treat
        // it as a string resource id.
        holder.viewsText.setText(thread.getViewNum() + "");
        holder.repliesText.setText(thread.getReplyNum() + "");

        if (thread.isBoutique())    //精华贴
            holder.boutiqueIcon.setVisibility(View.VISIBLE);
        else
            holder.boutiqueIcon.setVisibility(View.GONE);

        //缩略图
        if (thread.getThumbnails().size() > 0) {
            // Cleared first because a recycled row's container may still hold thumbnails from the
            // thread it showed before.
            holder.thumbnailContainer.removeAllViews();
            holder.thumbnailContainer.setVisibility(View.VISIBLE);
            // Three thumbnails share the screen width minus 39dp. For example, on a 1080px screen
            // where 39dp is 117px, (1080 - 117) / 3 gives 321px each.
            int thumbnailWidth = (ScreenUtils.getScreenSize(context)[0] - ScreenUtils.dpToPx(context, 39f)) / 3;   //缩略图宽度 默认宽高比4:3
            for (int i = 0; i < thread.getThumbnails().size(); i++) {
                SimpleDraweeView sdvImage = (SimpleDraweeView) View.inflate(context, R.layout.simpledraweeview_thumbnail, null);
                // Height is width * 168 / 224, a 4:3 width-to-height box computed in integer math;
                // a width of 321 gives 53928 / 224 = 240px.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(thumbnailWidth, thumbnailWidth * 168 / 224);
                // Only thumbnails after the first get a 4.5dp left gap, so the row starts flush.
                if (i > 0)
                    lp.leftMargin = ScreenUtils.dpToPx(context, 4.5f);
                sdvImage.setLayoutParams(lp);
                // The image-quality suffix is appended to each thumbnail URL as-is.
                sdvImage.setImageURI(thread.getThumbnails().get(i) + imageUrlSuffix.getQualitySuffix());
                holder.thumbnailContainer.addView(sdvImage);
            }
        } else {    //没有缩略图 隐藏
            holder.thumbnailContainer.setVisibility(View.GONE);
        }

        //如果浏览记录里面有这个帖子id,就把颜色设置成暗灰色
        if (browseHistory.contains("" + thread.getThreadID()))
            holder.title.setTextColor(ColorUtil.getColor(context, android.R.color.tertiary_text_light));
        else
            holder.title.setTextColor(ColorUtil.getColor(context, android.R.color.black));
        // Set again on every bind so the listener captures this position's thread, not the one the
        // recycled row showed earlier.
        view.setOnClickListener(new View.OnClickListener() { //点击进入帖子页面
            @Override
            public void onClick(View v) {
                //启动post activity
                Intent intent = new Intent(context, PostActivity.class);
                intent.putExtra("thread_id", thread.getThreadID());
                // The title is dimmed right away. This adapter never writes to browseHistory, so
                // the contains check above depends on other code recording the thread id.
                context.startActivity(intent);
                //设置标题颜色为暗灰色
                ((TextView) v.findViewById(R.id.tv_post_title)).setTextColor(ColorUtil.getColor(context, android.R.color.tertiary_text_light));
            }
        });
        return view;
    }

    /**
     * Keeps both the wrapper, for its hasMore flag, and its list. Nothing is notified here, so the
     * caller must refresh the ListView.
     */
    public void setThreads(ObjectList<ThreadFull> threads) {
        this.threadList = threads;
        this.threads = threadList.getList();
    }

    /**
     * Static so the holder keeps no reference to the adapter; it caches the row's subviews found
     * once at inflation.
     */
    private static class PostHolder {

        private TextView title, nickname, timeText, viewsText, repliesText;
        private SimpleDraweeView avatar, honorImage;
        private ImageView levelIcon, adminIcon, boutiqueIcon;
        private LinearLayout thumbnailContainer;

        PostHolder(View view) {
            title = (TextView) view.findViewById(R.id.tv_post_title);
            avatar = (SimpleDraweeView) view.findViewById(R.id.sdv_user_avatar);
            nickname = (TextView) view.findViewById(R.id.tv_post_nickname);
            levelIcon = (ImageView) view.findViewById(R.id.iv_user_tag_level);
            honorImage = (SimpleDraweeView) view.findViewById(R.id.sdv_user_tag_honor);
            adminIcon = (ImageView) view.findViewById(R.id.iv_user_tag_admin);
            timeText = (TextView) view.findViewById(R.id.tv_post_time);
            viewsText = (TextView) view.findViewById(R.id.tv_post_visits);
            repliesText = (TextView) view.findViewById(R.id.tv_post_replys);
            thumbnailContainer = (LinearLayout) view.findViewById(R.id.ll_post_thumbnail_container);
            boutiqueIcon = (ImageView) view.findViewById(R.id.iv_boutique);
        }

    }

}
