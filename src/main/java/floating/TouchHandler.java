/*
 * Moves the floating window by the finger's travel on each move event, and passes every event to a
 * gesture detector, which handles taps.
 */
package floating;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drags the floating view with the finger and hands every touch to the tap detector.
 */
public final class TouchHandler implements View.OnTouchListener {
    public final FloatingView floatingView;
    public final GestureDetector detector;
    private float lastX;
    private float lastY;

    public TouchHandler(FloatingView floatingView, GestureDetector detector) {
        this.floatingView = floatingView;
        this.detector = detector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector sees each event before any drag handling, so a tap still registers.
        detector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the view itself moves under the finger.
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (floatingView.shown && floatingView.layoutParams != null) {
                    // Adds the travel since the last event: a move from x 100 to x 112 shifts the
                    // window 12 px right.
                    floatingView.layoutParams.x += (int) (event.getRawX() - lastX);
                    floatingView.layoutParams.y += (int) (event.getRawY() - lastY);
                    floatingView.windowManager.updateViewLayout(v, floatingView.layoutParams);
                }
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            default:
                break;
        }
        // Consuming every event, ACTION_DOWN included, keeps the later move events coming to this
        // listener.
        return true;
    }
}
