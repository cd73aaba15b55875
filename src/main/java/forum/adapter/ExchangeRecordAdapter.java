/*
 * Shows a page of shop exchange records followed by one footer row that reports the load state.
 * The row count is the record count plus one, and getView sends the last position to the footer
 * builder and every other position to the record builder. The footer text comes from the loading
 * flags of LoadMoreAdapter and from the hasMore flag of the page set through setExchangePage.
 */
package forum.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.ShopExchange;

import java.util.ArrayList;
import java.util.List;

public class ExchangeRecordAdapter extends LoadMoreAdapter {
    private Context context;

    private ObjectList<ShopExchange> exchangePage;

    private List<ShopExchange> exchanges = new ArrayList<>();

    private String emptyText = "";

    public ExchangeRecordAdapter(Context context) {
        this.context = context;
    }

    private View createRecordView(int position){
        View v = View.inflate(context, R.layout.item_point_record, null);
        v.setTag("GuildListItemView");

        TextView recordContent = (TextView) v.findViewById(R.id.tv_record_content);
        TextView recordTime = (TextView) v.findViewById(R.id.tv_time);
        TextView points = (TextView) v.findViewById(R.id.tv_delta);

        ShopExchange exchange = exchanges.get(position);
        recordContent.setText(exchange.getProsShop().getName());
        recordTime.setText(exchange.getExchangeTime());
        // Cost is shown as a deduction, so a cost of 50 reads "-50".
        points.setText("-" + exchange.getCost());

        return v;
    }

    private View createLoadMoreView(){
        View v = View.inflate(context, R.layout.item_lastview_loading, null);
        v.setTag("LastItemView");
        TextView lastViewText = (TextView) v.findViewById(R.id.tv_lastview);

        // With no records the page object is not read, so this branch also works before
        // setExchangePage; a list marked empty gets a blank footer, otherwise emptyText is shown.
        if(exchanges.size() == 0) {
            if(isMarkedEmpty()){
                lastViewText.setText("");
            }else{
                lastViewText.setText(emptyText);
            }
        } else {
            if (exchangePage.isHasMore()) {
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
        // One extra position for the footer: with 3 records the count is 4 and position 3 is the
        // footer.
        return exchanges.size() + 1;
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

        if(position == exchanges.size())
            v = createLoadMoreView();
        else
            v = createRecordView(position);

        return v;
    }

    public void setExchangePage(ObjectList<ShopExchange> exchangePage) {
        this.exchangePage = exchangePage;
        // The adapter keeps the page's own list, so the records and the hasMore flag always come
        // from the same page.
        this.exchanges = exchangePage.getList();
    }

    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
    }
}
