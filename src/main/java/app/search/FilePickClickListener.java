/*
 * Opens a picker for a FileFragment: type 0 picks videos, type 1 images, and any other type
 * documents. Each picker is started for a result under its own request code, 512, 256 or 1024, so
 * the fragment can tell the returned results apart.
 */
package app.search;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.solnero.app.ui.fragment.FileFragment;
import com.vincent.filepicker.activity.ImagePickActivity;
import com.vincent.filepicker.activity.NormalFilePickActivity;
import com.vincent.filepicker.activity.VideoPickActivity;

public final class FilePickClickListener implements View.OnClickListener {

    public final int type;
    public final FileFragment fragment;

    public FilePickClickListener(FileFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        switch (this.type) {
            case 0:

                fragment.startActivityForResult(new Intent(fragment.getActivity(), VideoPickActivity.class), 512);
                break;
            case 1:
                fragment.startActivityForResult(new Intent(fragment.getActivity(), ImagePickActivity.class), 256);
                break;
            default:
                // From Android 11, API level R, the document picker needs all-files access.
                // Without it the user is sent to the system screen that grants this access and a
                // toast is shown, and no picker opens on this click.
                int sdk = Build.VERSION.SDK_INT;
                if (sdk < Build.VERSION_CODES.R || Environment.isExternalStorageManager()) {
                    Intent intent = new Intent(this.fragment.getActivity(), NormalFilePickActivity.class);
                    // The Suffix extra limits the picker to spreadsheet, word-processing,
                    // presentation and PDF extensions.
                    intent.putExtra("Suffix", new String[]{"xlsx", "xls", "doc", "docx", "ppt", "pptx", "pdf"});
                    this.fragment.startActivityForResult(intent, 1024);
                } else {
                    Intent intent2 = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    intent2.setData(Uri.fromParts("package", "com.bluberry.screengo", null));
                    fragment.startActivity(intent2);
                    Toast.makeText(fragment.getContext(), "需要允许权限才能访问文件", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
