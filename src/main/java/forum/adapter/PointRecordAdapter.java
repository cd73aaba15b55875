/*
 * Shows a point history as one row per record with its event, time and signed change, plus a
 * footer whose text comes from the loading and empty flags and the page's has-more flag.
 * setPageData swaps in a page's list, and each getView inflates a new view, so no state carries
 * between rows.
 */
package forum.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.Point;

import compat.ColorUtil;

import java.util.ArrayList;
import java.util.List;

public class PointRecordAdapter extends LoadMoreAdapter {

    private List<Point> points = new ArrayList<>();

    private ObjectList<Point> pageData;

    private String footerText = "";

    private Context context;

    public PointRecordAdapter(Context context) {
        this.context = context;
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
        // One extra position for the footer: with 5 records the count is 6 and position 5 is the
        // footer.
        return points.size() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return position == points.size() ? createFooterView() : createRecordView(position);
    }

    private View createRecordView(int position) {

        View convertView = View.inflate(context, R.layout.item_point_record, null);
        convertView.setTag("GuildListItemView");

        TextView tv_content = (TextView) convertView.findViewById(R.id.tv_record_content);
        TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        TextView tv_delta = (TextView) convertView.findViewById(R.id.tv_delta);


        Point point = points.get(position);

        tv_content.setText(point.getEvent());
        tv_time.setText(point.getTime());

        // A gain gets an explicit plus sign in the primary color, e.g. 5 shows "+5"; zero and
        // losses go to the else branch, where concatenation keeps the minus sign, e.g. -3 shows
        // "-3" and 0 shows "0", in light green.
        if (point.getDelta() > 0) {
            tv_delta.setText("+" + point.getDelta());
            tv_delta.setTextColor(ColorUtil.getColor(context, R.color.colorPrimary));
        } else {
            tv_delta.setText("" + point.getDelta());
            tv_delta.setTextColor(ColorUtil.getColor(context, android.R.color.holo_green_light));
        }

        return convertView;
    }

    private View createFooterView() {
        View convertView = View.inflate(context, R.layout.item_lastview_loading, null);
        convertView.setTag("LastItemView");

        TextView tv_lastview = (TextView) convertView.findViewById(R.id.tv_lastview);
        if (points.size() == 0) {
            if (isMarkedEmpty()) {
                tv_lastview.setText("");
            } else {
                tv_lastview.setText(footerText);
            }
        } else {
            // points only becomes non-empty through setPageData, so pageData is set whenever this
            // runs.
            if (pageData.isHasMore()) {
                if (isLoading()) {
                    tv_lastview.setText("正在加载..");
                } else {
                    tv_lastview.setText("上滑加载更多");
                }
            } else {
                tv_lastview.setText("没有更多了");
            }
        }
        return convertView;
    }

    /**
     * Does not notify; the caller must call notifyDataSetChanged.
     */
    public void setPageData(ObjectList<Point> pageData) {
        this.pageData = pageData;
        this.points = pageData.getList();
    }

    /**
     * Used only when there are no records and the adapter is not marked empty.
     */
    public void setFooterText(String footerText) {
        this.footerText = footerText;
    }
}
