/*
 * Lists a user's honors in recycled rows, each showing image, name and description. setData
 * supplies the honors and the user whose worn honor is compared against. In mode 0 each row also
 * gets a button that wears or removes that honor through HonorRequest, and a successful request
 * updates the shared user's honor id and redraws every row. Any other mode hides the button.
 */
package forum.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.forum.request.HonorRequest;

import callback.SimpleCallback;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.UserHonor;
import com.ixtania.founqforum.entity.UserInfoSimple;

import java.util.ArrayList;

public class HonorAdapter extends BaseAdapter {

    private ArrayList<UserHonor> honors = new ArrayList<>();

    private Context context;

    private UserInfoSimple userInfo;

    /**
     * 0 shows the wear/remove button on each row; any other value hides it.
     */
    private int mode;

    public HonorAdapter(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return honors.size();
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        return bindHonorView(view, i);
    }

    public View bindHonorView(View contentView, int position) {

        HonorHolder holder;

        // Reuses a recycled row and its cached holder when given one, inflating a new row only
        // when convertView is null.
        if (contentView == null) {
            contentView = View.inflate(context, R.layout.item_appellation, null);
            holder = new HonorHolder(contentView);
            contentView.setTag(holder);
        } else {
            holder = (HonorHolder) contentView.getTag();
        }

        final UserHonor honor = honors.get(position);

        // 如果有勋章，加载勋章图片
        if (honor.getHonorID() > 0) {
            holder.avatarView.setImageURI(honor.getHonorImgUrl());
        }
        // 设置勋章名称
        holder.nameView.setText(honor.getHonorName());
        // 设置勋章描述
        holder.descriptionView.setText(honor.getHonorDescription());
        // 如果是自己请求的勋章列表
        if (mode == 0) {
            holder.useButton.setVisibility(View.VISIBLE);

            // Needs setData called with a non-null user first; the row whose honor is being worn
            // offers removal, every other row offers wearing.
            if (honor.getHonorID() == userInfo.getUserHonor().getHonorID()) {
                holder.useButton.setText("卸下");
            } else {
                holder.useButton.setText("佩戴");
            }

            holder.useButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final int honorID;
                    final int targetId;
                    // Compared again at click time rather than at bind time, so the choice follows
                    // the honor worn now; removing sends 0, wearing sends this honor's id.
                    if (honor.getHonorID() == userInfo.getUserHonor().getHonorID()) {
                        honorID = 0;
                        targetId = 0;
                    } else {
                        honorID = honor.getHonorID();
                        targetId = honor.getHonorID();
                    }
                    // The context given to the constructor must be an Activity for this cast to
                    // succeed.
                    new HonorRequest((Activity) context, new SimpleCallback() {

                        @Override
                        public void showData(Object... args) {
                            // The worn id is updated on the shared user object, and the redraw
                            // relabels every row from it.
                            userInfo.getUserHonor().setHonorID(targetId);
                            notifyDataSetChanged();
                        }

                        // On failure nothing changes and the button keeps its label.
                        @Override
                        public void onLoadFailed() {
                        }
                    }).requestHonor(honorID);
                }
            });

        } else {
            holder.useButton.setVisibility(View.GONE);
        }

        return contentView;
    }

    /**
     * Replaces the list and the user without notifying; call notifyDataSetChanged afterwards.
     */
    public void setData(ArrayList<UserHonor> honors, UserInfoSimple userInfo) {
        this.honors = honors;
        this.userInfo = userInfo;
    }

    private static class HonorHolder {

        private SimpleDraweeView avatarView;
        private TextView nameView;
        private TextView descriptionView;
        private TextView useButton;

        HonorHolder(View view) {
            this.avatarView = (SimpleDraweeView) view.findViewById(R.id.sdv_appellation);
            this.nameView = (TextView) view.findViewById(R.id.tv_name);
            this.descriptionView = (TextView) view.findViewById(R.id.tv_description);
            this.useButton = (TextView) view.findViewById(R.id.tv_use);
        }
    }

}
