package refresh;

import android.content.Context;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

/**
 * The pull-to-refresh header of the Search page: a spinner.
 */
public final class RefreshHeaderView extends SimpleComponent implements RefreshHeader {

    public RefreshHeaderView(Context context) {
        super(context, null, 0);
    }

    public void init() {
        setGravity(Gravity.CENTER);
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        int padding = size / 2;
        setPadding(0, padding, 0, padding);
        addView(new ProgressBar(getContext()), new RelativeLayout.LayoutParams(size, size));
    }
}
