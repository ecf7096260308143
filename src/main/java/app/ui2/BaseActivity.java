/*
 * Serves as the base for the app's screens. It pins the font scale to the default, ignores
 * orientation requests, and offers a reusable progress dialog and a short toast.
 * Runtime-permission results go through the ActionNames helper and the EasyPermissions callbacks,
 * and a permanently denied permission leads to one dialog pointing to app settings. Record-audio
 * access is requested under code 101, and the method that asks for it is annotated so
 * EasyPermissions can run it again once that code is granted.
 */
package app.ui2;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks;
import pub.devrel.easypermissions.helper.PermissionHelper;
import common.ActionNames;

import com.bluberry.screengo.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements PermissionCallbacks {
    /**
     * Stays null until the first showProgress call creates it; later calls reuse the same
     * instance.
     */
    public ProgressDialog progressDialog;

    // Requested orientation changes are ignored
    @Override
    public final void setRequestedOrientation(int requestedOrientation) {
    }

    /**
     * Shows the settings dialog for the first listed permission that is permanently denied, then
     * stops, so each call shows at most one dialog.
     */
    @Override
    public final void onPermissionsDenied(int requestCode, @NonNull List perms) {
        // Permissions that are merely denied, not permanently, are skipped and produce no dialog.
        PermissionHelper permissionHelper = PermissionHelper.newInstance(this);
        for (Object item : perms) {
            String perm = (String) item;
            if (!permissionHelper.permissionPermanentlyDenied(perm)) {
                continue;
            }
            // The fixed rationale and title are non-empty, so their string-resource fallbacks are
            // not used; the null button labels fall back to the platform OK and Cancel.
            String rationale = "此app需要这些权限才能正常使用, 请允许";
            rationale = TextUtils.isEmpty(rationale) ? this.getString(R.string.rationale_ask_again) : rationale;
            String title = "提醒";
            title = TextUtils.isEmpty(title) ? this.getString(R.string.title_settings_dialog) : title;
            String positiveButton = null;
            positiveButton = TextUtils.isEmpty(positiveButton) ? this.getString(android.R.string.ok) : positiveButton;
            String negativeButton = null;
            negativeButton = TextUtils.isEmpty(negativeButton) ? this.getString(android.R.string.cancel) : negativeButton;
            new AppSettingsDialog.Builder(this).setRationale(rationale).setTitle(title).setPositiveButton(positiveButton)
                    .setNegativeButton(negativeButton).setRequestCode(AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE).build().show();
            break;
        }
    }

    @Override
    public final void onPermissionsGranted(int requestCode, @NonNull List perm) {

    }

    // Keeps the default font scale regardless of the system setting
    @NonNull
    @Override
    public final Resources getResources() {

        // updateConfiguration changes this Resources object in place, so lookups after this call
        // see font scale 1.0; setToDefaults also resets the other configuration fields, not only
        // fontScale.
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        if (configuration.fontScale != 1.0F) {
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();
            resources.updateConfiguration(newConfig, resources.getDisplayMetrics());
        }
        return resources;
    }

    public final void showProgress() {

        // The window is made transparent and its content replaced by a bare ProgressBar, so only
        // the spinner shows.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, null, null);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(new ProgressBar(this));
        }
        progressDialog.show();
    }
    public final void showToast(@NonNull String msg) {
        Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
    }


    @Override
    public final void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Calling getResources resets the font scale before the superclass handles the change.
        if (newConfig.fontScale != 1.0F) {
            this.getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After the superclass has handled the result, it is passed on to ActionNames together
        // with this activity.
        ActionNames.handlePermissionResult(requestCode, permissions, grantResults, this);
    }

    @AfterPermissionGranted(101)
    public void requiresPermissionRecordAudio() {
        String[] PERMISSIONS_RECORD_AUDIO = {Manifest.permission.RECORD_AUDIO};
        // If the permission is already held, the call is only logged; otherwise it is requested
        // with the perm_tips rationale under code 101, the same code as the annotation.
        if (ActionNames.hasPermissions(this.getApplicationContext(), PERMISSIONS_RECORD_AUDIO)) {
            Log.d("AppBaseActivity", "requiresPermissionRecordAudio() called");
        } else {
            String rationale = this.getString(R.string.perm_tips);
            ActionNames.requestPermissions(this, rationale, 101, PERMISSIONS_RECORD_AUDIO);
        }
    }
}
