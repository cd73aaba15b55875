/*
 * Shows gift-code gifts as recycled rows, each with a name, a remaining-stock bar and percentage,
 * a description and a status button. getView delegates to bindGiftView. That method inflates a row
 * and its GiftViewHolder only when no convertView is given; otherwise it reuses the holder stored
 * in the view tag. It then overwrites the fields from the gift at that position. Tapping a row
 * starts GiftInfoActivity through the fragment for a result.
 */
package forum.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.GiftCodeCenterGift;
import com.ixtania.founqforum.ui.GiftInfoActivity;
import androidx.fragment.app.Fragment;
import app.text.StringUtil;
import compat.ColorUtil;

import java.util.ArrayList;
import java.util.List;

public class GiftCenterAdapter extends BaseAdapter {
    private Fragment fragment;
    private Context context;

    private List<GiftCodeCenterGift> gifts = new ArrayList<>();

    public GiftCenterAdapter(Fragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    public View bindGiftView(View view, int position) {
        View v;
        final GiftViewHolder giftViewHolder;

        // A new row gets its holder stored as its tag; a recycled row must have been made here so
        // that its tag is a GiftViewHolder.
        if(view == null) {
            v = View.inflate(context, R.layout.item_gift_activities_gift, null);
            giftViewHolder = new GiftViewHolder(v);
            v.setTag(giftViewHolder);
        }
        else {
            v = view;
            giftViewHolder = (GiftViewHolder) v.getTag();
        }

        final GiftCodeCenterGift gift= gifts.get(position);

        giftViewHolder.nameText.setText(gift.getName());
        // The bar's maximum is the total stock and its progress the remaining stock, so the bar
        // empties as codes are taken.
        giftViewHolder.progressBar.setMax(gift.getGiftCodeStandard().getTotalNum());
        giftViewHolder.progressBar.setProgress(gift.getGiftCodeStandard().getRemainNum());
        // Float division keeps the fraction before truncation: 30 left of 120 gives 0.25 × 100 =
        // 25, and 1 of 3 gives 33.
        int percent = (int) ((float)gift.getGiftCodeStandard().getRemainNum() / (float)gift.getGiftCodeStandard().getTotalNum() * 100f);
        giftViewHolder.percentText.setText(String.format(context.getString(R.string.gift_remaining_percentage), percent));
        // Turns literal backslash-n sequences in the description into real line breaks.
        giftViewHolder.descText.setText("礼包内容：" + StringUtil.replace(gift.getDescription(), "\\n", "\n"));

        // Statuses 0 to 3 set the button to receive, received, unavailable or expired; any other
        // value leaves the button as the recycled row last had it.
        switch (gift.getGiftCodeStandard().getGiftCodeExtra().getStatus()) {
            case 0:
                giftViewHolder.receiveButton.setBackgroundResource(R.drawable.dark_pink_corners_2);
                giftViewHolder.receiveButton.setText("领取");
                giftViewHolder.receiveButton.setTextColor(ColorUtil.getColor(context, android.R.color.white));
                break;
            case 1:
                giftViewHolder.receiveButton.setBackgroundResource(R.drawable.gray_corners);
                giftViewHolder.receiveButton.setText("已领取");
                giftViewHolder.receiveButton.setTextColor(ColorUtil.getColor(context, android.R.color.black));
                break;
            case 2:
                giftViewHolder.receiveButton.setBackgroundResource(R.drawable.gray_corners);
                giftViewHolder.receiveButton.setText("不可领取");
                giftViewHolder.receiveButton.setTextColor(ColorUtil.getColor(context, android.R.color.black));
                break;
            case 3:
                giftViewHolder.receiveButton.setBackgroundResource(R.drawable.gray_corners);
                giftViewHolder.receiveButton.setText("已过期");
                giftViewHolder.receiveButton.setTextColor(ColorUtil.getColor(context, android.R.color.black));
                break;
        }

        // The listener is replaced on every bind so a recycled row opens its current gift.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, GiftInfoActivity.class);
                intent.putExtra("gift_center_id", gift.getCenterID());
                // Started from the fragment with request code 10086, so the result reaches that
                // fragment's onActivityResult.
                fragment.startActivityForResult(intent, 10086);
            }
        });

        return v;
    }

    public void setGifts(List<GiftCodeCenterGift> gifts) {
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
        return bindGiftView(convertView, position);
    }

    private static class GiftViewHolder {
        private TextView nameText;
        private ProgressBar progressBar;
        private TextView percentText;
        private TextView receiveButton;
        private TextView descText;

        GiftViewHolder(View v) {
            nameText = (TextView) v.findViewById(R.id.tv_gift_name);
            progressBar = (ProgressBar) v.findViewById(R.id.pb_gift_progress);
            percentText = (TextView) v.findViewById(R.id.tv_gift_remaining_percentage);
            receiveButton = (TextView) v.findViewById(R.id.tv_receive);
            descText = (TextView) v.findViewById(R.id.tv_gift_description);
        }
    }
}
