/*
 * Base drawable owning one filled, anti-aliased grey Paint; alpha and color-filter changes go
 * straight to that Paint, so subclasses only have to supply draw().
 */
package app.loading;

import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * 所有绘图方式的基类
 */
public abstract class PaintDrawable extends Drawable {
    public final Paint mPaint;

    public PaintDrawable() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setColor(0xffaaaaaa);
    }

    /**
     * Reported as translucent whatever the current alpha, so callers never treat the drawable as
     * opaque.
     */
    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void setAlpha(int i) {
        mPaint.setAlpha(i);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }
}
