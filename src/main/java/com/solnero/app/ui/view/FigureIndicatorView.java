/*
 * Draws a page indicator as a filled circle with "current/total" text centered in it, only when
 * there is more than one page. onMeasure fixes the size to the circle's diameter. The setters
 * change the fields without calling invalidate, so new values show on the next draw.
 */
package com.solnero.app.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import indicator.PageIndicatorView;

/**
 * 效果：圆圈里面显示圆的样式,居中显示
 */
public class FigureIndicatorView extends PageIndicatorView {

    private Paint mPaint;

    /**
     * 20 dp in pixels, rounded: at density 2.0, 20 * 2 + 0.5 = 40.5 gives 40.
     */
    private int radius = (int) (20 * Resources.getSystem().getDisplayMetrics().density + 0.5f);

    /**
     * An ARGB color with alpha 0x88, so the circle is partly transparent.
     */
    private int backgroundColor = Color.parseColor("#88FF5252");

    private int textColor = Color.WHITE;

    private int textSize = (int) (13 * Resources.getSystem().getDisplayMetrics().density + 0.5f);

    public FigureIndicatorView(Context context) {
        this(context, null);
    }

    public FigureIndicatorView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FigureIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getPageSize() > 1) {
            mPaint.setColor(backgroundColor);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mPaint);
            mPaint.setColor(textColor);
            mPaint.setTextSize(textSize);
            // The position is zero-based and the int addition happens before the string
            // concatenation, so position 0 of 3 shows "1/3".
            String text = getCurrentPosition() + 1 + "/" + getPageSize();
            int textLength = (int) mPaint.measureText(text);
            Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
            // Centers the text vertically: with height 80, top -30 and bottom 8, (80 - 8 - 30) / 2
            // + 30 gives a baseline of 51.
            int baseline = (getMeasuredHeight() - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;//居中对齐计算方式
            float x = (getWidth() - textLength) / 2f;
            canvas.drawText(text, x, baseline, mPaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the measure specs, so a radius of 40 always gives an 80 x 80 view.
        setMeasuredDimension(radius * 2, radius * 2);
    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        // Changes only the circle's fill and does not set the view's own background.
        backgroundColor = color;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
}
