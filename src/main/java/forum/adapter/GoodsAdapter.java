/*
 * Lists shop goods, with each row showing a rounded image, price, name and time, and a tap opens a
 * full-screen popup with the item's name and description. The adapter is its own click listener
 * for that popup: the OK button and clicks that arrive with id -1 dismiss it, and taps on the
 * inner panel do nothing. The popupWindow field refers to the popup shown last, and onClick
 * dismisses that one.
 */
package forum.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.ProsShop;

import com.facebook.drawee.generic.RoundingParams;

import java.util.ArrayList;

public class GoodsAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private ArrayList<ProsShop> goods = new ArrayList<>();
    private PopupWindow popupWindow;
    public GoodsAdapter(Context context){
        this.context = context;
    }

    public void setGoods(ArrayList<ProsShop> goods){
        this.goods=goods;
    }

    /**
     * Builds a new focusable, full-screen PopupWindow over a black background at alpha 150 out of
     * 255 and centres it over the tapped row, then fills in the item's text and wires the clicks.
     */
    public void showDetail(View view,ProsShop prosShop){
        View dialogView = View.inflate(context,R.layout.pop_goods_details,null);

        popupWindow =new PopupWindow(context);
        popupWindow.setContentView(dialogView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        popupWindow.getBackground().setAlpha(150);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(view, Gravity.CENTER,0, 0);


        LinearLayout ll_dialog = (LinearLayout) dialogView.findViewById(R.id.ll_detail_dialog);
        TextView tv_name = (TextView) dialogView.findViewById(R.id.tv_prosshop_name);
        TextView tv_description = (TextView) dialogView.findViewById(R.id.tv_prosshop_description);
        TextView btn_ok = (TextView) dialogView.findViewById(R.id.tv_ok);

        tv_name.setText(prosShop.getName());
        tv_description.setText(prosShop.getDescription());
        btn_ok.setOnClickListener(this);
        // When the root view has no id, its clicks reach onClick with id -1 and dismiss the popup;
        // the panel's own listener catches taps inside the dialog so they don't fall through to
        // the root.
        dialogView.setOnClickListener(this);
        ll_dialog.setOnClickListener(this);



    }

    @Override
    public int getCount() {
        return goods.size();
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
        // Inflates a fresh row on every call and ignores the recycled view, so each row is built
        // from scratch.
        View itemView = View.inflate(context,R.layout.item_goods,null);

        SimpleDraweeView sdv = (SimpleDraweeView) itemView.findViewById(R.id.sdv_prosshop);
        TextView tv_price = (TextView) itemView.findViewById(R.id.tv_price);
        TextView tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        TextView tv_time = (TextView) itemView.findViewById(R.id.tv_time);

        // Rounds the image corners with a radius of 5.
        RoundingParams params = RoundingParams.fromCornersRadius(5);
        sdv.getHierarchy().setRoundingParams(params);

        ProsShop prosShop = goods.get(i);

        sdv.setImageURI(prosShop.getImg());
        // Appending an empty string turns the price into a String, which setText shows as plain
        // text.
        tv_price.setText(prosShop.getPrice()+"");
        tv_name.setText(prosShop.getName());
        tv_time.setText(prosShop.getTime());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDetail(itemView,prosShop);
            }
        });
        return itemView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_ok:
                popupWindow.dismiss();
                break;
            case -1:
                popupWindow.dismiss();
                break;
        }
    }
}
