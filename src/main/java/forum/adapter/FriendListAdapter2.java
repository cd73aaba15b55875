/*
 * Shows a page of users as friend rows, each with avatar, nickname, level icon and an optional
 * badge icon, followed by one footer row. getView returns the footer for the position equal to the
 * user count and a user row otherwise. Tapping a user row opens TaDetailsActivity with the user's
 * uid. The footer text depends on whether the list is empty, on isFirstLoading and isLoading from
 * LoadMoreAdapter, and on hasMore of the page given to setUserPage.
 */
package forum.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.UserInfoSimple;
import com.ixtania.founqforum.ui.TaDetailsActivity;
import app.api.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class FriendListAdapter2 extends LoadMoreAdapter {
    private Activity activity;

    private ObjectList<UserInfoSimple> userPage;

    private List<UserInfoSimple> users = new ArrayList<>();

    private String emptyText = "";

    public FriendListAdapter2(Activity activity) {
        this.activity = activity;
    }

    private View createUserView(int position){
        View v = View.inflate(activity, R.layout.item_friend_list, null);
        SimpleDraweeView avatarView = (SimpleDraweeView) v.findViewById(R.id.sdv_user_avatar);
        TextView userName = (TextView) v.findViewById(R.id.tv_user_name);
        ImageView vipIcon = (ImageView) v.findViewById(R.id.iv_user_level);
        ImageView bsIcon = (ImageView) v.findViewById(R.id.iv_user_tag);

        final UserInfoSimple userInfo = users.get(position);
        avatarView.setImageURI(userInfo.getUserImg());
        userName.setText(userInfo.getNickname());

        // The level number is mapped to a drawable by AppInfo.getLevelIcon; getUserLevel() must
        // not be null here or the call throws.
        vipIcon.setImageResource(AppInfo.getLevelIcon(userInfo.getUserLevel().getLevel()));

        // Badge 1 shows the official tag and 3 the inspector tag; any other value leaves the tag
        // view with the visibility set in the layout.
        if(userInfo.getBadge() == 1) {
            bsIcon.setVisibility(View.VISIBLE);
            bsIcon.setImageResource(R.drawable.icon_tag_official);
        }
        else if(userInfo.getBadge() == 3) {
            bsIcon.setVisibility(View.VISIBLE);
            bsIcon.setImageResource(R.drawable.icon_tag_inspector);
        }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, TaDetailsActivity.class);
                // The profile screen receives the user id under the "uid" extra.
                intent.putExtra("uid", userInfo.getUid());
                activity.startActivity(intent);
            }
        });

        return v;
    }

    private View createLoadMoreView(){
        View v = View.inflate(activity, R.layout.item_lastview_loading, null);
        v.setTag("LastItemView");
        TextView lastViewText = (TextView) v.findViewById(R.id.tv_lastview);

        if(users.size() == 0) {
            // While the first page is still loading, an empty list gets a blank footer instead of
            // emptyText, so the empty message appears only once that first load is over.
            if(isFirstLoading()){
                lastViewText.setText("");
            }else{
                lastViewText.setText(emptyText);
            }
        } else {
            if (userPage.isHasMore()) {
                if (isLoading()) {
                    lastViewText.setText("正在加载..");
                } else {
                    lastViewText.setText("上滑加载更多");
                }
            } else {
                lastViewText.setText("没有更多了");
            }
        }

        return v;
    }

    @Override
    public int getCount() {
        // The extra position is the footer row; with no users the count is 1 and position 0 is the
        // footer.
        return users.size() + 1;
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        View v;

        if(position == users.size())
            v = createLoadMoreView();
        else
            v = createUserView(position);

        return v;
    }

    public void setUserPage(ObjectList<UserInfoSimple> userPage) {
        this.userPage = userPage;
        this.users = userPage.getList();
    }

    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
    }
}
