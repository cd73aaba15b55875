/*
 * Shows a friend list as one row per friend plus a status footer, building a new view on every
 * getView call. setPageData swaps in a page's list, and the footer text is worked out each time it
 * is drawn from the loading and empty flags of LoadMoreAdapter, the page's has-more flag and
 * footerText. Tapping a friend row opens TaDetailsActivity.
 */
package forum.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.AppInfo;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.UserInfoSimple;
import com.ixtania.founqforum.ui.TaDetailsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友列表适配器
 *
 */
public class FriendListAdapter extends LoadMoreAdapter {

    /**
     * Last page passed to setPageData; only its has-more flag is read, when the footer is drawn
     * over a non-empty list.
     */
    private ObjectList<UserInfoSimple> pageData;

    /**
     * Rows shown; starts empty and is replaced by the page's list in setPageData.
     */
    private List<UserInfoSimple> friends = new ArrayList<>();

    /**
     * Shown only when there are no friends and the adapter is not marked empty.
     */
    private String footerText = "";

    // 当前页面的上下文
    private Activity activity;

    /**
     * 构造方法，初始化
     *
     * @param activity 当前页面的上下文
     */
    public FriendListAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * 构建好友列表内容条目视图
     *
     * @param position 列表项所在的位置
     * @return 包含该列表项视图的view
     */
    private View createFriendView(int position) {

        // 获取布局文件的view
        View convertView = View.inflate(activity, R.layout.item_friend_list, null);

        // A new view is inflated on every call and no convertView is reused, so nothing set here
        // carries from one friend's row to another's.
        SimpleDraweeView iv_avatar = (SimpleDraweeView) convertView.findViewById(R.id.sdv_user_avatar);
        TextView tv_name = (TextView) convertView.findViewById(R.id.tv_user_name);
        ImageView iv_level = (ImageView) convertView.findViewById(R.id.iv_user_level);

        ImageView iv_tag = (ImageView) convertView.findViewById(R.id.iv_user_tag);

        // 好友
        final UserInfoSimple friend = friends.get(position);

        // 设置好友头像
        iv_avatar.setImageURI(friend.getUserImg());
        // 设置好友昵称
        tv_name.setText(friend.getNickname());
        // 设置好友等级
        iv_level.setImageResource(AppInfo.getLevelIcon(friend.getUserLevel().getLevel()));
        // 设置好友身份标志
        if (friend.getBadge() == 1) {
            // Badge 1 shows the official tag and 3 the inspector tag; any other value leaves
            // iv_tag as the layout defines it.
            iv_tag.setVisibility(View.VISIBLE);
            iv_tag.setImageResource(R.drawable.icon_tag_official);
        } else if (friend.getBadge() == 3) {
            iv_tag.setVisibility(View.VISIBLE);
            iv_tag.setImageResource(R.drawable.icon_tag_inspector);
        }

        // 设置条目点击事件
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(activity, TaDetailsActivity.class);

                intent.putExtra("uid", friend.getUid());

                activity.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * 创建列表尾部视图
     *
     * @return 包含该列表尾部视图的view
     */
    private View createFooterView() {

        // 获取布局文件的view
        View convertView = View.inflate(activity, R.layout.item_lastview_loading, null);
        convertView.setTag("LastItemView");

        TextView tv_last_view = (TextView) convertView.findViewById(R.id.tv_lastview);

        // With no friends the footer is blank if markEmpty was called and footerText otherwise;
        // with friends it follows the has-more and loading flags.
        if (friends.size() == 0) {
            if (isMarkedEmpty()) {
                tv_last_view.setText("");
            } else {
                tv_last_view.setText(footerText);
            }
        } else {
            // friends only becomes non-empty through setPageData, so pageData is set whenever this
            // branch runs.
            if (pageData.isHasMore()) {
                if (isLoading()) {
                    tv_last_view.setText("正在加载..");
                } else {
                    tv_last_view.setText("上滑加载更多");
                }
            } else {
                tv_last_view.setText("没有更多了");
            }
        }

        return convertView;
    }

    @Override
    public int getCount() {
        // One extra slot for the footer: 20 friends give a count of 21, and position 20 is the
        // footer.
        return friends.size() + 1;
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        return position == friends.size() ? createFooterView() : createFriendView(position);
    }

    /**
     * 设置好友列表的分页数据
     *
     * @param pageData 好友列表的分页数据
     */
    public void setPageData(ObjectList<UserInfoSimple> pageData) {
        this.pageData = pageData;
        // Does not notify; the caller must call notifyDataSetChanged for the list to redraw.
        this.friends = pageData.getList();
    }

    /**
     * 设置好友列表底部文字
     *
     * @param footerText 好友列表底部文字
     */
    public void setFooterText(String footerText) {
        this.footerText = footerText;
    }

}
