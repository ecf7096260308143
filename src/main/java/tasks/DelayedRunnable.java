package tasks;

import com.fenvinia.CastApp;

/**
 * Work posted for later by kind: 2 hides the floating view.
 */
public final class DelayedRunnable implements Runnable {
    public final int kind;

    public DelayedRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        CastApp.getInstance().hideFloatingView();
    }
}
