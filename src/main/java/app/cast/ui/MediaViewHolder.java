/*
 * Holds a media row's duration label and thumbnail, which MediaAdapter assigns right after
 * creating it.
 */
package app.cast.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class MediaViewHolder extends RecyclerView.ViewHolder {
    public TextView nameView;
    public ImageView imageView;

    public MediaViewHolder(View view) {
        super(view);
    }

}
