/*
 * Shows welfare activities as recycled rows, each with a banner image, name, description and a
 * join button. The constructor fixes the banner height and the image variant index once.
 * createWelfareView inflates a row with its holder only when no convertView is passed, sizing the
 * banner at that point. It then fills the row from the welfare at its position.
 */
package forum.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.GiftCodeCenterWelfare;
import app.api.ImageQualityPrefs;
import app.util.EventHandler;
import app.util.ScreenUtils;
import app.text.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class WelfareAdapter extends BaseAdapter {
    private Context context;
    private ImageQualityPrefs imageSuffix;

    private int bannerHeight;
    private int imageIndex;

    private List<GiftCodeCenterWelfare> welfares = new ArrayList<>();

    public WelfareAdapter(Context context) {
        this.context = context;
        imageSuffix = new ImageQualityPrefs(context);
        // The banner keeps a 750 by 210 proportion of the first value from getScreenSize: 1080
        // gives 1080 × 210 / 750 = 302 after integer division.
        bannerHeight = ScreenUtils.getScreenSize(this.context)[0] * 210 / 750;
        // The context is cast to Activity, so the adapter must be built with an Activity; the
        // level picks which entry of each welfare's image list is loaded.
        imageIndex = ScreenUtils.getDensityLevel((Activity) context);
    }

    public View createWelfareView(View view, int position) {
        View v;
        final WelfareViewHolder welfareViewHolder;

        if(view == null) {
            v = View.inflate(context, R.layout.item_gift_activities_welfare, null);
            welfareViewHolder = new WelfareViewHolder(v);
            // The height is set only when a row is inflated; recycled rows already carry it.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) welfareViewHolder.bannerImage.getLayoutParams();
            layoutParams.height = bannerHeight;
            welfareViewHolder.bannerImage.setLayoutParams(layoutParams);
            v.setTag(welfareViewHolder);
        }
        else {
            v = view;
            welfareViewHolder = (WelfareViewHolder) v.getTag();
        }

        final GiftCodeCenterWelfare welfare = welfares.get(position);

        // Each welfare's image list must hold an entry at imageIndex; the quality suffix is
        // appended to that URL.
        welfareViewHolder.bannerImage.setImageURI(welfare.getImgs().get(imageIndex) + imageSuffix.getQualitySuffix());
        welfareViewHolder.nameText.setText(welfare.getName());
        welfareViewHolder.descText.setText("活动奖励：" + StringUtil.replace(welfare.getDescription(), "\\n", "\n"));

        welfareViewHolder.joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is replaced on every bind, so a recycled row passes its current
                // welfare's click data to EventHandler.handleClick along with the context.
                EventHandler.handleClick(context, welfare.getClick());
            }
        });

        return v;
    }

    public void setWelfares(List<GiftCodeCenterWelfare> welfares) {
        this.welfares = welfares;
    }

    @Override
    public int getCount() {
        return welfares.size();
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
        return createWelfareView(convertView, position);
    }

    private static class WelfareViewHolder {
        private SimpleDraweeView bannerImage;
        private TextView nameText;
        private TextView joinButton;
        private TextView descText;

        WelfareViewHolder(View v) {
            bannerImage = (SimpleDraweeView) v.findViewById(R.id.sdv_welfare_banner);
            nameText = (TextView) v.findViewById(R.id.tv_welfare_name);
            joinButton = (TextView) v.findViewById(R.id.tv_join);
            descText = (TextView) v.findViewById(R.id.tv_welfare_description);
        }
    }
}
