package gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

import floating.FloatingView;

/**
 * Kind 1: a single tap on the floating view runs its click listener.
 */
public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
    public final int kind;
    public final FloatingView floatingView;

    public GestureListener(int kind, FloatingView floatingView) {
        this.kind = kind;
        this.floatingView = floatingView;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (floatingView.clickListener != null) {
            floatingView.clickListener.onClick(floatingView.view);
        }
        return true;
    }
}
