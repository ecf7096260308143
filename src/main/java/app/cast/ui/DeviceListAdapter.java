package app.cast.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bluberry.screengo.R;

import org.fourthline.cling.model.meta.Device;

import device.DeviceInfo;

/**
 * Shows DeviceInfo items by the device's friendly name. inflater must be assigned before the
 * first getView, because the constructor leaves it null.
 */
public final class DeviceListAdapter extends ArrayAdapter {
    public LayoutInflater inflater;

    public DeviceListAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = this.inflater.inflate(R.layout.app_recv_list_item, viewGroup, false);
        }
        DeviceInfo deviceEntry = (DeviceInfo) getItem(i);
        // A null item returns the row as inflated or recycled, without setting its text.
        if (deviceEntry == null) {
            return view;
        }
        Device device = deviceEntry.device;
        ((TextView) view.findViewById(R.id.id_name)).setText(device.getDetails().getFriendlyName());

        return view;
    }
}
