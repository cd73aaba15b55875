/*
 * Fills a list with gift rows, inflating a fresh row on each getView call to show the gift's
 * image, name and status label, with a click listener attached. setGifts replaces the list that
 * getCount and getView read by position, but it doesn't call notifyDataSetChanged, so the caller
 * must refresh the list afterwards. A click opens the gift detail screen through the hosting
 * fragment, so the result comes back to that fragment.
 */
package forum.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.GiftCodeCenterGift;
import com.ixtania.founqforum.entity.UserInfoMember;
import com.ixtania.founqforum.ui.GiftInfoActivity;

import java.util.ArrayList;

import app.util.UiUtils;

public class GiftListAdapter extends BaseAdapter {

    private Context context;
    private Fragment fragment;
    private UserInfoMember userInfo;

    /**
     * Starts empty so getCount returns 0 before setGifts runs; setGifts stores the caller's list
     * object itself, so later changes to that list appear on the next redraw.
     */
    private ArrayList<GiftCodeCenterGift> gifts = new ArrayList<>();

    public GiftListAdapter(Context context, Fragment fragment, UserInfoMember userInfo){
        this.context = context;
        this.fragment = fragment;
        this.userInfo = userInfo;
    }

    public void setGifts(ArrayList<GiftCodeCenterGift> gifts) {
        this.gifts = gifts;
    }

    @Override
    public int getCount() {
        return gifts.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so no row is ever reused; with a null root, the layout params on
        // the XML root element are not applied.
        View v = View.inflate(context , R.layout.item_guild_level_gifts , null);
        SimpleDraweeView sdvImage = (SimpleDraweeView) v.findViewById(R.id.sdv_gift);
        TextView tvName = (TextView) v.findViewById(R.id.tv_name);
        TextView tvStatus = (TextView) v.findViewById(R.id.tv_receive);
        // RoundingParams takes the radius in pixels, so the rounding looks smaller on denser
        // screens.
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
        sdvImage.getHierarchy().setRoundingParams(roundingParams);

        // Declared final so the click listener below captures this row's gift rather than reading
        // by position later.
        final GiftCodeCenterGift gift = gifts.get(position);

        //礼包图片
        sdvImage.setImageURI(gift.getImg());
        //礼包名
        tvName.setText(gift.getName());

        // Status 1, 2 and 3 each set their own label on the same gray background; any other value
        // leaves the text and background from the layout untouched.
        switch (gift.getGiftCodeStandard().getGiftCodeExtra().getStatus()) {
            case 1:
                tvStatus.setText("已领取");
                tvStatus.setBackgroundResource(R.drawable.gray_corners_2);
                break;
            case 2:
                tvStatus.setText("不可领取");
                tvStatus.setBackgroundResource(R.drawable.gray_corners_2);
                break;
            case 3:
                tvStatus.setText("已过期");
                tvStatus.setBackgroundResource(R.drawable.gray_corners_2);
                break;
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no member info, clicking only shows a toast. Otherwise the intent and 10086
                // are passed to fragment.startActivityForResult.
                if (userInfo != null) {
                    Intent intent = new Intent(context,GiftInfoActivity.class);
                    // The detail screen receives the gift's center id plus a flag marking it as a
                    // guild-level gift.
                    intent.putExtra("gift_center_id",gift.getCenterID());
                    intent.putExtra("is_guild_level_gift",true);
                    // Started through the fragment, not the context, so that fragment's
                    // onActivityResult gets the result with request code 10086.
                    fragment.startActivityForResult(intent,10086);
                } else {
                    UiUtils.showToast(context,"您需要先加入一个公会",Toast.LENGTH_SHORT);
                }
            }
        });
        return v;
    }
}
