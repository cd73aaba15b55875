/*
 * Shows a page of guild rankings with a load-more footer row. Tapping a guild row animates its
 * description panel open or closed, and its join button asks for confirmation before sending a
 * join application. setData supplies both the page object, used for its has-more flag, and its
 * list, which is the row source. displayMode decides whether the activity-prosperity column and
 * top-three styling are shown. Expanded rows are remembered by position and forgotten on every
 * notifyDataSetChanged. This adapter is passed as the listener of the join request, and its
 * onSelected saves the pending guild id and refreshes, so the matching row switches to the waiting
 * icon.
 */
package forum.adapter;

import app.forum.request.JoinApplyCallback;
import app.util.ScreenUtils;
import app.util.UiUtils;
import app.util.UserPrefs;
import callback.BlockSelectListener;
import compat.ColorUtil;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.GuildRank;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.UserInfoMemberMore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 带属性动画展开的公会列表适配器
 */
public class GuildListAdapter2 extends LoadMoreAdapter implements BlockSelectListener{
    /**
     * Starts empty, so before setData getCount is 1 and only the footer is shown.
     */
    private List<GuildRank> guilds = new ArrayList<>();
    private BlockSelectListener listener;
    private String emptyText = "";
    /**
     * Keyed by list position, not guild id; a missing entry or false means collapsed. Cleared in
     * notifyDataSetChanged, so expansion does not survive a refresh.
     */
    private Map<Integer, Boolean> expandedStates = new HashMap<>();
    /**
     * Indexed by positions 0 to 2 for the top three guilds when displayMode is 2.
     */
    private int[] rankIcons = {
            R.drawable.icon_no1,
            R.drawable.icon_no2,
            R.drawable.icon_no3
    };
    /**
     * ARGB name colours, matched to rankIcons by the same index 0 to 2.
     */
    private int[] rankColors = {
            0xffefa937,
            0xff80b2d6,
            0xffc69b59
    };
    /**
     * Set when an expand or collapse starts and cleared by the animator on its final frame. While
     * it is true, row taps are ignored. It is shared by all rows, so only one row animates at a
     * time.
     */
    private boolean isAnimating;
    /**
     * 1 hides the prosperity container. 2 fills it and applies the top-three badge and colour. Any
     * other value leaves those views as they were last bound.
     */
    private int displayMode = 1; //默认为成员数显示
    /**
     * Null until setData. getLoadingView reads it only when guilds is non-empty, and that can only
     * happen after setData has set it.
     */
    private ObjectList<GuildRank> pageData;
    Activity activity;

    public GuildListAdapter2(Activity activity, BlockSelectListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * 初始化公会item
     */
    private View getGuildView(View convertView, final int position) {
        final GuildViewHolder holder;
        // Child views are looked up once per inflated row and cached in the tag; recycled rows
        // reuse the holder.
        if(convertView == null) {
            holder = new GuildViewHolder();
            convertView = View.inflate(activity, R.layout.item_guild, null);
            holder.joinButton = (ImageView) convertView.findViewById(R.id.iv_guild_join);
            holder.logoView = (SimpleDraweeView) convertView.findViewById(R.id.sdv_guild_logo);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_guild_name);
            holder.levelText = (TextView) convertView.findViewById(R.id.tv_guild_level);
            holder.memberNumText = (TextView) convertView.findViewById(R.id.tv_guild_member_num);
            holder.prosperityContainer = (LinearLayout) convertView.findViewById(R.id.ll_guild_prosperity_container);
            holder.prosperityText = (TextView) convertView.findViewById(R.id.tv_guild_prosperity);
            holder.rankIcon = (ImageView) convertView.findViewById(R.id.iv_no);
            holder.descriptionText = (TextView) convertView.findViewById(R.id.tv_guild_description);
            holder.infoContainer = (LinearLayout) convertView.findViewById(R.id.ll_guild_info);
            holder.dropIcon = (ImageView) convertView.findViewById(R.id.iv_drop);
            convertView.setTag(holder);
        }else {
            holder =  (GuildViewHolder) convertView.getTag();
        }
        final GuildRank rank = guilds.get(position);
        holder.logoView.setImageURI(Uri.parse(rank.getLogo()));
        holder.nameText.setText(rank.getGuildName());
        // Concatenating with an empty string passes a String, so setText cannot take the number as
        // a resource id.
        holder.levelText.setText(rank.getGuildLevel() + "");
        holder.memberNumText.setText("成员数:" + rank.getMemberNum() + "/" + rank.getMemberMaxNum());
        if(displayMode == 1) { //隐藏日均活跃
            holder.prosperityContainer.setVisibility(View.GONE);
        } else if (displayMode == 2) { //显示日均活跃
            holder.prosperityText.setText(rank.getActiveProsperity() + "");
            // Only positions 0, 1 and 2 get a badge and coloured name; for example, position 1
            // uses rankIcons[1] and rankColors[1]. Later rows hide the badge and reset the colour
            // to black, because holders are recycled.
            if(position <=2) {
                holder.rankIcon.setVisibility(View.VISIBLE);
                holder.rankIcon.setImageResource(rankIcons[position]);
                holder.nameText.setTextColor(rankColors[position]);
            }else {
                holder.rankIcon.setVisibility(View.GONE);
                holder.nameText.setTextColor(ColorUtil.getColor(activity, android.R.color.black));
            }
        }
        String introduction;
        introduction = "公会简介：\n" + rank.getDescription();
        // An empty description becomes a placeholder. The same introduction string is measured
        // further down to get the expand height.
        if(rank.getDescription().length() == 0) {
            introduction = "公会简介：\n暂无简介";
        }
        holder.descriptionText.setText(introduction);
        //初始化申请按钮
        final UserInfoMemberMore more = UserPrefs.loadUserInfoMemberMore(activity);
        // Users who already have a guild get no join button at all.
        if(more != null && more.isHasGuild()) {
            holder.joinButton.setVisibility(View.GONE);
        }else {
            holder.joinButton.setVisibility(View.VISIBLE);
        }
        //已申请该公会时显示等待审核图标
        if(more != null && more.isHasJoin()) {
            if(more.getJoinGuild() == rank.getGuildId()) {
                holder.joinButton.setImageResource(R.drawable.icon_guild_waiting);
            }else {
                holder.joinButton.setImageResource(R.drawable.icon_guild_join_2);
            }
        }else {
            holder.joinButton.setImageResource(R.drawable.icon_guild_join_2);
        }
        holder.joinButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same test as the icon: for a pending application to this guild, a dialog with no
                // action is shown instead of applying again.
                if(more != null && more.isHasJoin() && more.getJoinGuild() == rank.getGuildId()) {
                    UiUtils.createConfirmDialog(activity,
                            "提示",
                           "您已申请该公会，正在等待会长审核",
                            "确定", null, null, null);
                }else {
                    UiUtils.createConfirmDialog(activity, "提示", "确定加入此公会？", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Stored before the request so onSelected can record which guild
                            // was applied to; a second apply before the callback overwrites it.
                            joinGuildId = rank.getGuildId();
                            // This adapter is the request's listener, which links the request to
                            // onSelected below.
                            new JoinApplyCallback(activity, GuildListAdapter2.this).applyJoin(rank.getGuildId());
                        }
                    }, "取消", null);
                }

            }
        });
        // On rebind, an expanded row gets WRAP_CONTENT height rather than the pixel height the
        // animation left, and its arrow is turned 180 degrees.
        if(expandedStates.get(position) != null && expandedStates.get(position)) {
            holder.infoContainer.setVisibility(View.VISIBLE);
            holder.infoContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.infoContainer.setLayoutParams(holder.infoContainer.getLayoutParams());
            holder.dropIcon.setRotation(180);
        }else {
            holder.infoContainer.setVisibility(View.GONE);
            holder.dropIcon.setRotation(0);
        }
        //计算简介文字的高度
        TextPaint textPaint = new TextPaint();
        // scaledDensity is display density times the user's font scale, so the measurement follows
        // the same scaling as sp-sized text.
        float fontSize = activity.getResources().getDisplayMetrics().scaledDensity;
        textPaint.setTextSize(ScreenUtils.scaleToPixels(12, fontSize));
        // Text width: the screen width minus a fixed 124 dp.
        int width = ScreenUtils.getScreenSize(activity)[0] - ScreenUtils.dpToPx(activity, 124);
        // Wraps the introduction at that width, with spacing multiplier 1 plus 7 scaled units of
        // extra spacing. The expand target is its height plus 27 dp; for example, a 60 px layout
        // at density 3 gives 60 + 81 = 141 px.
        final StaticLayout layout = new StaticLayout(introduction, textPaint, width, Layout.Alignment.ALIGN_NORMAL,1,
                ScreenUtils.scaleToPixels(7, fontSize), false);
        final GuildViewHolder clickHolder = holder;
        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops taps while any row is animating, because the flag is shared across rows.
                if(isAnimating) return;
                int maxHeight = layout.getHeight() + ScreenUtils.dpToPx(activity, 27);
                //信息区隐藏时展开，否则折叠
                if(clickHolder.infoContainer.getVisibility() == View.GONE) {
                    expandAnimate(clickHolder.infoContainer, clickHolder.dropIcon, maxHeight);
                    // The state is recorded at once, but the flag is released only when the
                    // animator reaches its end value.
                    expandedStates.put(position, true);
                    isAnimating = true;
                }else {
                    collapseAnimate(clickHolder.infoContainer, clickHolder.dropIcon, maxHeight);
                    expandedStates.put(position, false);
                    isAnimating =true;
                }
            }
        });
        return convertView;
    }

    /**
     * 列表底部的加载提示item
     */
    private View getLoadingView() {
        View convertView = View.inflate(activity, R.layout.item_lastview_loading, null);
        TextView textView = (TextView) convertView.findViewById(R.id.tv_lastview);
        // With no guilds, the footer is blank when isMarkedEmpty() is true and shows emptyText
        // otherwise.
        if(guilds.size() == 0) {
            if(isMarkedEmpty()) {
                textView.setText("");
            }else {
                textView.setText(emptyText);
            }
        }else {
            // With rows present, the footer shows a loading hint while a load runs, a pull-up hint
            // when more pages remain, and nothing on the last page.
            if(pageData.isHasMore()) {
                if(isLoading()) {
                    textView.setText("正在加载..");
                }else {
                    textView.setText("上滑加载更多");
                }
            }else {
                textView.setText("");
            }
        }
        return convertView;
    }

    /**
     * 展开动画
     * @param infoContainer  需要进行动画的View
     * @param dropIcon  箭头icon
     * @param targetHeight  需要伸展的高度
     */
    private void expandAnimate(final View infoContainer, final ImageView dropIcon, final int targetHeight) {
        // Made visible first so that the growing height from 0 can be seen.
        infoContainer.setVisibility(View.VISIBLE);
        // Animates the height in pixels over 500 ms. Each frame writes the value into the layout
        // params and reapplies them so the view lays out again.
        ValueAnimator animator = ValueAnimator.ofInt(0, targetHeight);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // On the last frame the arrow flips and the shared flag is released. The height
                // stays a fixed pixel value until the row is rebound with WRAP_CONTENT.
                if(value == targetHeight) {
                    dropIcon.setRotation(180);
                    isAnimating = false;
                }
                infoContainer.getLayoutParams().height = value;
                infoContainer.setLayoutParams(infoContainer.getLayoutParams());
            }
        });
        animator.start();
    }

    /**
     * 折叠动画
     * @param infoContainer 需要进行动画的View
     * @param dropIcon 箭头icon
     * @param startHeight 动画开始的高度
     */
    private void collapseAnimate(final View infoContainer, final ImageView dropIcon, final int startHeight) {
        // Mirrors expandAnimate from startHeight down to 0. The container is hidden only when 0 is
        // reached, so it stays VISIBLE during the animation.
        ValueAnimator animator = ValueAnimator.ofInt(startHeight, 0);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                if(value == 0) {
                    infoContainer.setVisibility(View.GONE);
                    dropIcon.setRotation(0);
                    isAnimating = false;
                }
                infoContainer.getLayoutParams().height = value;
                infoContainer.setLayoutParams(infoContainer.getLayoutParams());
            }
        });
        animator.start();
    }

    @Override
    public int getCount() {
        // One row per guild plus the footer.
        return  guilds.size()+1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With two view types, the list hands back a recycled view of the matching type. The
        // footer ignores it and inflates a new view anyway.
        int type = getItemViewType(position);
        switch (type) {
            case 0:
                convertView = getGuildView(convertView, position);
                break;
            case 1:
                convertView = getLoadingView();
                break;
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at index guilds.size(), just after the last guild.
        return position == guilds.size()? 1 : 0;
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

    int joinGuildId;

    @Override
    public void onSelected(Object... args) {
        //变更申请状态
        UserInfoMemberMore more = UserPrefs.loadUserInfoMemberMore(activity);
        // Marks a pending application to the guild stored in joinGuildId, saves it, and then
        // refreshes so rows rebind against the saved info.
        more.setHasJoin(true);
        more.setJoinGuild(joinGuildId);
        UserPrefs.saveUserInfoMemberMore(activity, more);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Every refresh collapses all rows, including the one triggered by onSelected.
        expandedStates.clear();
    }

    /**
     * 公会信息item的视图持有者
     */
    static class GuildViewHolder {
        SimpleDraweeView logoView;
        TextView nameText;
        TextView levelText;
        TextView memberNumText;
        LinearLayout prosperityContainer;
        TextView prosperityText;
        ImageView rankIcon;
        TextView descriptionText;
        LinearLayout infoContainer;
        ImageView dropIcon;
        ImageView joinButton;
    }

    /**
     * 设置loadingview中的文字
     */
    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
    }

    /**
     * Affects only rows bound after the call.
     */
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * The page's list becomes the row source directly. This method does not notify the list
     * itself.
     */
    public void setData(ObjectList<GuildRank> data) {
        this.pageData = data;
        this.guilds = data.getList();
    }
}
