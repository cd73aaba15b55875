/*
 * Shows HTML as styled text with inline images loaded by Fresco, and makes links and images
 * tappable. setHtmlText stores baseUrl and the container width, clears the image state, then
 * parses with an HtmlImageGetter and an HtmlTagHandler. loadImage adds one DraweeHolder per image
 * to imageControllers, and the tag handler swaps URLSpans for LinkClickSpans and puts an
 * ImageClickSpan over each image. When an image arrives, ImageLoadListener resizes its drawable
 * and sets the text again. The attach, detach and touch overrides keep those holders running and
 * send taps to the clickable spans.
 */
package com.ixtania.founqforum.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.ui.PhotoPreviewActivity;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.drawee.view.MultiDraweeHolder;
import com.facebook.imagepipeline.image.ImageInfo;
import app.util.DebugLog;
import app.util.EventHandler;
import app.util.ScreenUtils;

import java.util.Locale;

import org.xml.sax.Attributes;

public class HtmlTextView
        extends AppCompatTextView {
    protected final String logTag = getClass().getName();
    /**
     * Set on an ACTION_DOWN over a clickable span, and -1 before any such press.
     */
    private long lastPressTime = -1;

    /**
     * The holder at index i belongs to the listener with position i, because both are added in
     * loadImage order.
     */
    private MultiDraweeHolder<GenericDraweeHierarchy> imageControllers;
    private Context context;
    private String baseUrl;
    /**
     * imageIndex is the position the next loaded image gets. A containerWidth of 0 means the
     * screen width is used.
     */
    private int imageIndex, containerWidth;

    private class ImageClickSpan extends ClickableSpan {
        private String source;

        public ImageClickSpan(String source) {
            this.source = source;
        }

        /**
         * Opens the preview with source followed by baseUrl, the same string loadImage loads.
         */
        @Override
        public void onClick(View view) {
            Intent it = new Intent(context, PhotoPreviewActivity.class);
            it.putExtra("imgUri", source + baseUrl);
            context.startActivity(it);
        }
    }

    private class ImageLoadListener extends BaseControllerListener<ImageInfo> {
        private int position;
        private boolean official;
        private String quality;
        /**
         * Captured when the listener is built, so after resetState swaps in a new list, results
         * from the old text are dropped at the identity check below.
         */
        private final MultiDraweeHolder<GenericDraweeHierarchy> holder = imageControllers;

        public ImageLoadListener(int position, String quality, boolean official) {
            this.position = position;
            this.official = official;
            this.quality = quality;
        }

        @Override
        public void onFailure(String id, Throwable e) {
            e.printStackTrace();
            DebugLog.logInfo(logTag, "加载图片失败");
        }

        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
            if (imageInfo == null || holder != imageControllers) {
                return;
            }

            int[] screenSize = ScreenUtils.getScreenSize(context);
            // The fallback is stored in the field, so later images in the same text reuse the
            // screen width.
            if (containerWidth == 0) {
                containerWidth = screenSize[0];
            }

            // 以750为基准宽度换算到屏幕宽度
            int imageWidth = (int) (imageInfo.getWidth() / 750f * screenSize[0]);
            // A 375px-wide image on a 1080px screen becomes 375/750*1080 = 540px.
            int imageHeight = (int) (imageInfo.getHeight() / 750f * screenSize[0]);
            // 图片宽度>=容器宽度75%或为官方图片时变更为容器宽度，高度同比缩放
            if (imageWidth >= 0.75f * containerWidth || official) {
                // The ratio is a float and the compound assignment truncates back to int: with
                // containerWidth 1000 and imageWidth 800, a height of 600 becomes 750 and the
                // width becomes 998.
                imageHeight *= (containerWidth / (imageWidth * 1f));
                imageWidth = containerWidth - 2;
            }
            float scale = ScreenUtils.getScaleRatio(imageWidth, containerWidth);

            Drawable image = imageControllers.get(this.position).getTopLevelDrawable();
            // position indexes the current list, which the check above shows is the one this
            // listener was made for. Both sides are divided by scale.
            image.setBounds(0, 0, (int) (imageWidth / scale), (int) (imageHeight / scale));

            DebugLog.logInfo(logTag, "原图尺寸" + imageInfo.getWidth() + " x " + imageInfo.getHeight() + "，计算后尺寸" + (int) (imageWidth / scale) + " x " + (int) (imageHeight / scale) + "，容器宽度" + containerWidth + "，容器75%宽度" + (containerWidth * 0.75f) + "，是否官方图片" + official + "，图片质量" + quality + "，缩放量" + scale);
            // Setting the same text again makes the layout measure the image spans against the new
            // bounds.
            setText(getText());
        }

        @Override
        public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
            DebugLog.logInfo(logTag, "Intermediate image received");
        }
    }

    private class LinkClickSpan extends ClickableSpan {
        private String url;

        public LinkClickSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View view) {
            EventHandler.openUrl(context, url);
        }
    }

    private class HtmlTagHandler implements HtmlParser.TagHandler {

        /**
         * The context argument is not kept, and the outer view's context is used instead.
         */
        public HtmlTagHandler(Context context) {

        }

        @Override
        public void onTag(boolean opening, String tag, Editable output, Attributes attributes) {
            // This runs for both opening and closing html tags, and each pass replaces every
            // URLSpan present at that moment with a LinkClickSpan over the same range.
            if (tag.toLowerCase(Locale.getDefault()).equals("html")) {
                URLSpan[] spans = output.getSpans(0, output.length(), URLSpan.class);
                if (spans.length != 0) {
                    for (URLSpan span : spans) {
                        int start = output.getSpanStart(span);
                        int end = output.getSpanEnd(span);
                        String href = span.getURL();
                        output.removeSpan(span);
                        output.setSpan(new LinkClickSpan(href), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            if (tag.toLowerCase(Locale.getDefault()).equals("img") && !opening) {
                int pos = output.length();
                // This relies on the image just closed having put an ImageSpan on the last
                // character of output.
                ImageSpan[] spans = output.getSpans(pos - 1, pos, ImageSpan.class);
                String source = spans[0].getSource();
                // The click span shares the image's one-character range, so a tap on the image
                // opens the preview.
                output.setSpan(new ImageClickSpan(source), pos - 1, pos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    public class HtmlImageGetter implements Html.ImageGetter {

        @Override
        public Drawable getDrawable(String source) {
            // Images do not come from this method; they are created in loadImage.
            return null;
        }

        /**
         * The drawable returned shows the loading placeholder at that icon's size until the
         * listener resizes it. roundedCorner is passed on as the listener's official flag, which
         * forces full width, and baseUrl is passed as its quality.
         */
        public Drawable loadImage(String source, boolean roundedCorner) {
            Drawable loadingDrawable = ContextCompat.getDrawable(context, R.drawable.icon_placeholder_loading);
            Drawable failedDrawable = ContextCompat.getDrawable(context, R.drawable.icon_placeholder_failed);

            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                    .setFailureImage(failedDrawable)
                    .setPlaceholderImage(loadingDrawable)
                    .setFadeDuration(0)
                    .build();
            Uri uri = Uri.parse(source + baseUrl);
            DraweeHolder<GenericDraweeHierarchy> controller = DraweeHolder.create(hierarchy, context);
            controller.setController(Fresco.newDraweeControllerBuilder()
                    .setUri(uri)
                    .setAutoPlayAnimations(true)
                    .setControllerListener(new ImageLoadListener(imageIndex++, baseUrl, roundedCorner))
                    .setOldController(controller.getController())
                    .build());
            imageControllers.add(controller);
            Drawable drawable = controller.getTopLevelDrawable();
            drawable.setBounds(0, 0, loadingDrawable.getIntrinsicWidth(), loadingDrawable.getIntrinsicHeight());
            return drawable;
        }
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Every constructor calls this, so imageControllers is never null when the attach
        // callbacks run.
        resetState();
    }

    public HtmlTextView(Context context) {
        super(context);
        this.context = context;
        resetState();
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        resetState();
    }

    /**
     * The touch point is made into a text offset by taking away padding and adding scroll. A DOWN
     * on a span selects it and records the time. An UP fires the first span only within the
     * long-press timeout. The result is always false, so onTouchEvent still passes the event to
     * the superclass.
     */
    private boolean dispatchSpanTouch(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int index = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] link = buffer.getSpans(index, index, ClickableSpan.class);
            if (link.length == 0)
                return false;
            else if (action == MotionEvent.ACTION_UP) {
                // An UP later than the long-press timeout after the last DOWN over a span clicks
                // nothing.
                if (System.currentTimeMillis() - lastPressTime > ViewConfiguration.getLongPressTimeout())
                    return false;
                else {
                    link[0].onClick(widget);
                    Selection.removeSelection(buffer);
                }
            } else if (action == MotionEvent.ACTION_DOWN) {
                Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                lastPressTime = System.currentTimeMillis();
            }
        }
        return false;
    }

    private void resetState() {
        imageIndex = 0;
        // A fresh list fails the holder identity check, so listeners from earlier text stop
        // resizing.
        imageControllers = new MultiDraweeHolder<>();
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        // Fresco drawables inside spans are not known to the view, so a change to any of them
        // repaints the whole view.
        for (int index = 0; index < imageControllers.size(); index++) {
            if (drawable == imageControllers.get(index).getTopLevelDrawable()) {
                invalidate();
                return;
            }
        }
        super.invalidateDrawable(drawable);
    }

    public void setHtmlText(String source, BufferType type, String baseUrl, int width) {
        this.baseUrl = baseUrl;
        this.containerWidth = width;
        // baseUrl and containerWidth are set before parsing because loadImage and the listeners
        // read them, and the reset makes the new images start at position 0.
        resetState();
        Spanned spanned = HtmlParser.parse(source, new HtmlImageGetter(), new HtmlTagHandler(context));
        super.setText(spanned, type);
    }

    @Override
    public void onAttachedToWindow() {
        // Pointing each drawable's callback at this view routes its updates to invalidateDrawable,
        // and onAttach lets the holders start showing their images.
        super.onAttachedToWindow();
        for (int index = 0; index < imageControllers.size(); index++) {
            imageControllers.get(index).getTopLevelDrawable().setCallback(this);
        }
        imageControllers.onAttach();
    }

    @Override
    public void onDetachedFromWindow() {
        // Clearing the callbacks and detaching the holders mirrors onAttachedToWindow.
        super.onDetachedFromWindow();
        for (int index = 0; index < imageControllers.size(); index++) {
            imageControllers.get(index).getTopLevelDrawable().setCallback(null);
        }
        imageControllers.onDetach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        // A temporary detach ends by re-running the same steps as a full attach.
        super.onFinishTemporaryDetach();
        for (int index = 0; index < imageControllers.size(); index++) {
            imageControllers.get(index).getTopLevelDrawable().setCallback(this);
        }
        imageControllers.onAttach();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        for (int index = 0; index < imageControllers.size(); index++) {
            imageControllers.get(index).getTopLevelDrawable().setCallback(null);
        }
        imageControllers.onDetach();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CharSequence text = getText();
        if (text != null && text instanceof Spannable) {
            // The result is ignored, and the superclass still handles every event.
            dispatchSpanTouch(this, (Spannable) text, event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected boolean verifyDrawable(Drawable drawable) {
        // Holder drawables are accepted here so the view takes their invalidation and scheduling
        // calls.
        return (this.imageControllers.verifyDrawable(drawable) || super.verifyDrawable(drawable));
    }
}
