/*
 * Handles the settings page's entries by type: 0 opens mirror settings, 1 the tutorial, 2 a web
 * page through ACTION_VIEW, 3 the system Bluetooth settings, and any other type the fragment's
 * storage-permission path.
 */
package app.search;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.solnero.app.ui.activity.MirrorSettingActivity;
import com.solnero.app.ui.activity.TutorialActivity;
import com.solnero.app.ui.fragment.MyFragment;

public final class SettingsClickListener implements View.OnClickListener {

    public final int type;
    public final MyFragment fragment;

    public SettingsClickListener(MyFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        switch (this.type) {
            case 0:

                fragment.startActivity(new Intent(fragment.getActivity(), MirrorSettingActivity.class));
                break;
            case 1:

                fragment.startActivity(new Intent(fragment.getActivity(), TutorialActivity.class));
                break;
            case 2:

                // ACTION_VIEW hands the address to whatever app can show it; if none can,
                // startActivity throws ActivityNotFoundException.
                fragment.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.cast-vendor.example/privacy.html")));
                break;
            case 3:
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                fragment.startActivity(intent);
                break;
            default:
                // Every type other than 0 to 3 lands here, so any new entry needs its own case
                // above this one.
                this.fragment.requiresPermissionStorage();
                break;
        }
    }
}
