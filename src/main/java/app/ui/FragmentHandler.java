/*
 * Couples a fragment with loosely typed slots whose meaning depends on the method called.
 * showPermissionDialog treats statusView as a PermissionChecker and treats queue and fragment as
 * Callbacks. refreshWifiInfo and openDevSettings treat fragment as a CastFragment or FileFragment
 * and ssidView as a TextView, and kind picks the fragment type in refreshWifiInfo. Callers must
 * fill the slots before calling, and a slot of the wrong type fails at its cast.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.fenvinia.util.NetUtils;
import com.bluberry.screengo.R;
import com.solnero.app.ui.fragment.CastFragment;
import com.solnero.app.ui.fragment.FileFragment;


import floating.Callback;



import app.permission.PermissionChecker;

public final class FragmentHandler {
    public final int kind;
    public Object fragment;
    public Object statusView;
    public Object queue;
    public Object ssidView;

    public FragmentHandler(int kind) {
        this.kind = kind;
    }

    public FragmentHandler(Fragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    /**
     * Probes whether an overlay dialog can be shown. If the checker is available and show()
     * succeeds, queue's callback runs; if the checker is unavailable or show() throws an
     * Exception, fragment's callback runs instead.
     */
    public void showPermissionDialog() {
        if (((PermissionChecker) this.statusView).isAvailable()) {
            Context ctx = ((PermissionChecker) this.statusView).getContext();
            Dialog dialog = new Dialog(ctx, R.style.Permission_Theme_Dialog_Transparent);
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            // An overlay-type dialog only shows when drawing over other apps is allowed
            boolean showResult = false;
            // The dialog is only a probe and is dismissed right after, whatever the outcome;
            // errors other than Exception are rethrown after dismissal.
            try {
                dialog.show();
                showResult = true;
            } catch (Exception e) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Throwable th) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                throw th;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (showResult) {
                // A null queue ends the call here, without falling back to the fragment callback.
                if (this.queue != null) {
                    ((Callback) this.queue).onResult();
                    return;
                }
                return;
            }
        }
        if (this.fragment != null) {
            ((Callback) this.fragment).onResult();
        }
    }

    /**
     * Both branches need ssidView and statusView set, and the text shows curr_network filled with
     * connected or unconnected from NetUtils.isWifiConnected.
     */
    public void refreshWifiInfo() {
        switch (this.kind) {
            case 3:
                CastFragment castFragment = (CastFragment) this.fragment;
                Log.d("CastFragment", "refreshWifiInfo() called");
                if (this.ssidView != null && this.statusView != null) {
                    ((TextView) this.ssidView).setText(castFragment.getString(R.string.curr_network, castFragment.getString(NetUtils.isWifiConnected(castFragment.hostContext) ? R.string.connected : R.string.unconnected)));
                    return;
                }
                return;
            // Any kind other than 3 is treated as a FileFragment.
            default:
                FileFragment fileFragment = (FileFragment) this.fragment;
                Log.d("FileFragment", "refreshWifiInfo() called");
                if (this.ssidView != null && this.statusView != null) {
                    ((TextView) this.ssidView).setText(fileFragment.getString(R.string.curr_network, fileFragment.getString(NetUtils.isWifiConnected(fileFragment.hostContext) ? R.string.connected : R.string.unconnected)));
                    return;
                }
                return;
        }
    }

    /**
     * Casts fragment to CastFragment whatever kind is. It opens developer settings when
     * development_settings_enabled is nonzero; otherwise it toasts enable_dev and opens general
     * settings.
     */
    public void openDevSettings() {
        CastFragment castFragment = (CastFragment) this.fragment;
        boolean open = Settings.Secure.getInt(castFragment.hostContext.getContentResolver(), "development_settings_enabled", 0) != 0;
        String str = "android.settings.SETTINGS";
        try {
            if (open) {
                str = "android.settings.APPLICATION_DEVELOPMENT_SETTINGS";
            } else {
                Toast.makeText(castFragment.hostContext, R.string.enable_dev, Toast.LENGTH_LONG).show();
            }
            castFragment.startActivity(new Intent(str));
        } catch (Exception e) {
            e.printStackTrace();
            castFragment.startActivity(new Intent("android.settings.SETTINGS"));
        }
    }
}
