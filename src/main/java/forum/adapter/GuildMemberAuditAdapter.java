/*
 * Lists users applying to join a guild and lets the reviewer agree or refuse each one from a
 * bottom-sheet dialog; tapping a row opens that user's detail screen by uid. A footer row shows
 * load-state text. The LoadMoreAdapter hooks (startLoading, onDataLoaded, onNoMoreData, the two
 * failure hooks and markEmpty) store that text in footerText. If the footer is attached to the
 * list, they also write it straight into the footer without a full refresh. Decisions go through
 * an OperationRequest whose listener is the host activity, so the activity must implement
 * BlockSelectListener.
 */
package forum.adapter;

import app.api.AppInfo;
import app.forum.request.OperationRequest;
import callback.BlockSelectListener;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.UserInfoSimple;
import com.ixtania.founqforum.ui.TaDetailsActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 工会成员审核adapter
 */
public class GuildMemberAuditAdapter extends LoadMoreAdapter {
    private Activity activity;
    private OperationRequest auditPresenter;
    private List<UserInfoSimple> members = new ArrayList<>();
    /**
     * Used only to check whether the remembered footer view is currently a child of the list.
     */
    private ListView listView;
    /**
     * The last footer message, reapplied each time the footer row is bound. Text set while the
     * footer was off-screen appears when it scrolls back.
     */
    private String footerText = "";
    /**
     * The footer view inflated by getLoadingView. It is written directly only after confirming it
     * is attached.
     */
    private View footerView;
    private int guildId;
    private ObjectList<UserInfoSimple> pageData;

    public GuildMemberAuditAdapter(Activity activity, ListView listView, int guildId) {
        this.activity = activity;
        this.listView = listView;
        this.guildId = guildId;
        // If the activity does not implement BlockSelectListener, this cast throws
        // ClassCastException.
        auditPresenter = new OperationRequest(activity, (BlockSelectListener) activity);
    }

    /**
     * 成员列表item
     */
    private View getMemberView(View convertView, int position) {
        MemberViewHolder holder;
        // Row child views are found once in MemberViewHolder and cached in the tag.
        if(convertView == null) {
            convertView = View.inflate(activity, R.layout.item_guild_member_audit, null);
            holder = new MemberViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (MemberViewHolder) convertView.getTag();
        }
        final UserInfoSimple user = members.get(position);
        holder.avatarView.setImageURI(user.getUserImg());
        holder.nameText.setText(user.getNickname());
        // The icon resource is chosen by AppInfo from the user's level number.
        holder.levelIcon.setImageResource(AppInfo.getLevelIcon(user.getUserLevel().getLevel()));
        // Listeners are set again on every bind, so a recycled row acts on its current user.
        holder.optionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAuditDialog(user);
            }
        });
        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, TaDetailsActivity.class);
                intent.putExtra("uid", user.getUid());
                activity.startActivity(intent);

            }
        });
        return convertView;
    }

    private View getLoadingView(View convertView) {
        // A new footer is inflated only when no recycled footer is passed in, and footerView
        // records the view inflated here.
        if(convertView == null) {
            convertView = View.inflate(activity, R.layout.item_lastview_loading, null);
            footerView = convertView;
        }
        ((TextView)convertView.findViewById(R.id.tv_lastview)).setText(footerText);
        return convertView;
    }

    private void setFooterText(String text) {
        // Writes only if the footer is attached to the list; otherwise the text waits in
        // footerText until the next bind.
        if(footerView != null && listView.indexOfChild(footerView)>=0) {
            ((TextView)footerView.findViewById(R.id.tv_lastview)).setText(text);
        }
    }

    @Override
    public int getCount() {
        // One row per applicant plus the footer.
        return members.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == members.size() ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type) {
            case 0:
                convertView = getMemberView(convertView, position);
                break;
            case 1:
                convertView = getLoadingView(convertView);
                break;
        }
        return convertView;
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

    @Override
    public void markEmpty() {
        super.markEmpty();
        footerText = "";
        setFooterText("");
    }

    @Override
    public void onDataLoaded() {
        super.onDataLoaded();
        // pageData must be set before load callbacks arrive. Its has-more flag chooses between the
        // pull-up hint and the no-more text.
        if(pageData.isHasMore()) {
            footerText = "上滑加载更多";
        }else {
            footerText = "没有更多了";
        }
        setFooterText(footerText);
    }

    @Override
    public void onNoMoreData() {
        super.onNoMoreData();
        // Uses the same has-more check as onDataLoaded instead of forcing the no-more text, so the
        // footer follows the page flag.
        if(pageData.isHasMore()) {
            footerText = "上滑加载更多";
        }else {
            footerText = "没有更多了";
        }
        setFooterText(footerText);
    }

    @Override
    public void onRefreshFailed() {
        super.onRefreshFailed();
        // The stored text and the shown text are set to the same message.
        footerText = "加载失败！请上拉重试";
        setFooterText("加载失败！请上拉重试");
    }

    @Override
    public void onLoadMoreFailed() {
        super.onLoadMoreFailed();
        footerText = "加载失败！请下拉刷新重试";
        setFooterText("加载失败！请下拉刷新重试");
    }

    @Override
    public void startLoading() {
        super.startLoading();
        footerText = "正在加载..";
        setFooterText("正在加载..");
    }

    public void setData(ObjectList<UserInfoSimple> pageData) {
        this.pageData = pageData;
        this.members = pageData.getList();
    }

    /**
     * Opens the dialog before wiring its buttons. Agree and refuse send "agree" or "refused" with
     * guildId and the user's uid, then cancel the dialog; the result goes to the activity's
     * listener, not this adapter.
     */
    public void showAuditDialog(final UserInfoSimple user) {
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_guild_member_audit_confirm, null);
        Button yesButton = (Button) view.findViewById(R.id.btn_yes);
        Button noButton = (Button) view.findViewById(R.id.btn_no);
        Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        final BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.setContentView(view);
        // Makes the bottom sheet's container background transparent so that only the inflated
        // layout's own background shows.
        dialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        dialog.show();
        yesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                auditPresenter.submitOperation("agree", guildId, user.getUid());
                dialog.cancel();
            }
        });
        noButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                auditPresenter.submitOperation("refused", guildId, user.getUid());
                dialog.cancel();
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    private static class MemberViewHolder {
        private SimpleDraweeView avatarView;
        private TextView nameText;
        private ImageView levelIcon;
        private ImageView optionButton;

        MemberViewHolder(View parent) {
            avatarView = (SimpleDraweeView) parent.findViewById(R.id.sdv_user_avatar);
            nameText = (TextView) parent.findViewById(R.id.tv_user_name);
            levelIcon = (ImageView) parent.findViewById(R.id.iv_user_level);
            optionButton = (ImageView) parent.findViewById(R.id.iv_guild_member_option);
        }
    }
}
