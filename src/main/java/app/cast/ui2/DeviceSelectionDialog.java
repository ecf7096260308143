/*
 * Builds a bottom-sheet dialog that lists DLNA MediaRenderer devices and manages its life cycle.
 * The refresh text starts a search through CastOptionClickListener. Item taps reach the
 * PlaybackController through SelectionItemClickListener. Dismissal detaches the registry listener
 * through DeviceDialogDismissListener. show registers that listener with the shared DlnaManager
 * and seeds the list from the registry before the window appears.
 */
package app.cast.ui2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvinia.util.NetUtils;
import com.bluberry.screengo.R;

import java.util.ArrayList;

import app.cast.ui.DeviceListAdapter;
import app.dlna.DlnaManager;
import app.dlna.DlnaManagerHolder;
import app.dlna.PlaybackController;

import org.fourthline.cling.model.types.UDADeviceType;

public final class DeviceSelectionDialog {
    public final DeviceRegistryListener registryListener;
    public final Button scanButton;
    public final PlaybackController callback;
    public final ListView deviceList;
    public final DeviceListAdapter deviceAdapter;
    public final Dialog dialog;
    /**
     * Set by a refresh tap to block overlapping searches; read and written by
     * CastOptionClickListener.
     */
    public boolean scanning = false;

    public DeviceSelectionDialog(Activity activity, PlaybackController callback) {
        // Built before the fields it reads are assigned; it only reads this dialog inside
        // onDismiss, after the constructor has finished.
        final DeviceDialogDismissListener dismissListener = new DeviceDialogDismissListener(this);
        this.callback = callback;
        this.dialog = new Dialog(activity, R.style.BottomDialog);
        View v = LayoutInflater.from(activity).inflate(R.layout.app_device_selection_dlg, null);
        this.dialog.setContentView(v);
        // Full width with wrapped height, so together with bottom gravity the window sits as a
        // sheet at the screen's bottom.
        this.dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.dialog.setCancelable(true);
        this.dialog.setCanceledOnTouchOutside(true);
        this.dialog.getWindow().setGravity(Gravity.BOTTOM);
        this.dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        this.deviceList = v.findViewById(R.id.deviceListView);
        this.scanButton = v.findViewById(R.id.btn_scan);
        View emptyView = v.findViewById(R.id.iv_empty);
        TextView ssidTv = v.findViewById(R.id.tv_cur_net);
        // The current Wi-Fi SSID is shown in the header text view.
        String ssid = NetUtils.getWIFISSID(activity.getApplicationContext());
        ssidTv.setText(ssid);
        TextView refreshTv = (TextView)v.findViewById(R.id.tv_refresh);
        refreshTv.setOnClickListener(new CastOptionClickListener(0, this));

        // ListView shows this view whenever the adapter is empty, such as before any renderer is
        // found.
        this.deviceList.setEmptyView(emptyView);
        this.deviceList.setOnItemClickListener(new SelectionItemClickListener(0, this));
        // The scan button's listener does nothing; searches start from the refresh text instead.
        this.scanButton.setOnClickListener(new NoOpClickListener());
        Context applicationContext = activity.getApplicationContext();
        DeviceListAdapter adapter = new DeviceListAdapter(applicationContext, 0);
        // The inflater is assigned directly before the adapter is attached to the list.
        adapter.inflater = LayoutInflater.from(applicationContext);
        this.deviceAdapter = adapter;
        this.deviceList.setAdapter(this.deviceAdapter);
        this.registryListener = new DeviceRegistryListener(this);
        this.dialog.setOnDismissListener(dismissListener);
    }

    public final void dismissIfShowing() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    public final void show() {
        // A call while already showing does nothing, so the listener is never added twice.
        if (!this.dialog.isShowing()) {
            DlnaManager dlnaManager = DlnaManagerHolder.instance;
            dlnaManager.ensureService();
            if (dlnaManager.upnpService == null) {
                throw new IllegalStateException("Invalid AndroidUpnpService");
            }
            DeviceRegistryListener deviceRegistryListener = this.registryListener;
            if (deviceRegistryListener != null) {
                // Added to the manager's list, not the registry; the dismiss listener removes it
                // from both.
                dlnaManager.listeners.add(deviceRegistryListener);
                // Seeds the list from renderers the registry already knows, so they appear without
                // waiting for a new event.
                ArrayList deviceList = deviceRegistryListener.buildDeviceList(dlnaManager.upnpService.getRegistry().getDevices(new UDADeviceType("MediaRenderer")));
                deviceRegistryListener.notifyDevicesChanged(deviceList);
            }
            this.dialog.show();
        }
    }


}
