/*
 * Draws a loading spinner of twelve rounded bars around the centre, stepped round by a
 * ValueAnimator. Each animator tick snaps the angle to a multiple of 30 and invalidates, and
 * draw() rotates the whole set by that angle. The bar shape is a cached Path, rebuilt only when
 * the bounds size changes.
 */
package app.loading;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;

import androidx.annotation.NonNull;

/**
 * 进度
 */
public final class SpinnerDrawable extends PaintDrawable implements Animatable, ValueAnimator.AnimatorUpdateListener {

    public int mAngle;
    public ValueAnimator mTransformer;
    public Path mPath;
    public int mLastWidth;
    public int mLastHeight;

    @Override
    public void draw(@NonNull Canvas canvas) {
        final Path path = mPath;
        final Rect bounds = getBounds();
        final int width = bounds.width();
        final int height = bounds.height();
        // 创建path 进度图片
        final float radius = Math.max(1f, width / 22f);
        // 重新计算path
        if ((mLastWidth != width) || (mLastHeight != height)) {
            // The bar's half-thickness radius is width/22, never below 1; for width 220 it is 10,
            // so the bar spans x=160..220, centred vertically at the right edge.
            path.reset();
            // rounded rect
            path.addCircle(width - radius, height / 2f, radius, Direction.CW);
            path.addRect(width - 5 * radius, height / 2f - radius, width - radius, height / 2f + radius, Direction.CW);
            path.addCircle(width - 5 * radius, height / 2f, radius, Direction.CW);

            mLastWidth = width;
            mLastHeight = height;
        }
        // draw
        final Paint paint = mPaint;
        canvas.save();
        canvas.rotate(mAngle, bounds.width() / 2f, bounds.height() / 2f);
        // Twelve bars 30 degrees apart, with alpha rising from 85 as i grows, up to the full 255.
        for (int i = 0; i < 12; i++) {
            // This overwrites, on every draw, any alpha given through setAlpha.
            paint.setAlpha(Math.min(255, 17 * (5 + i)));
            canvas.rotate(30, bounds.width() / 2f, bounds.height() / 2f);
            canvas.drawPath(path, paint);
        }
        canvas.restore();
    }

    @Override
    public boolean isRunning() {
        return mTransformer.isRunning();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // Integer division snaps the value down to 30-degree steps, e.g. 47 becomes 30, so the
        // spinner ticks one bar at a time; the animated value must be an Integer or the cast
        // fails.
        mAngle = (int) (((int) animator.getAnimatedValue()) / 30) * 30;
        invalidateSelf();
    }

    @Override
    public void start() {
        if (!mTransformer.isRunning()) {
            mTransformer.addUpdateListener(this);
            mTransformer.start();
        }
    }

    @Override
    public void stop() {
        if (mTransformer.isRunning()) {
            // Listeners are removed before cancel(), so no end or cancel callbacks fire, and the
            // next start() adds this update listener again without duplicating it.
            mTransformer.removeAllListeners();
            mTransformer.removeAllUpdateListeners();
            mTransformer.cancel();
        }
    }
}
