package floating;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

/**
 * A view shown over other apps through the window manager (modes 1 and 2) or inside a parent
 * (mode 3).
 */
public final class FloatingView {
    public boolean shown;
    public int mode;
    public Context context;
    public WindowManager windowManager;
    public View view;
    public Margins margins;
    public int width;
    public int height;
    public WindowManager.LayoutParams layoutParams;
    public View.OnClickListener clickListener;

    public int dp2px(int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }
}
