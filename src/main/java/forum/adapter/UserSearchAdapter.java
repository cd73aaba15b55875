/*
 * Lists user search results followed by a single footer row: getCount adds one slot at index
 * users.size(), and the LoadMoreAdapter callbacks overridden here write footerText, pushing it to
 * the footer view when that view is a child of the ListView. User rows bind avatar, nickname,
 * level icon, guild name and introduction through a cached UserHolder, with fallback text when the
 * guild or introduction is missing. A click opens the user detail screen with the user's uid.
 * setUsers must run before onDataLoaded or onNoMoreData, because both read userList.
 */
package forum.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.UserInfoFull;
import com.ixtania.founqforum.ui.TaDetailsActivity;

import java.util.ArrayList;
import java.util.List;

import app.api.AppInfo;
import app.text.StringUtil;

public class UserSearchAdapter extends LoadMoreAdapter {

    private Context context;
    private ListView listView;
    /**
     * Null until setUsers runs; only its hasMore flag and its list are used.
     */
    private ObjectList<UserInfoFull> userList;
    /**
     * Starts empty, so before setUsers the list shows only the footer row.
     */
    private List<UserInfoFull> users = new ArrayList<>();
    private String footerText = "";
    /**
     * The most recently inflated footer, updated in place by setFooterText while it is a child of
     * listView.
     */
    private View footerView;

    //构造方法
    public UserSearchAdapter(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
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
        super.onNoMoreData();
        //判断数据列表是否hasmore
        if (userList.isHasMore()) {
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
        // For example, 20 users give 21 rows, the footer being position 20.
        return users.size() + 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    } //视图类型:2

    //获取视图类型
    @Override
    public int getItemViewType(int position) {
        if (position == users.size())
            return 1; //如果列表到底,视图类型为1
        else
            return 0; //普通item
    }

    @Override
    public void markEmpty() {   //标记空
        super.markEmpty();
        // Empty text blanks the message, but the footer row itself stays because getCount always
        // counts it.
        footerText = "";
        setFooterText("");
    }

    @Override
    public void onDataLoaded() {    //数据加载完毕
        super.onDataLoaded();
        // Empty results have no special case here; hasMore alone picks the text, so zero users
        // still shows one of the two end messages.
        if (userList.isHasMore()) {
            footerText = "上滑加载更多";
        } else {
            footerText = "没有更多了";
        }
        setFooterText(footerText);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        int type = getItemViewType(position);
        switch (type) {
            case 0:
                view = getUserView(view, position);
                break;
            case 1:
                view = getFooterView(view);
                break;
        }
        return view;
    }

    //得到用户视图
    public View getUserView(View view, int position) {
        UserHolder holder;
        // New rows store their UserHolder as the view tag, and recycled rows reuse it.
        if (view == null) {
            view = View.inflate(context, R.layout.item_user_search, null);
            holder = new UserHolder(view);
            view.setTag(holder);
        } else {
            holder = (UserHolder) view.getTag();
        }

        final UserInfoFull user = users.get(position);
        holder.avatar.setImageURI(user.getUserImg());
        holder.nickname.setText(user.getNickname());
        holder.levelIcon.setImageResource(AppInfo.getLevelIcon(user.getUserLevel().getLevel()));    //设置等级图标
        //设置公会名
        if (user.getGuildId() != 0 && user.getGuildSimple() != null) {
            holder.guildName.setText(user.getGuildSimple().getGuildName());
        } else {
            holder.guildName.setText("暂无公会");
        }
        //如果个人简介不为空 设置为个人简介
        if (!StringUtil.isEmpty(user.getIntroduce())) {
            holder.introduction.setText(user.getIntroduce());
        } else {
            holder.introduction.setText("ta很懒什么也没留下");
        }
        // Set again on every bind so a recycled row opens this position's user.
        view.setOnClickListener(new View.OnClickListener() { //点击进入用户详情页面
            @Override
            public void onClick(View v) {
                //启动TaDetailsActivity
                Intent intent = new Intent(context, TaDetailsActivity.class);
                intent.putExtra("uid", user.getUid());
                context.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Nothing is notified here, so the caller must refresh the ListView after swapping in new
     * results.
     */
    public void setUsers(ObjectList<UserInfoFull> users) {
        this.userList = users;
        this.users = userList.getList();
    }

    /**
     * Static holder that caches a user row's subviews, found once when the row is inflated.
     */
    private static class UserHolder{

        private TextView nickname,guildName,introduction;
        private SimpleDraweeView avatar;
        private ImageView levelIcon;

        UserHolder(View view){
            avatar = (SimpleDraweeView) view.findViewById(R.id.sdv_user_avatar);
            nickname = (TextView) view.findViewById(R.id.tv_nickname);
            levelIcon = (ImageView) view.findViewById(R.id.iv_user_tag_level);
            guildName = (TextView) view.findViewById(R.id.tv_guild_name);
            introduction = (TextView) view.findViewById(R.id.tv_user_introduction);
        }

    }

}
