/*
 * Shows a list of stars, each row with an image, a name and a label, using recycled rows and a
 * view holder. Tapping a row hands the star's click payload to EventHandler and records an
 * analytics event with MobclickAgent.
 */
package forum.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.util.EventHandler;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.ShumenStar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ShumenStarAdapter extends BaseAdapter {

    private List<ShumenStar> stars = new ArrayList<>();

    private Context context;

    public ShumenStarAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    /**
     * Replaces the list without notifying; the caller must call notifyDataSetChanged.
     */
    public void setStars(List<ShumenStar> stars) {
        this.stars = stars;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getCount() {
        return stars.size();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        StarHolder holder;

        // Inflates and caches a holder only for a fresh row; a recycled row brings its holder in
        // its tag.
        if (view == null) {
            view = View.inflate(context, R.layout.item_player_show, null);
            holder = new StarHolder(view);
            view.setTag(holder);
        } else {
            holder = (StarHolder) view.getTag();
        }

        final ShumenStar star = stars.get(i);

        holder.infoView.setText(star.getName());
        holder.tagView.setText(star.getLabel());
        holder.imageView.setImageURI(star.getImg());

        // The listener is set again on each bind, so a recycled row always acts on the star it now
        // shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventHandler.handleClick(context, star.getClick());
                // Each tap is counted under the event id "homepage_shumen_star" after the click is
                // handled.
                MobclickAgent.onEvent(context, "homepage_shumen_star");
            }
        });

        return view;
    }

    private static class StarHolder {

        private SimpleDraweeView imageView;
        private TextView tagView;
        private TextView infoView;

        StarHolder(View view) {
            this.imageView = (SimpleDraweeView) view.findViewById(R.id.sdv_player_show);
            this.tagView = (TextView) view.findViewById(R.id.tv_tag);
            this.infoView = (TextView) view.findViewById(R.id.tv_info);
        }
    }

}
