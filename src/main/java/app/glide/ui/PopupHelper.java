/*
 * Shows or hides popup below a view, centering the view held in the anchor field horizontally
 * under it.
 */
package app.glide.ui;

import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PopupAdapter;

public final class PopupHelper {
    public PopupAdapter adapter;
    public View anchor;
    public PopupWindow popup;
    public RecyclerView recyclerView;

    public final void toggle(View anchor) {
        if (popup.isShowing()) {
            popup.dismiss();
        } else {
            View contentView = this.anchor;
            // measure(0, 0) passes UNSPECIFIED specs so the content reports its natural size; an
            // anchor 200 px wide and content 120 px wide give an offset of 40.
            contentView.measure(0, 0);
            int measuredWidth = anchor.getMeasuredWidth();
            int xOffset = (measuredWidth - contentView.getMeasuredWidth()) / 2;

            popup.showAsDropDown(anchor, xOffset, 0);
            popup.update(anchor, this.anchor.getMeasuredWidth(), this.anchor.getMeasuredHeight());
        }
    }
}
