/*
 * Draws an image span centred on the text line, not sitting on the baseline. getSize sets the line
 * metrics from the drawable's height and a quarter of the font height. draw then places the
 * drawable's midpoint halfway between the baseline's ascent and descent.
 */
package com.ixtania.founqforum.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 居中显示ImageSpan
 */

class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Drawable drawable, String source) {
        super(drawable, source);
    }

    /**
     * The drawable is moved to x and transY and then drawn, with the canvas state saved and
     * restored around it.
     */
    @Override
    public void draw(final Canvas canvas, final CharSequence text,
                     final int start, final int end, final float x, final int top, final int y,
                     final int bottom, final Paint paint) {

        final Drawable b = getDrawable();
        canvas.save();

        final Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // The midpoint of the text band minus half the drawable height: with y=100, ascent=-30,
        // descent=10 and bounds bottom 40, (110+70)/2-20 gives 70, so the image covers 70 to 110
        // and is centred on 90.
        int transY = (y + fm.descent + y + fm.ascent) / 2 - b.getBounds().bottom / 2;

        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(final Paint paint, final CharSequence text,
                       final int start, final int end, final Paint.FontMetricsInt fm) {
        final Drawable d = getDrawable();
        final Rect rect = d.getBounds();

        // fm can be null when only the width is needed, and then the metrics are left alone.
        if (fm != null) {
            final Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            final int fontH = fmPaint.bottom - fmPaint.top;
            // For a 40px drawable and a 40px font, this is 20 and the quarter is 10, which gives
            // ascent -30 and descent 10.
            final int halfDrH = (rect.bottom - rect.top) / 2;
            final int quarterFontH = fontH / 4;

            // the top of Drawable
            fm.ascent = -(halfDrH + quarterFontH);

            // the bottom of Drawable
            fm.descent = halfDrH - quarterFontH;

            fm.top = fm.ascent;

            //makes sure that the font distance is constant
            fm.bottom = fm.descent;
        }
        // The right edge is the width, because the bounds are set from x=0.
        return rect.right;
    }
}
