/*
 * Caches the views of one sink row so that SinkAdapter can reuse them through the row's tag.
 */
package app.cast.ui;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;

public final class SinkViewHolder {
    public ImageView iconView;
    public ImageView cloudView;
    public TextView nameView;
    public ImageView lastImageView;
    public ContentLoadingProgressBar progressBar;

}
