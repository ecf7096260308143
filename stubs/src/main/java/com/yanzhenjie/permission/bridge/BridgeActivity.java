/*
 * Stand-in for AndPermission's BridgeActivity (the library is not served): the screen that the
 * app's permission bridge starts. It asks the system for what KEY_TYPE names, and when the user
 * comes back it broadcasts the bind thread's action (KEY_ACTION_SUFFIX) so the thread unbinds.
 */
package com.yanzhenjie.permission.bridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import common.ActionNames;

public final class BridgeActivity extends Activity {
    /**
     * The request code of every screen this activity starts.
     */
    public static final int c = 4;

    private String suffix;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        suffix = getIntent().getStringExtra("KEY_ACTION_SUFFIX");
        if (savedInstanceState != null) {
            return;
        }
        Uri app = Uri.fromParts("package", getPackageName(), null);
        switch (getIntent().getIntExtra("KEY_TYPE", 0)) {
            case 2:
                requestPermissions(getIntent().getStringArrayExtra("KEY_PERMISSIONS"), c);
                break;
            case 4:
            case 5:
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, app), c);
                break;
            default:
                startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, app), c);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        done();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        done();
    }

    private void done() {
        sendBroadcast(new Intent(ActionNames.actionFor(this, suffix)).setPackage(getPackageName()));
        finish();
    }
}
