/*
 * Lists system notices with a trailing footer whose text follows the load state, chosen the same
 * way as NoticeAdapter's footer. Each row shows a cover image, title, subtitle and time. A tap
 * passes the notice's click data to EventHandler.handleClick. setNotices supplies the page and the
 * list behind every row.
 */
package forum.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.SysNotice;

import app.api.ImageQualityPrefs;
import app.util.EventHandler;

import java.util.ArrayList;
import java.util.List;

public class SystemNoticeAdapter extends LoadMoreAdapter {
    private Context context;
    private ObjectList<SysNotice> noticePage;
    private List<SysNotice> notices = new ArrayList<>();
    /**
     * Supplies the suffix appended to every cover image URL.
     */
    private ImageQualityPrefs imageHelper;

    public SystemNoticeAdapter(Context context) {
        this.context = context;
        imageHelper = new ImageQualityPrefs(context);
    }

    @Override
    public int getCount() {
        return notices.size() + 1;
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
    public View getView(int index, View view, ViewGroup viewGroup) {
        // The position equal to notices.size() is the footer; every call inflates a new view and
        // ignores the recycled one.
        return index == notices.size() ? getFooterView() : getNoticeView(index);
    }

    public View getFooterView(){
        View inview = View.inflate(context, R.layout.item_lastview_loading, null);
        TextView tv_lastview = (TextView) inview.findViewById(R.id.tv_lastview);
        if (notices.size() == 0) {
            if (isMarkedEmpty()) {
                tv_lastview.setText("");
            } else {
                tv_lastview.setText("还没有通知");
            }
        } else {
            // Reached only with a non-empty list, which only setNotices can provide, so noticePage
            // is already set here.
            if (noticePage.isHasMore()) {
                if (isLoading()) {
                    tv_lastview.setText("正在加载..");
                } else {
                    tv_lastview.setText("上滑加载更多");
                }
            } else {
                tv_lastview.setText("没有更多了");
            }
        }
        return inview;
    }

    public View getNoticeView(int index) {
        View inview = View.inflate(context, R.layout.item_message_system, null);
        SimpleDraweeView sdv_message_img = (SimpleDraweeView) inview.findViewById(R.id.sdv_message_img);
        TextView tv_message_title = (TextView) inview.findViewById(R.id.tv_message_title);
        TextView tv_message_sub_title = (TextView) inview.findViewById(R.id.tv_message_sub_title);
        TextView tv_message_time = (TextView) inview.findViewById(R.id.tv_message_time);

        final SysNotice notice = notices.get(index);

        // The image URI is the cover URL with the quality suffix appended.
        sdv_message_img.setImageURI(notice.getCover_img()+imageHelper.getQualitySuffix());
        tv_message_title.setText(notice.getTitle());
        tv_message_sub_title.setText(notice.getSub_title());
        tv_message_time.setText(notice.getFormat_time());


        inview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // EventHandler decides from the notice's click data what the tap does.
                EventHandler.handleClick(context,notice.getClick());
            }
        });
        return inview;
    }

    public void setNotices(ObjectList<SysNotice> noticePage) {
        this.noticePage = noticePage;
        this.notices = noticePage.getList();
    }
}
