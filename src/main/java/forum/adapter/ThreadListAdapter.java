/*
 * Shows a thread list with recycled thread rows and one footer row, using two view types so each
 * kind of row is only recycled into its own kind. Footer text is kept in footerText and is read
 * whenever the footer is bound, while setFooterText also rewrites the live footer when it is
 * attached to the ListView. The overridden LoadMoreAdapter callbacks each pick the text from the
 * page's state. Tapping a thread opens PostActivity, and a long press offers deletion, which on
 * success removes the thread from the page's list and redraws.
 */
package forum.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.api.AppInfo;
import app.api.ImageQualityPrefs;
import app.forum.request.ThreadDetailRequest;
import app.util.ScreenUtils;
import app.util.UiUtils;

import callback.SimpleCallback;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.ThreadFull;
import com.ixtania.founqforum.ui.PostActivity;

import java.util.ArrayList;
import java.util.List;

public class ThreadListAdapter extends LoadMoreAdapter {

    /**
     * Current page; its has-more flag and list decide the footer text, and deletions remove from
     * its list.
     */
    private ObjectList<ThreadFull> pageData;

    private List<ThreadFull> threadList = new ArrayList<>();

    /**
     * Footer text applied each time the footer row is bound; it starts empty.
     */
    private String footerText = "";

    private Context context;
    /**
     * 图片加载工具
     */
    private ImageQualityPrefs avatarLoader;
    /**
     * The footer view inflated by createFooterView, kept so its text can change without a rebind.
     */
    private View footerView;
    /**
     * Used only to check whether footerView is currently a child of the list.
     */
    private ListView listView;

    public ThreadListAdapter(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
        initLoader();
    }

    /**
     * convertView here can only be a recycled footer, since the footer has its own view type; only
     * a newly inflated footer is stored in footerView.
     */
    private View createFooterView(View convertView) {

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_lastview_loading, null);
            this.footerView = convertView;
        }
        TextView tv_lastview = (TextView) convertView.findViewById(R.id.tv_lastview);
        tv_lastview.setText(footerText);
        return convertView;
    }


    private void initLoader() {
        avatarLoader = new ImageQualityPrefs(context);
    }

    @Override
    public void onRefreshFailed() {
        super.onRefreshFailed();
        // The field keeps the text for later binds, while setFooterText updates a footer already
        // on screen.
        footerText = "加载失败！请上拉重试";
        setFooterText("加载失败！请上拉重试");

    }

    private void setFooterText(String footerText) {
        if (this.footerView != null) {
            // indexOfChild returns -1 when the footer is not among the list's current children,
            // e.g. scrolled off; then only the field changes and the next bind shows it.
            if (listView.indexOfChild(footerView) >= 0) {
                TextView tv_lastview = (TextView) footerView.findViewById(R.id.tv_lastview);
                tv_lastview.setText(footerText);
            }
        }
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
        // Needs pageData set; the text follows the page's has-more flag.
        if (pageData.isHasMore()) {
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
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return threadList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at index threadList.size(): with 10 threads, positions 0 to 9 are type 0
        // and position 10 is type 1.
        if (position == threadList.size()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType returns, here 0 and 1.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View view = null;
        switch (type) {
            case 0:
                view = bindThreadView(convertView, position);
                break;
            case 1:
                view = createFooterView(convertView);
                break;
        }
        return view;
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
        // Needs pageData set. An empty page prompts the user to post; otherwise the text follows
        // the has-more flag.
        if (pageData.getList().size() == 0) {
            footerText = "还没有帖子，快去发帖吧~";
        } else if (pageData.isHasMore()) {
            footerText = "上滑加载更多";
        } else {
            footerText = "没有更多了";
        }
        setFooterText(footerText);
    }

    public View bindThreadView(View contentView, int position) {

        ThreadHolder holder;
        if (contentView == null) {
            contentView = View.inflate(context, R.layout.item_post, null);
            holder = new ThreadHolder(contentView);
            contentView.setTag(holder);
        } else {
            holder = (ThreadHolder) contentView.getTag();
        }
        // The last thread gets no bottom padding and every other thread 15dp; both branches set it
        // because a recycled row may carry either.
        if (position == threadList.size() - 1) {
            contentView.setPadding(0, 0, 0, 0);
        } else {
            contentView.setPadding(0, 0, 0, ScreenUtils.dpToPx(context, 15.0f));
        }
        //获取帖子
        final ThreadFull thread = threadList.get(position);


        // 设置帖子标题
        holder.titleView.setText(thread.getTitle());
        // 设置用户头像
        holder.avatarView.setImageURI(thread.getAuthor().getUserImg());
        // 设置用户昵称
        holder.nicknameView.setText(thread.getAuthor().getNickname());
        // 设置用户等级
        holder.levelView.setImageResource(AppInfo.getLevelIcon(thread.getAuthor().getUserLevel().getLevel()));
        // 设置用户勋章
        if (thread.getAuthor().getUserHonor().getHonorID() > 0) {
            // The honor image shows only for a positive honor id; visibility is set in both
            // branches so a recycled row drops the previous author's honor.
            holder.honorView.setImageURI(thread.getAuthor().getUserHonor().getHonorImgUrl());
            holder.honorView.setVisibility(View.VISIBLE);
        } else {
            holder.honorView.setVisibility(View.GONE);
        }
        // 设置管理员标志
        if (thread.getAuthor().getBadge() == 1) {
            // Badge 1 shows the official tag, 3 the inspector tag, and any other value hides it.
            holder.adminTagView.setVisibility(View.VISIBLE);
            holder.adminTagView.setImageResource(R.drawable.icon_tag_official);
        } else if (thread.getAuthor().getBadge() == 3) {
            holder.adminTagView.setVisibility(View.VISIBLE);
            holder.adminTagView.setImageResource(R.drawable.icon_tag_inspector);
        } else {
            holder.adminTagView.setVisibility(View.GONE);
        }
        // 设置帖子时间
        holder.timeView.setText(thread.getFormatTime());
        // 设置浏览数
        holder.visitsView.setText(thread.getViewNum() + "");
        // 设置回帖数量
        holder.repliesView.setText(thread.getReplyNum() + "");
        // 设置精品
        if (thread.isBoutique()) {
            holder.boutiqueView.setVisibility(View.VISIBLE);
        } else {
            holder.boutiqueView.setVisibility(View.GONE);
        }
        // 设置缩略图
        if (thread.getThumbnails().size() > 0) {
            // Cleared first because a recycled row still holds the previous thread's thumbnails.
            holder.thumbnailContainer.removeAllViews();
            holder.thumbnailContainer.setVisibility(View.VISIBLE);
            int screenWidth = ScreenUtils.getScreenSize(context)[0];
            // Three thumbnails share the screen width less 39dp, each in a 224:168 ratio. E.g. a
            // 1080px screen at 3x density gives (1080 - 117) / 3 = 321px wide and 321 * 168 / 224
            // = 240px high after integer division.
            int imageWidth = (screenWidth - ScreenUtils.dpToPx(context, 39.0f)) / 3;
            for (int i = 0; i < thread.getThumbnails().size(); i++) {
                SimpleDraweeView simpleDraweeView = (SimpleDraweeView) View.inflate(context, R.layout.simpledraweeview_thumbnail, null);
                ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageWidth, imageWidth * 168 / 224);
                // Every thumbnail after the first gets a 4.5dp left margin as a gap.
                if (i > 0) {
                    ((LinearLayout.LayoutParams) layoutParams).leftMargin = ScreenUtils.dpToPx(context, 4.5f);
                }
                simpleDraweeView.setLayoutParams(layoutParams);
                // The quality suffix from ImageQualityPrefs is appended to each thumbnail URL.
                simpleDraweeView.setImageURI((thread.getThumbnails().get(i) + avatarLoader.getQualitySuffix()));
                holder.thumbnailContainer.addView(simpleDraweeView);
            }
        } else {
            holder.thumbnailContainer.setVisibility(View.GONE);
        }

        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                Intent toPost = new Intent(context, PostActivity.class);
                // The post screen receives the thread's id under the extra key "thread_id".
                toPost.putExtra("thread_id", thread.getThreadID());
                context.startActivity(toPost);

            }
        });

        //添加长按监听
        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Deletion takes two steps: choosing the single list item opens a confirmation
                // dialog, and only confirming sends the request; cancel does nothing.
                UiUtils.createListDialog(context, null, new String[]{"删除"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        UiUtils.createConfirmDialog(context,
                                "提示",
                                "删帖需要扣除50积分，是否删除？",
                                "确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The constructor's context must be an Activity for this
                                        // cast to succeed.
                                        new ThreadDetailRequest((Activity) context, new SimpleCallback() {
                                            @Override
                                            public void showData(Object... args) {
                                                // The thread is removed from the page's list by
                                                // equals, threadList is read again from the page so
                                                // both agree, and the list redraws.
                                                pageData.getList().remove(thread);
                                                ThreadListAdapter.this.threadList = pageData.getList();
                                                notifyDataSetChanged();
                                            }

                                            // A failed request leaves the list unchanged.
                                            @Override
                                            public void onLoadFailed() {
                                            }
                                        }).requestThread(thread.getThreadID());
                                    }
                                },
                                "取消",
                                null
                        );
                    }
                });
                // Returning true marks the long press as consumed.
                return true;
            }
        });
        return contentView;
    }

    /**
     * Does not notify; the caller must call notifyDataSetChanged after a new page.
     */
    public void setPageData(ObjectList<ThreadFull> pageData) {
        this.pageData = pageData;
        this.threadList = pageData.getList();
    }


    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups.
     */
    private static class ThreadHolder {

        // 帖子标题
        private TextView titleView;
        // 用户头像
        private SimpleDraweeView avatarView;
        // 用户昵称
        private TextView nicknameView;
        // 用户等级
        private ImageView levelView;
        // 用户勋章
        private SimpleDraweeView honorView;
        // 管理员标志
        private ImageView adminTagView;
        // 帖子时间
        private TextView timeView;
        // 浏览数
        private TextView visitsView;
        // 回帖数
        private TextView repliesView;
        // 缩略图容器
        private LinearLayout thumbnailContainer;
        // 精品
        private ImageView boutiqueView;


        ThreadHolder(View view) {
            this.titleView = (TextView) view.findViewById(R.id.tv_post_title);
            this.avatarView = (SimpleDraweeView) view.findViewById(R.id.sdv_user_avatar);
            this.nicknameView = (TextView) view.findViewById(R.id.tv_post_nickname);
            this.levelView = (ImageView) view.findViewById(R.id.iv_user_tag_level);
            this.honorView = (SimpleDraweeView) view.findViewById(R.id.sdv_user_tag_honor);
            this.adminTagView = (ImageView) view.findViewById(R.id.iv_user_tag_admin);
            this.timeView = (TextView) view.findViewById(R.id.tv_post_time);
            this.visitsView = (TextView) view.findViewById(R.id.tv_post_visits);
            this.repliesView = (TextView) view.findViewById(R.id.tv_post_replys);
            this.thumbnailContainer = (LinearLayout) view.findViewById(R.id.ll_post_thumbnail_container);
            this.boutiqueView = (ImageView) view.findViewById(R.id.iv_boutique);

        }
    }

}
