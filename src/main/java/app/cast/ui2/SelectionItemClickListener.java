/*
 * Routes list-item taps by kind, with the target cast to the matching owner. Kind 0 passes the
 * tapped DeviceInfo from a DeviceSelectionDialog to its PlaybackController. Kind 1 stores the
 * tapped Sink in a SinkChooser and dismisses its dialog. Any other kind connects the host
 * MainActivity to a SearchFragment's tapped Sink. In every case position indexes directly into the
 * owner's adapter data.
 */
package app.cast.ui2;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.fenvinia.model.Sink;
import com.solnero.app.MainActivity;

import app.cast.ui.SinkAdapter;
import app.search.SearchFragment;
import device.DeviceInfo;
import sink.SinkChooser;

public final class SelectionItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Object target;

    public SelectionItemClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onItemClick(AdapterView adapter, View view, int position, long id) {
        switch(kind) {
            default: {
                SearchFragment fragment = (SearchFragment) target;
                Log.d("SearchFragment", "onItemClick()     position = [" + position + "], id = [" + id + "]");
                // Requires the fragment to be attached to a MainActivity; the adapter is refreshed
                // after connectTo so rows can reflect the new connection.
                Sink sink = (Sink) fragment.deviceAdapter.sinks.get(position);
                ((MainActivity) fragment.getActivity()).connectTo(sink);
                fragment.deviceAdapter.notifyDataSetChanged();
                return;
            }
            case 1: {
                SinkChooser chooser = (SinkChooser) target;
                chooser.sink = (Sink) ((SinkAdapter) chooser.adapter).sinks.get(position);
                // A null entry leaves the chooser's dialog open with sink set to null.
                if (chooser.sink != null) {
                    ((Dialog) chooser.dialog).dismiss();
                    return;
                }
                return;
            }
            case 0: {
                DeviceSelectionDialog deviceSelectionDialog = (DeviceSelectionDialog) target;
                DeviceInfo item = (DeviceInfo) deviceSelectionDialog.deviceAdapter.getItem(position);
                if (item != null) {
                    // This listener does not dismiss the dialog after handing over the device.
                    deviceSelectionDialog.callback.onDeviceSelected(item);
                    return;
                }
                return;
            }
        }
    }
}
