/*
 * Android UI helpers: a blocking spinner progress dialog, list and confirm dialogs, a full-screen
 * popup that shows a gift code and can copy it to the clipboard, and one reused Toast. Each dialog
 * helper shows its dialog before returning it, so callers keep the reference only to dismiss it or
 * query it. showToast keeps one static Toast and updates its text, instead of building a new one
 * for each call.
 */
package app.util;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.ixtania.founqforum.R;

public class UiUtils {

    /**
     * Created on the first showToast call from the application context and reused afterwards.
     * Later calls change only the text, so the duration given first stays in effect.
     */
    private static Toast toast = null;

    // 显示进度
    public static ProgressDialog showProgressDialog(Context context, String title, String msg) {
        // The dialog cannot be canceled by the user, so the caller must dismiss the returned
        // dialog.
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(title);
        progressDialog.setMessage(msg);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        return progressDialog;
    }

    // 列表对话框，一般用于选择对象
    public static AlertDialog createListDialog(Context context, String title, String[] items, DialogInterface.OnClickListener clickListener) {
        // show() is called on the builder, so the dialog is already visible when returned. Taps on
        // items go to clickListener with the item's index.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items, clickListener).show();
        return dialog;
    }

    // 确认对话框
    public static AlertDialog createConfirmDialog(Context context, String title, String msg, CharSequence positiveText,
                                                  DialogInterface.OnClickListener positiveListener, CharSequence negativeText,
                                                  DialogInterface.OnClickListener negativeListener) {
        // Shown before it is returned. The button labels and listeners go straight to the builder.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .show();
        return dialog;
    }

    // 生成礼包领取弹窗
    public static void showGiftPopup(final Context context, View view, String title, String info, final String text) {
        // Inflated with no parent. The layout must contain iv_close, tv_title, tv_info, tv_code
        // and tv_copy for the lookups below.
        View contentView = View.inflate(context, R.layout.pop_gift_receive, null);//实例化窗口布局
        final PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setContentView(contentView);//设置窗口显示的视图
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);//设置窗口布局参数
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);//获取焦点
        // A black background at alpha 150 of 255 dims the screen behind the full-size popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.BLACK));//设置背景
        popupWindow.getBackground().setAlpha(150);//设置透明度
        //设置点击弹窗外部可以dismiss
        popupWindow.setOutsideTouchable(true);
        //显示弹窗
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        // The views are filled after the popup is shown. The text argument is both displayed and
        // copied.
        ImageView iv_close = (ImageView) contentView.findViewById(R.id.iv_close);
        TextView tv_title = (TextView) contentView.findViewById(R.id.tv_title);
        TextView tv_info = (TextView) contentView.findViewById(R.id.tv_info);
        TextView tv_code = (TextView) contentView.findViewById(R.id.tv_code);
        TextView tv_copy = (TextView) contentView.findViewById(R.id.tv_copy);
        tv_title.setText(title);
        tv_info.setText(info);
        tv_code.setText(text);
        tv_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the code as plain text labeled "text" and confirms with a toast. The
                // popup stays open until the close icon is tapped or an outside touch dismisses
                // it.
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("text", text);
                cmb.setPrimaryClip(mClipData);
                Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    public static void showToast(Context context, String text, int length) {
        // The context argument matters only on the first call.
        if (null == toast) {
            toast = Toast.makeText(context.getApplicationContext(), text, length);
        } else {
            toast.setText(text);
        }
        toast.show();
    }
}
