/*
 * Feeds a list view with one row per guild member, plus a footer row whose text follows the load
 * lifecycle hooks. Each member row shows a rank icon, avatar, name, user level, prosperity and
 * monthly sign-in count, and tapping it opens that user's detail screen. When the viewer's rank
 * number is lower than the member's, a manage icon opens a bottom sheet for changing the member's
 * duty or removing them. Duty-change results go to the hosting activity, while removals update the
 * list and the page's start offset here. Footer text is kept in footerText for later binds and
 * also written straight into the footer while it is on screen.
 */
package forum.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.Member;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.UserInfoMember;
import com.ixtania.founqforum.ui.TaDetailsActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.api.AppInfo;
import app.text.StringUtil;
import app.forum.request.DutyChangeRequest;
import app.forum.request.KickMemberRequest;
import callback.BlockSelectListener;
import app.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class GuildMemberAdapter extends LoadMoreAdapter {
    private List<Member> members = new ArrayList<>();
    /**
     * Latest footer message; applied whenever the footer row is bound.
     */
    private String footerText = "";
    private Activity activity;
    /**
     * The footer view inflated most recently, used by updateFooter to change its text without a
     * rebind.
     */
    private View loadingView;
    private ListView listView;
    /**
     * The viewer's membership. Its rank number decides which rows get a manage icon and which
     * actions the sheet offers: lower numbers outrank higher ones, and only rank 1 sees the
     * handover button.
     */
    private UserInfoMember selfInfo;
    private DutyChangeRequest requestHelper;
    /**
     * Supplies the has-more flag for the footer and the start offset that is lowered after a
     * removal.
     */
    private ObjectList<Member> memberPage;

    public GuildMemberAdapter(Activity activity, ListView listView){
        this.activity = activity;
        this.listView = listView;
        // The cast requires the activity to implement BlockSelectListener; any other activity
        // makes construction throw ClassCastException.
        requestHelper = new DutyChangeRequest(activity, (BlockSelectListener) activity);
    }

    private static class MemberViewHolder {
        private ImageView levelIcon;
        private SimpleDraweeView avatarView;
        private TextView nameView;
        private ImageView userLevelIcon;
        private TextView prosperityView;
        private TextView signDaysView;
        private ImageView manageIcon;

        MemberViewHolder(View parent) {
            levelIcon = parent.findViewById(R.id.iv_guild_level);
            avatarView = parent.findViewById(R.id.sdv_user_avatar);
            nameView = parent.findViewById(R.id.tv_user_name);
            userLevelIcon = parent.findViewById(R.id.iv_user_level);
            prosperityView = parent.findViewById(R.id.tv_guild_member_prosperity);
            signDaysView = parent.findViewById(R.id.tv_guild_member_sign_days);
            manageIcon = parent.findViewById(R.id.iv_guild_manage);
        }
    }

    private View buildMemberItem(View view, int position) {
        MemberViewHolder holder;
        if (view == null) {
            view = View.inflate(activity, R.layout.item_guild_member, null);
            holder = new MemberViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (MemberViewHolder) view.getTag();
        }
        final Member member = members.get(position);
        // Ranks start at 1 while the icon array starts at 0, so rank 3 uses icon index 2.
        holder.levelIcon.setImageResource(AppInfo.guildMemberLevelIcons[member.getLevel()-1]);
        holder.avatarView.setImageURI(member.getUserInfoSimple().getUserImg());
        holder.nameView.setText(member.getUserInfoSimple().getNickname());
        holder.userLevelIcon.setImageResource(AppInfo.getLevelIcon(member.getUserInfoSimple().getUserLevel().getLevel()));
        holder.prosperityView.setText(member.getProsperity()+"");
        holder.signDaysView.setText("月累计签到:"+member.getSignNum()+"天");
        // Only members ranked strictly below the viewer get the icon, so equal ranks, including
        // the viewer's own row, get none. The else branch hides it again on recycled rows.
        if (selfInfo!=null&&selfInfo.getMemberSimple().getLevel()<member.getLevel()){
            holder.manageIcon.setVisibility(View.VISIBLE);
            holder.manageIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showManageSheet(member);
                }
            });
        }else {
            holder.manageIcon.setVisibility(View.GONE);
        }
        // Set again on each bind, so a recycled row opens the user it now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, TaDetailsActivity.class);
                intent.putExtra("uid",member.getUserInfoSimple().getUid());
                activity.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Reuses a recycled footer view when one is given; only a newly inflated footer is remembered
     * in loadingView.
     */
    private View buildFooterView(View view) {
        if (view == null) {
            view = View.inflate(activity, R.layout.item_lastview_loading, null);
            this.loadingView = view;
        }
        TextView textView = view.findViewById(R.id.tv_lastview);
        textView.setText(footerText);
        return view;
    }

    /**
     * Shows a bottom sheet of actions for one member: duties 1 to 4, remove, and cancel. Every
     * action dismisses the sheet, and duty 1 additionally asks for confirmation before its request
     * is sent.
     */
    private void showManageSheet(final Member member){
        View manageView = LayoutInflater.from(activity).inflate(R.layout.layout_guild_member_manage,null);
        final BottomSheetDialog sheet = new BottomSheetDialog(activity);
        sheet.setContentView(manageView);
        // Makes the material sheet container transparent, so the inflated layout's own background
        // shows through.
        sheet.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        sheet.show();
        Button change1 = manageView.findViewById(R.id.btn_guild_regrade_1);
        Button change2 = manageView.findViewById(R.id.btn_guild_regrade_2);
        Button change3 = manageView.findViewById(R.id.btn_guild_regrade_3);
        Button change4 = manageView.findViewById(R.id.btn_guild_regrade_4);
        Button kick = manageView.findViewById(R.id.btn_guild_regrade_kick);
        Button cancel = manageView.findViewById(R.id.btn_cancel);

        // Hide duties the member already has or that rank at or above the current user
        Button[] buttons = new Button[3];
        buttons[0] = change2;
        buttons[1] = change3;
        buttons[2] = change4;
        // For duty d = i + 2 (2, 3 or 4), the button hides if the member already holds d or the
        // viewer's rank number is d or more; for example, a rank-2 viewer sees only duties 3 and
        // 4. The handover button hides for any viewer not of rank 1.
        for (int i = 0; i < 3; i++) {
            if (member.getLevel()==i+2||selfInfo.getMemberSimple().getLevel()>=i+2){
                buttons[i].setVisibility(View.GONE);
            }
            if (selfInfo.getMemberSimple().getLevel()!=1){
                change1.setVisibility(View.GONE);
            }
        }

        change1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UiUtils.createConfirmDialog(activity,"提示","是否确认转移会长权限？","确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        requestHelper.changeDuty(member.getGuildId(),member.getUserInfoSimple().getUid(),1);
                    }
                },"取消",null);
                // The sheet closes as soon as the dialog opens; the handover request is sent only
                // when the dialog is confirmed.
                sheet.dismiss();
            }
        });

        change2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestHelper.changeDuty(member.getGuildId(),member.getUserInfoSimple().getUid(),2);
                sheet.dismiss();
            }
        });

        change3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestHelper.changeDuty(member.getGuildId(),member.getUserInfoSimple().getUid(),3);
                sheet.dismiss();
            }
        });

        change4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestHelper.changeDuty(member.getGuildId(),member.getUserInfoSimple().getUid(),4);
                sheet.dismiss();
            }
        });

        kick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the request reports back through onSelected, the member is dropped from the
                // local list instead of reloading it.
                new KickMemberRequest(activity, new BlockSelectListener() {
                    @Override
                    public void onSelected(Object... objects) {
                        // The page start is a string offset and is lowered only when numeric, e.g.
                        // "20" becomes "19", so the offset keeps matching the shortened list.
                        if (StringUtil.isNumeric(memberPage.getStart())){
                            memberPage.setStart(Integer.parseInt(memberPage.getStart())-1+"");
                        }
                        // The member is the object taken from this list when the row was bound;
                        // remove drops the first element equal to it.
                        members.remove(member);
                        notifyDataSetChanged();
                    }
                }).kickMember(member.getUserInfoSimple().getUid(),member.getGuildId());
                sheet.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sheet.dismiss();
            }
        });


    }

    /**
     * Writes the text only while the footer is a child of the list view, meaning it is on screen;
     * otherwise footerText takes effect at the next bind.
     */
    private void updateFooter(String text) {
        if (loadingView != null) {
            if (listView.indexOfChild(loadingView) >= 0) {
                TextView textView = loadingView.findViewById(R.id.tv_lastview);
                textView.setText(text);
            }
        }
    }

    @Override
    public void onRefreshFailed() {
        super.onRefreshFailed();
        footerText = "加载失败！请上拉重试";
        updateFooter("加载失败！请上拉重试");
    }

    @Override
    public void startLoading() {
        super.startLoading();
        footerText = "正在加载..";
        updateFooter("正在加载..");
    }

    @Override
    public void onNoMoreData() {
        super.onNoMoreData();
        // The text still follows the page's has-more flag instead of assuming the end has been
        // reached.
        if (memberPage.isHasMore()){
            footerText = "上滑加载更多";
        }else {
            footerText = "没有更多了";
        }
        updateFooter(footerText);
    }

    @Override
    public void onLoadMoreFailed() {
        super.onLoadMoreFailed();
        footerText = "加载失败！请下拉刷新重试";
        updateFooter("加载失败！请下拉刷新重试");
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
        // The footer sits at index members.size(); giving it type 1 keeps it out of member-row
        // recycling.
        return position==members.size()?1:0;
    }

    @Override
    public View getView(int position, View view, ViewGroup group) {
        View targetView;
        switch (getItemViewType(position)){
            case 0:
                targetView = buildMemberItem(view,position);
                break;
            case 1:
                targetView = buildFooterView(view);
                break;
                default:
                    targetView = view;
                    break;
        }
        return targetView;
    }

    @Override
    public int getCount() {
        // One extra slot for the footer, so an empty member list still shows one row.
        return members.size()+1;
    }

    @Override
    public void markEmpty() {
        // An empty-marked list shows a blank footer.
        super.markEmpty();
        footerText = "";
        updateFooter("");
    }

    @Override
    public void onDataLoaded() {
        super.onDataLoaded();
        if (memberPage.isHasMore()){
            footerText = "上滑加载更多";
        }else {
            footerText = "没有更多了";
        }
        updateFooter(footerText);
    }

    public void setMemberList(ObjectList<Member> list){
        this.memberPage = list;
        this.members = list.getList();
    }

    public void setSelfInfo(UserInfoMember selfInfo){
        this.selfInfo = selfInfo;
    }
}
