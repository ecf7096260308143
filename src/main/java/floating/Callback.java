package floating;

import android.util.Log;

/**
 * The overlay probe's outcome for a floating view: kind 1 (allowed) adds the view to the window,
 * kind 0 (not allowed) leaves it hidden.
 */
public final class Callback {
    public final FloatingView floatingView;
    public final int kind;

    public Callback(FloatingView floatingView, int kind) {
        this.floatingView = floatingView;
        this.kind = kind;
    }

    public void onResult() {
        if (kind != 1) {
            Log.d("app", "overlay not allowed, floating view stays hidden");
            return;
        }
        if (!floatingView.shown) {
            floatingView.windowManager.addView(floatingView.view, floatingView.layoutParams);
            floatingView.shown = true;
        }
    }
}
