/*
 * Lists the sinks known to SinkMgr, except those added from a QR code, as rows with a type icon
 * and a name. refreshSinks copies the manager's list into sinks, and a caller must call it again
 * and then notifyDataSetChanged to show changes, as the search screen's receiver does. A row shows
 * a progress spinner when its sink's host equals the current sink's host, and a trailing image
 * otherwise. Row holders are kept in view tags so recycled rows skip the findViewById calls.
 */
package app.cast.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;

import com.fenvinia.model.Sink;
import com.fenvinia.model.SinkMgr;
import com.bluberry.screengo.R;

import java.util.ArrayList;
import java.util.Iterator;

public final class SinkAdapter extends BaseAdapter {
    public final Context context;
    public final LayoutInflater inflater;
    public final ArrayList sinks = new ArrayList();

    public SinkAdapter(Context context) {
        this.context = context;
        // refreshSinks runs before inflater is assigned, which works because it only touches
        // sinks.
        refreshSinks();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // Sinks added through a QR code are not listed
    public final void refreshSinks() {
        // Clearing first keeps repeated refreshes from adding the same sinks twice.
        this.sinks.clear();
        Iterator it = SinkMgr.get().getSinkList().iterator();
        while (it.hasNext()) {
            Sink sink = (Sink) it.next();
            if (!sink.isFromQR()) {
                this.sinks.add(sink);
            }
        }
    }

    @Override
    public final int getCount() {
        return this.sinks.size();
    }

    @Override
    public final Object getItem(int i) {
        return Integer.valueOf(i);
    }

    @Override
    public final long getItemId(int i) {
        return (long) i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        SinkViewHolder sinkViewHolder;
        if (view == null) {
            View inflate = this.inflater.inflate(R.layout.app_recv_list_item, viewGroup, false);
            sinkViewHolder = new SinkViewHolder();
            sinkViewHolder.iconView = (ImageView) inflate.findViewById(R.id.device_icon);
            sinkViewHolder.nameView = (TextView) inflate.findViewById(R.id.id_name);
            sinkViewHolder.lastImageView = (ImageView) inflate.findViewById(R.id.home_list_last_img_id);
            sinkViewHolder.cloudView = (ImageView) inflate.findViewById(R.id.iv_cloud_cast);

            sinkViewHolder.progressBar = (ContentLoadingProgressBar) inflate.findViewById(R.id.progrisbar_id_home);
            // The spinner is tinted once, when the row is created, by multiplying colorPrimary
            // into its indeterminate drawable.
            Drawable drawable = sinkViewHolder.progressBar.getIndeterminateDrawable();
            int color = ContextCompat.getColor(this.context, R.color.colorPrimary);
            drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            inflate.setTag(sinkViewHolder);
            view = inflate;
        } else {
            // A recycled row carries the SinkViewHolder that was set as its tag when it was
            // inflated.
            sinkViewHolder = (SinkViewHolder) view.getTag();
        }
        TextView nameView = sinkViewHolder.nameView;
        nameView.setText(((Sink) this.sinks.get(i)).getName());
        int type = ((Sink) this.sinks.get(i)).getType();
        ImageView iconView = sinkViewHolder.iconView;
        int iconRes;
        // Type 1 maps to icon_tv, type 3 to icon_shouji and any other value to icon_diannao.
        if (type != 1) {
            if (type != 3) {
                iconRes = R.mipmap.icon_diannao;
            } else {
                iconRes = R.mipmap.icon_shouji;
            }
        } else {
            iconRes = R.mipmap.icon_tv;
        }
        iconView.setImageResource(iconRes);
        // Every state is set on each call because rows are recycled.
        sinkViewHolder.cloudView.setVisibility(View.GONE);
        Sink current = SinkMgr.get().getCurrent();
        if (current != null) {
            // Rows are matched to the current sink by host string, so two listed sinks sharing a
            // host would both show the spinner.
            if (((Sink) this.sinks.get(i)).getHost().equals(SinkMgr.get().getCurrent().getHost())) {
                sinkViewHolder.progressBar.setVisibility(View.VISIBLE);
                sinkViewHolder.progressBar.show();
                sinkViewHolder.lastImageView.setVisibility(View.GONE);
                // Returning here leaves the spinner shown and the trailing image hidden; every
                // other row falls through to the opposite state below.
                return view;
            }
        }
        sinkViewHolder.progressBar.setVisibility(View.GONE);
        sinkViewHolder.progressBar.hide();
        sinkViewHolder.lastImageView.setVisibility(View.VISIBLE);
        return view;
    }
}
