/*
 * Base activity giving subclasses a reusable progress spinner, short toasts and EasyPermissions
 * handling. It holds the font scale at 1 by resetting the resource configuration whenever the
 * scale differs, and it turns every requested orientation change into a no-op. The two permission
 * methods each check a fixed permission set. If any permission is missing they request the set,
 * and EasyPermissions calls them again once it is all granted. When a denied permission can no
 * longer be requested, the user is sent to the app settings dialog.
 */
package com.solnero.app;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bluberry.screengo.R;

import java.util.List;

import broadcast.LocalBroadcasts;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class AppBaseActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Created lazily on the first showProgress call and reused afterwards; null until then, so
     * dismissProgress does nothing before a spinner has been shown.
     */
    private ProgressDialog progressDialog;

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public Resources getResources() {
        // For example, if the system font scale is 1.3, the configuration is reset to defaults,
        // which brings fontScale back to 1, before the resources are returned; at a scale of
        // exactly 1 nothing is changed.
        Resources resources = super.getResources(); //disable the font size setting
        if (resources.getConfiguration().fontScale != 1) {
            Configuration configuration = new Configuration();
            configuration.setToDefaults();
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }


    public void showProgress() {
        if (progressDialog == null) {
            // ProgressDialog.show already displays the dialog. The window background is then made
            // transparent and the content replaced with a bare ProgressBar, so only the spinner is
            // visible. On later calls this block is skipped and the same dialog is shown again.
            progressDialog = ProgressDialog.show(this, null, null);
            progressDialog.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(new ProgressBar(this));
        }
        progressDialog.show();
    }

    public void showToastById(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The reset runs before super, so the forced scale of 1 is already applied when the
        // superclass handles the change.
        if (newConfig.fontScale != 1)//当系统字体大小发生改变时
        {
            getResources();//字体没有缩放，重新设置下即可
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * EasyPermissions requires that you override {@link Activity#onRequestPermissionsResult(int, String[], int[])} ()}
     * and add this method call to it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Orientation requests are deliberately ignored.
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * If a permission is missing, request 100 asks for all three. Once they are all granted,
     * EasyPermissions calls this method again through the annotation, and the second pass takes
     * the granted branch and sends "wifi.conn.ok".
     */
    @AfterPermissionGranted(100)
    public void requiresPermissionLocation() {
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION
                , Manifest.permission.ACCESS_COARSE_LOCATION
                , Manifest.permission.READ_PHONE_STATE
        };
        if (EasyPermissions.hasPermissions(this.getApplicationContext(), perms)) {
            Log.d("AppBaseActivity", "requiresPermissionLocation() called");
            LocalBroadcasts.send(this.getApplicationContext(), "wifi.conn.ok");
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.perm_tips), 100, perms);
        }
    }

    /**
     * Uses request code 101 and a wider set that also includes audio and storage. When everything
     * is granted, the method only logs.
     */
    @AfterPermissionGranted(101)
    public void requiresPermissionRecordAudio() {
        String[] perms = {Manifest.permission.RECORD_AUDIO
                , Manifest.permission.ACCESS_FINE_LOCATION
                , Manifest.permission.ACCESS_COARSE_LOCATION
                , Manifest.permission.READ_PHONE_STATE
                , Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        if (EasyPermissions.hasPermissions(this.getApplicationContext(), perms)) {
            Log.d("AppBaseActivity", "requiresPermissionRecordAudio() called");
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.perm_tips), 101, perms);
        }
    }

    /**
     * Left empty because follow-up work runs in the annotated request methods when their whole
     * permission set is granted.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    /**
     * The settings dialog appears only if some permission was permanently denied. Otherwise
     * nothing happens, so the caller can request again.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle("提醒")
                    .setRationale("此app需要这些权限才能正常使用, 请允许")
                    .build()
                    .show();
        }
    }
}
