/*
 * Feeds a list view with one row per guild, plus a trailing footer row whose text depends on
 * paging and loading state. Each guild row shows the guild's logo, stats and description, a join
 * icon whose image reflects the current member's pending application, and a detail area that
 * animates open or shut on tap. Tapping the join icon opens a confirmation dialog. Confirming
 * stores the guild id in pendingJoinGuildId and sends the apply request with this adapter as its
 * listener, whose onSelected marks the member as waiting on that guild and redraws. setGuildList
 * supplies both the rows and the page whose has-more flag the footer reads whenever the list is
 * non-empty.
 */
package forum.adapter;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.Guild;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.UserInfoMemberMore;

import app.forum.request.JoinApplyCallback;
import callback.BlockSelectListener;
import app.util.ScreenUtils;
import app.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GuildListAdapter extends LoadMoreAdapter implements BlockSelectListener {
    Activity activity;
    /**
     * Page object the rows came from; only its has-more flag is read here, for the footer text.
     */
    private ObjectList<Guild> guildPage;
    private List<Guild> guilds = new ArrayList<>();
    /**
     * Shared by all rows: set when a tap starts an expand or collapse and cleared on the
     * animator's last frame, so taps on any row are ignored while an animation runs.
     */
    private boolean animating;
    /**
     * Expanded flag per list position, used to restore a row's detail area when its view is
     * rebound; cleared on every notifyDataSetChanged, so all rows start collapsed after a data
     * change.
     */
    private Map<Integer, Boolean> expandedState = new HashMap<>();
    private BlockSelectListener callback;
    /**
     * Footer text shown when there are no guilds and the list is not marked empty.
     */
    private String emptyText = "";
    /**
     * The current user's guild membership; while null, every guild is treated as joinable and
     * shows the normal join icon.
     */
    UserInfoMemberMore memberInfo;
    /**
     * Holds the guild the user just confirmed joining. onSelected reads it, because the result
     * callback itself is not given a guild id.
     */
    int pendingJoinGuildId;

    /**
     * Caches a row's subviews in the row view's tag, so recycled views skip the lookups.
     */
    static class GuildViewHolder {
        ImageView joinIcon;
        SimpleDraweeView logoView;
        TextView nameView;
        TextView levelView;
        TextView memberNumView;
        TextView prosperityView;
        LinearLayout detailLayout;
        TextView descriptionView;
        ImageView dropIcon;


    }

    /**
     * Click handler for one row's join icon; it keeps that row's guild and chooses between a join
     * confirmation and a notice that an application is already pending.
     */
    class JoinClickListener implements View.OnClickListener {
        final Guild guild;
        final GuildListAdapter adapter ;

        JoinClickListener(GuildListAdapter adapter,Guild guild) {
            this.adapter = adapter;
            this.guild = guild;
        }

        @Override
        public void onClick(View view) {
            // The notice is shown only when the member has already applied to this very guild; an
            // application to a different guild still allows confirming this one.
            if (adapter.memberInfo==null||!adapter.memberInfo.isHasJoin()||adapter.memberInfo.getJoinGuild()!=guild.getGuildId()){
                UiUtils.createConfirmDialog(adapter.activity,"提示","确定加入此公会？","确定",new ConfirmJoinListener(this), "取消",null);
            }else {
                // No listener is passed for the dialog's button, so this dialog starts no request.
                UiUtils.createConfirmDialog(adapter.activity,"提示","您已申请该公会，正在等待会长审核","确定",null,null,null);
            }
        }

        /**
         * Positive-button handler of the join confirmation dialog.
         */
        class ConfirmJoinListener implements DialogInterface.OnClickListener {
            final JoinClickListener listener;
            ConfirmJoinListener(JoinClickListener listener){
                this.listener = listener;
            }

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The id must be stored before the request starts, so that onSelected can record
                // which guild was applied to.
                listener.adapter.pendingJoinGuildId = listener.guild.getGuildId();
                // The adapter is passed as the request's listener; its onSelected then updates the
                // join state using the id stored above.
                new JoinApplyCallback(listener.adapter.activity,listener.adapter).applyJoin(listener.guild.getGuildId());

            }
        }
    }


    public GuildListAdapter(Activity activity, BlockSelectListener callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Makes the detail area visible and grows its height from 0 to maxHeight over 500 ms, writing
     * the height into the layout params on each frame. On the final frame, when the value equals
     * maxHeight, the drop arrow turns to 180 degrees and the shared animating flag is cleared.
     */
    private void expandDetails(final View detailLayout, final ImageView dropIcon, final int maxHeight) {
        detailLayout.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofInt(0, maxHeight);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                if (value == maxHeight) {
                    dropIcon.setRotation(180);
                    animating = false;
                }


                // Setting the same params object again makes the view lay out with the new height.
                detailLayout.getLayoutParams().height = value;
                detailLayout.setLayoutParams(detailLayout.getLayoutParams());
            }
        });
        animator.start();
    }

    /**
     * Reverse of expandDetails: shrinks from maxHeight to 0, and on the last frame hides the area,
     * resets the arrow to 0 degrees and clears animating.
     */
    private void collapseDetails(final View detailLayout, final ImageView dropIcon, final int maxHeight) {
        ValueAnimator animator = ValueAnimator.ofInt(maxHeight, 0);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                if (value == 0) {
                    detailLayout.setVisibility(View.GONE);
                    dropIcon.setRotation(0);
                    animating = false;
                }


                detailLayout.getLayoutParams().height = value;
                detailLayout.setLayoutParams(detailLayout.getLayoutParams());
            }
        });
        animator.start();
    }

    /**
     * Binds one guild row, inflating and caching its subviews on first use, then installs the join
     * handler and the expand/collapse handler for this position.
     */
    private View buildGuildItem(View view, final int position) {
        final GuildViewHolder holder;
        if (view == null) {
            holder = new GuildViewHolder();
            view = View.inflate(activity, R.layout.item_guild, null);
            holder.joinIcon = view.findViewById(R.id.iv_guild_join);
            holder.logoView = view.findViewById(R.id.sdv_guild_logo);
            holder.nameView = view.findViewById(R.id.tv_guild_name);
            holder.levelView = view.findViewById(R.id.tv_guild_level);
            holder.memberNumView = view.findViewById(R.id.tv_guild_member_num);
            LinearLayout prosperityLayout = view.findViewById(R.id.ll_guild_prosperity_container);
            holder.prosperityView = view.findViewById(R.id.tv_guild_prosperity);
            ImageView nIcon = view.findViewById(R.id.iv_no);
            holder.descriptionView = view.findViewById(R.id.tv_guild_description);
            holder.detailLayout = view.findViewById(R.id.ll_guild_info);
            holder.dropIcon = view.findViewById(R.id.iv_drop);
            view.setTag(holder);
        } else {
            holder = (GuildViewHolder) view.getTag();
        }

        final Guild guild = guilds.get(position);

        holder.logoView.setImageURI(Uri.parse(guild.getLogo()));
        holder.nameView.setText(guild.getGuildName());
        // Appending an empty string turns the number into text; setText with a bare int would
        // treat it as a resource id.
        holder.levelView.setText(guild.getGuildLevel() + "");
        holder.memberNumView.setText("成员数:" + guild.getMemberNum() + "/" + guild.getMemberMaxNum());
        holder.prosperityView.setText(guild.getAccProsperity() + "");
        final String description = "公会简介：\n" + guild.getDescription();
        // An empty description falls back to a placeholder under the same heading; the chosen text
        // is also what gets measured below.
        String descriptionText = (guild.getDescription().length() == 0) ? "公会简介：\n暂无简介" : description;
        holder.descriptionView.setText(descriptionText);

        // A member who already belongs to a guild gets no join icon on any row.
        if (memberInfo != null && memberInfo.isHasGuild())
            holder.joinIcon.setVisibility(View.GONE);
        else
            holder.joinIcon.setVisibility(View.VISIBLE);


        // Only the guild the member has applied to shows the waiting image; every other row gets
        // the normal join image.
        if (memberInfo != null && memberInfo.isHasJoin()) {
            if (memberInfo.getJoinGuild() != guild.getGuildId()) {
                holder.joinIcon.setImageResource(R.drawable.icon_guild_join_2);
            } else {
                holder.joinIcon.setImageResource(R.drawable.icon_guild_waiting);
            }
        } else {
            holder.joinIcon.setImageResource(R.drawable.icon_guild_join_2);
        }
        // A new listener is set on each bind, so a recycled view acts on the guild it now shows.
        holder.joinIcon.setOnClickListener(new JoinClickListener(this,guild));

        // Restores the remembered state without animation. WRAP_CONTENT lets the area size to its
        // text instead of keeping a height left over from an animation, and a null entry counts as
        // collapsed.
        if (expandedState.get(position) != null && expandedState.get(position)) {
            holder.detailLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.detailLayout.setLayoutParams(holder.detailLayout.getLayoutParams());
            holder.detailLayout.setVisibility(View.VISIBLE);
            holder.dropIcon.setRotation(180);
        }else {
            holder.detailLayout.setVisibility(View.GONE);
            holder.dropIcon.setRotation(0);
        }

        // Measure the description text to know how tall the expanded detail area gets
        final TextPaint textPaint = new TextPaint();
        // 12 sp converted to pixels with the display's scaledDensity, because TextPaint sizes are
        // in pixels.
        textPaint.setTextSize(ScreenUtils.scaleToPixels(12, activity.getResources().getDisplayMetrics().scaledDensity));
        // The wrap width is the first value from getScreenSize minus 124 dp, and the spacing adds
        // 6 dp per line. For example, on a 1080 px screen where 124 dp is 372 px, text wraps at
        // 708 px. The layout's height sets the expand target.
        final StaticLayout textLayout = new StaticLayout(descriptionText, textPaint, ScreenUtils.getScreenSize(activity)[0] - ScreenUtils.dpToPx(activity, 124), Layout.Alignment.ALIGN_NORMAL, 1.0f, ScreenUtils.dpToPx(activity, 6), false);
        final GuildViewHolder clickHolder = holder;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (animating)
                    return;
                // Target height is 27 dp plus the measured text height. For example, if 27 dp is
                // 81 px and the text takes 120 px, the area animates to 201 px.
                int maxHeight = ScreenUtils.dpToPx(activity, 27) + textLayout.getHeight();
                // The direction comes from the area's current visibility: GONE means it is
                // collapsed and should expand.
                if (clickHolder.detailLayout.getVisibility() == View.GONE) {
                    expandDetails(clickHolder.detailLayout, clickHolder.dropIcon, maxHeight);
                    // The state is stored when the animation starts, so a rebind during the
                    // animation already shows the target state.
                    expandedState.put(position, true);
                    animating = true;
                }else {
                    collapseDetails(clickHolder.detailLayout, clickHolder.dropIcon, maxHeight);
                    expandedState.put(position, false);
                    animating = true;
                }
            }
        });
        return view;
    }

    /**
     * Inflates a new footer each time. With no guilds it shows emptyText, or blank when the list
     * is marked empty. Otherwise, while more pages exist, it shows a loading or pull-up hint
     * depending on isLoading; at the end it is blank.
     */
    private View buildLoadingView() {
        View view = View.inflate(activity, R.layout.item_lastview_loading, null);
        TextView textView = view.findViewById(R.id.tv_lastview);
        if (guilds.size() == 0) {
            if (isMarkedEmpty()) {
                textView.setText("");
            } else {
                textView.setText(emptyText);
            }
        } else if (guildPage.isHasMore()) {
            if (isLoading()) {
                textView.setText("正在加载..");
            } else {
                textView.setText("上滑加载更多");
            }
        } else {
            textView.setText("");
        }
        return view;
    }

    public void setMemberInfo(UserInfoMemberMore memberInfo){
        this.memberInfo = memberInfo;
    }

    @Override
    public int getCount(){
        // One extra slot for the footer, so the count is never 0; with no guilds the footer is the
        // only row.
        return guilds.size()+1;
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
        // The footer sits at index guilds.size(); giving it type 1 keeps its view out of guild-row
        // recycling.
        if (position==guilds.size())
            return 1;
        else
            return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup group) {
        View targetView;
        switch (getItemViewType(position)){
            case 0:
                targetView = buildGuildItem(view,position);
                break;
            case 1:
                targetView = buildLoadingView();
                break;
                default:
                    targetView = view;
                    break;
        }
        return targetView;
    }

    @Override
    public void onSelected(Object... objects) {
        memberInfo.setHasJoin(true);
        memberInfo.setJoinGuild(pendingJoinGuildId);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Clearing after every data change resets all rows to collapsed, since a position may now
        // hold a different guild.
        expandedState.clear();
    }

    public void setGuildList(ObjectList<Guild> list){
        this.guildPage = list;
        // This only swaps references; the adapter must still be notified before the list redraws.
        this.guilds = list.getList();
    }

    public void setEmptyText(String text){
        this.emptyText = text;
    }
}
