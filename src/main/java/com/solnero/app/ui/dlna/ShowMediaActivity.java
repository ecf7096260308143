/*
 * Lets the user pick a local video or image from a four-column grid. onCreate reads the "media"
 * extra: only "video" selects videos, and anything else, including a missing extra, selects
 * images. With read storage permission, requiresPermissionStorage starts a MediaScanTask, resets
 * the shared DLNA request and shows a progress dialog. Without it, the method requests the
 * permission with code 110, and the matching @AfterPermissionGranted(110) makes EasyPermissions
 * call it again once the permission is granted.
 */
package com.solnero.app.ui.dlna;

import android.Manifest;
import android.app.Dialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import app.cast.ui.MediaAdapter;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.camera.camera2.interop.OwnerArgCallbacks;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bluberry.screengo.R;

import app.dlna2.DmcGlobals;
import app.dlna2.MediaActivityHolder;
import app.dlna2.MediaScanTask;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;

import app.ui2.BaseActivity;

import common.ActionNames;

public class ShowMediaActivity extends BaseActivity {
    public static final int DEFAULT_ZERO = 0;
    public String mediaType;

    public RecyclerView recyclerView;

    /**
     * Receives the scanned media. An empty list only dismisses the dialog and leaves the grid
     * without an adapter.
     */
    public final void setMediaList(final List media) {
        Dialog dialog = this.progressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        if (media.size() == DEFAULT_ZERO) {
            return;
        }
        MediaAdapter adapter = new MediaAdapter(this
                .getApplicationContext(), media);
        // The adapter's owner callbacks hold this activity and the same media list the adapter
        // shows.
        adapter.owner = new OwnerArgCallbacks(this, media, 2);
        //2.设置布局管理器
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        //3.设置适配器
        recyclerView.setAdapter(adapter);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionNames.setupWindow(this);
        setContentView(R.layout.show_media_layout);
        Toolbar toolbar = findViewById(R.id.tb_scan_id);
        setSupportActionBar(toolbar);
        // Show the Up button in the action bar.

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        recyclerView = findViewById(R.id.recyclerview);
        TextView tv = findViewById(R.id.title);
        mediaType = getIntent().getStringExtra("media");
        if ("video".equals(mediaType)) {
            tv.setText("选择视频");
        } else {
            tv.setText("选择图片");
        }
        requiresPermissionStorage();


    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @AfterPermissionGranted(110)
    public void requiresPermissionStorage() {
        String[] RW_EXTERN_STORAGE =
                {Manifest.permission.READ_EXTERNAL_STORAGE};
        if (ActionNames.hasPermissions(getApplicationContext(), RW_EXTERN_STORAGE)) {
            if ("video".equals(mediaType)) {
                // Video scans use the two-argument constructor; image scans use the overload with
                // an extra byte argument.
                new MediaScanTask(getApplicationContext(), new MediaActivityHolder(this)).execute();
            } else {
                new MediaScanTask(getApplicationContext(), new MediaActivityHolder(this),
                        (byte) 0).execute();
            }

            // The shared device state is reset before the progress dialog shows. setMediaList
            // dismisses that dialog.
            DmcGlobals.mediaRequest.context = getApplicationContext();
            DmcGlobals.mediaRequest.resetDevice();

            showProgress();
        } else {

            ActionNames.requestPermissions(this,
                    getString(R.string.perm_tips),
                    110, RW_EXTERN_STORAGE);
        }
    }
}
