/*
 * Binds MediaEntry items to RecyclerView rows, each showing a Glide-loaded thumbnail of the
 * entry's URI and, when present, its duration text. Each new row gets an ActionClickListener of
 * kind 0 that holds this adapter and the row's holder. That listener reads items and owner when
 * the row is clicked, so owner must be set before any click.
 */
package app.cast.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bluberry.screengo.R;
import com.bumptech.glide.Glide;

import app.dlna2.MediaEntry;

import java.util.List;

public final class MediaAdapter extends RecyclerView.Adapter {
    public final List items;
    public final Context context;
    public androidx.camera.camera2.interop.OwnerArgCallbacks owner;

    public MediaAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        List list = this.items;
        // A null list is shown as an empty list rather than failing.
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        MediaViewHolder viewHolder = (MediaViewHolder) holder;
        // An empty duration hides the label with GONE; duration itself must not be null, since
        // isEmpty is called on it.
        if (!((MediaEntry) items.get(i)).duration.isEmpty()) {
            viewHolder.nameView.setText(((MediaEntry) items.get(i)).duration);
            viewHolder.nameView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.nameView.setVisibility(View.GONE);
        }
        Glide.with(context).load(((MediaEntry) items.get(i)).uri).into(viewHolder.imageView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with a null parent means the root's XML layout params are not applied to the
        // row.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recyclerview_item, null);


        MediaViewHolder viewHolder = new MediaViewHolder(inflate);
        viewHolder.nameView = (TextView) inflate.findViewById(R.id.tv_apply_name);
        viewHolder.imageView = (ImageView) inflate.findViewById(R.id.iv_apply_image);
        inflate.setOnClickListener(new ActionClickListener( this, viewHolder,0));
        return viewHolder;
    }


}
