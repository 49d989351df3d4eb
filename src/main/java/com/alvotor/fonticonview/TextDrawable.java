package com.alvotor.fonticonview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Draws a text, such as an icon character, in the icon font, white as on the dark action bar. Its
 * intrinsic size fits the text, which is centred in the bounds.
 */
public class TextDrawable extends Drawable {

    private final String m_text;
    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * @param size text size in sp, scaled by the display metrics
     */
    public TextDrawable(String text, int size, Context context, DisplayMetrics metrics) {
        m_text = text;
        m_paint.setTypeface(FontManager.getTypeface(context));
        m_paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, metrics));
        m_paint.setColor(Color.WHITE);
        m_paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        Paint.FontMetrics fontMetrics = m_paint.getFontMetrics();
        // the baseline that puts the middle between ascent and descent at the centre
        float baseline = bounds.exactCenterY() - (fontMetrics.ascent + fontMetrics.descent) / 2;
        canvas.drawText(m_text, bounds.exactCenterX(), baseline, m_paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) Math.ceil(m_paint.measureText(m_text));
    }

    @Override
    public int getIntrinsicHeight() {
        Paint.FontMetrics fontMetrics = m_paint.getFontMetrics();
        return (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
    }

    @Override
    public void setAlpha(int alpha) {
        m_paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        m_paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
