/*
 * Draws the vw_divider_rv_file drawable as a line below each RecyclerView item. getItemOffsets
 * reserves the drawable's intrinsic height under every item, and onDraw paints across that gap
 * between the parent's left and right padding. Both methods branch on orientation, which the
 * constructor fixes at 1.
 */
package app.glide.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bluberry.screengo.R;

import app.file.FileListActivity;

public final class SimpleDivider extends RecyclerView.ItemDecoration {
    public final Drawable divider;
    public final int orientation;

    public SimpleDivider(FileListActivity context) {
        this.orientation = 1;
        // ContextCompat.getDrawable resolves the drawable against the activity's theme.
        this.divider = ContextCompat.getDrawable(context, R.drawable.vw_divider_rv_file);
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (this.orientation == 1) {
            // Every item, the last one included, gets a bottom gap equal to the drawable's height.
            outRect.set(0, 0, 0, this.divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, this.divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public final void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left, top, right, bottom;

        if (this.orientation == 1) {
            // The horizontal bounds are computed once per draw, since they depend only on the
            // parent's width and padding.
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // The line starts below the child's bottom margin, which matches the gap reserved
                // by getItemOffsets.
                top = child.getBottom() + params.bottomMargin;
                bottom = divider.getIntrinsicHeight() + top;

                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
        } else {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();

            int childCount2 = parent.getChildCount();
            for (int i = 0; i < childCount2; i++) {
                View child2 = parent.getChildAt(i);
                RecyclerView.LayoutParams params2 = (RecyclerView.LayoutParams) child2.getLayoutParams();

                left = child2.getRight() + params2.rightMargin;
                right = this.divider.getIntrinsicWidth() + left;

                this.divider.setBounds(left, top, right, bottom);
                this.divider.draw(canvas);
            }
        }
    }
}
