package common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.permission.PermissionChecker;

import com.bluberry.screengo.R;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Static helpers shared by the screens: window setup, the numbered user messages, the permission
 * calls (handed on to EasyPermissions) and the bridge's action names.
 */
public class ActionNames {

    /**
     * Light status bar in the app's background colour, before the content view is set.
     */
    public static void setupWindow(Activity activity) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.app_bg));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * setupWindow, and the action bar's Up button, which TutorialActivity and the settings
     * screens answer through onOptionsItemSelected.
     */
    public static void setupActivity(AppCompatActivity activity) {
        setupWindow(activity);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * The numbered messages of the cast flow: 2 cast stopped, 3 connection failed, 4 connected,
     * 5 refused, 8 busy, 9 capture refused, 11 unknown cast code.
     */
    public static void showMessage(int kind, Context context) {
        int text;
        switch (kind) {
            case 2:
                text = R.string.msg_cast_stopped;
                break;
            case 3:
                text = R.string.msg_conn_failed;
                break;
            case 4:
                text = R.string.msg_sink_connected;
                break;
            case 5:
                text = R.string.msg_sink_refused;
                break;
            case 8:
                text = R.string.msg_sink_busy;
                break;
            case 9:
                text = R.string.msg_capture_refused;
                break;
            default:
                text = R.string.msg_code_unknown;
                break;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void hideSoftInput(Activity activity) {
        View focus = activity == null ? null : activity.getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static boolean checkPermission(Context context, String permission) {
        return EasyPermissions.hasPermissions(context, permission);
    }

    public static boolean hasPermissions(Context context, String... perms) {
        return EasyPermissions.hasPermissions(context, perms);
    }

    public static void requestPermissions(Activity host, String rationale, int requestCode, String... perms) {
        EasyPermissions.requestPermissions(host, rationale, requestCode, perms);
    }

    public static void requestPermissions(Fragment host, String rationale, int requestCode, String... perms) {
        EasyPermissions.requestPermissions(host, rationale, requestCode, perms);
    }

    public static void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults, Object receiver) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, receiver);
    }

    public static PermissionChecker permissionChecker(Context context) {
        return new PermissionChecker(context);
    }

    /**
     * The bridge service's action for a null suffix; with a suffix, the action that tells that
     * bind thread to unbind.
     */
    public static String actionFor(Context context, String suffix) {
        String action = context.getPackageName() + ".andpermission.bridge";
        return suffix == null ? action : action + "." + suffix;
    }

    /**
     * The _data column of the first row that the query finds, or null.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        }
        return null;
    }
}
