/*
 * Spaces and draws dividers for grid-style RecyclerView lists using the theme's listDivider
 * drawable. getItemOffsets reads the span count, decides whether an item sits in the last row or
 * last column, and reserves room on the right, the bottom or both. onDraw then paints a horizontal
 * strip under every visible child and a vertical strip to its right, relying on those offsets for
 * space.
 */
package app.glide.ui;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.file.FileListActivity;

public final class ListDivider extends RecyclerView.ItemDecoration {
    public static final int[] ATTRS = {android.R.attr.listDivider};
    public final Drawable divider;

    public ListDivider(FileListActivity context) {
        // The theme of context must define listDivider, because every later method reads the
        // intrinsic size of divider; index 0 matches the single entry in ATTRS.
        TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        this.divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
    }

    @Override
    public final void getItemOffsets(Rect outRect, int position, RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Stays -1 for other layout managers, where neither the row test nor the column test runs
        // and every item gets both offsets.
        int spanCount = -1;
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }

        int itemCount = parent.getAdapter().getItemCount();
        RecyclerView.LayoutManager lm2 = parent.getLayoutManager();
        boolean isLastRow = false;
        if (lm2 instanceof GridLayoutManager) {
            // Example: 10 items in 3 spans give 10 - 1 = 9, so only position 9 is in the last row;
            // with 9 items the threshold is 9 and no position qualifies.
            isLastRow = position >= itemCount - (itemCount % spanCount);
        } else if (lm2 instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) lm2).getOrientation();
            // Orientation 1 is StaggeredGridLayoutManager.VERTICAL; in horizontal layouts rows and
            // columns swap, so the end-of-span test decides the last row instead.
            isLastRow = orientation == 1 ? position >= (itemCount - (itemCount % spanCount)) : (position + 1) % spanCount == 0;
        }

        // 不需要绘制
        if (isLastRow) {
            outRect.set(0, 0, this.divider.getIntrinsicWidth(), 0);
            return;
        }

        RecyclerView.LayoutManager lm3 = parent.getLayoutManager();
        boolean isLastColumn = false;
        if (lm3 instanceof GridLayoutManager) {
            // With 3 spans, positions 2, 5 and 8 end their rows and get only a bottom offset.
            isLastColumn = (position + 1) % spanCount == 0;
        } else if (lm3 instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) lm3).getOrientation();
            if (orientation == 1) {
                isLastColumn = (position + 1) % spanCount == 0;
            } else {
                isLastColumn = position >= itemCount - (itemCount % spanCount);
            }
        }

        if (isLastColumn) {
            outRect.set(0, 0, 0, this.divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, this.divider.getIntrinsicWidth(), this.divider.getIntrinsicHeight());
        }
    }

    @Override
    public final void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int top, bottom, left, right;

        int childCount = parent.getChildCount();
        // Each strip runs from the child's left margin edge to one divider width past its right
        // margin, which covers the corner where the two strips meet.
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            left = child.getLeft() - params.leftMargin;
            right = child.getRight() + params.rightMargin + this.divider.getIntrinsicWidth();
            top = child.getBottom() + params.bottomMargin;
            bottom = this.divider.getIntrinsicHeight() + top;

            this.divider.setBounds(left, top, right, bottom);
            this.divider.draw(canvas);
        }

        int childCount2 = parent.getChildCount();
        for (int i = 0; i < childCount2; i++) {
            View child2 = parent.getChildAt(i);
            RecyclerView.LayoutParams params2 = (RecyclerView.LayoutParams) child2.getLayoutParams();

            top = child2.getTop() - params2.topMargin;
            bottom = child2.getBottom() + params2.bottomMargin;
            left = child2.getRight() + params2.rightMargin;
            right = this.divider.getIntrinsicWidth() + left;

            this.divider.setBounds(left, top, right, bottom);
            this.divider.draw(canvas);
        }
    }
}
