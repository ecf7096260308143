/*
 * Plays a local video in a VideoView, with a VideoMediaController that each finger lift shows or
 * hides. onCreate reads the video URI from the intent, disables the controller and shows a
 * progress dialog. onResume, while nothing is playing, attaches VideoPlayerListener instances and
 * either starts a SourceLoaderTask or hands a cached VideoSource to a CallbackHolder. Position,
 * speed and playing state are saved and restored across recreation, and the cast menu item puts
 * this video's URI on the shared DmcGlobals.mediaRequest before opening the device dialog.
 */
package com.solnero.app.ui.dlna;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.camera.camera2.interop.OwnerArgCallbacks;

import bridge.CallbackHolder;

import app.cast.ui2.DeviceSelectionDialog;

import com.bluberry.screengo.R;

import app.dlna2.DmcGlobals;
import app.dlna2.RefreshBufferListener;
import app.dlna2.VideoMediaController;
import app.dlna2.VideoPlayerListener;

import net.protyposis.android.mediaplayer.VideoView;

import source.VideoSource;

import task.SourceLoaderTask;

import app.ui2.BaseActivity;

import common.ActionNames;

/**视频播放*/
public class VideoViewActivity extends BaseActivity {
    public static final int INIT_ZERO = 0;
    public Uri videoUri;
    public VideoMediaController mediaController;
    public VideoView videoView;
    public RelativeLayout topBar;
    /**
     * Together with playbackSpeed and wasPlaying, this field carries playback state across
     * recreation; onCreate resets them to 0, 1.0 and false.
     */
    public int savedPosition;
    public float playbackSpeed;
    public boolean wasPlaying;

    public DeviceSelectionDialog deviceDialog;
    /**
     * When set, onResume hands it to the callback holder instead of loading the source again.
     */
    public VideoSource videoSource;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉了窗口的标题栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ActionNames.setupWindow(this);
        setContentView(R.layout.activity_videoview);

        Toolbar toolbar = findViewById(R.id.tb_scan_id);
        setSupportActionBar(toolbar);
        // Show the Up button in the action bar.

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        videoView = (VideoView) findViewById(R.id.vv);
        topBar =  findViewById(R.id.top_bar);
        this.mediaController = new VideoMediaController(this, this);
        this.mediaController.setAnchorView(this.findViewById(R.id.container));
        this.mediaController.setMediaPlayer(videoView);
        this.mediaController.setEnabled(false);
        this.showProgress();
        // The intent data is the video URI; onRestoreInstanceState may later replace it with the
        // saved one.
        this.videoUri = this.getIntent().getData();
        this.savedPosition = INIT_ZERO;
        this.playbackSpeed = 1.0F;
        this.wasPlaying = false;
        Log.d("VideoViewActivity", "onClick() mCurrentNumber = [" + INIT_ZERO + "]");
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Listeners are attached only when the view is not playing, so resuming during playback
        // leaves the current setup as it is.
        if (!videoView.isPlaying()) {
            this.videoView.setOnPreparedListener(new VideoPlayerListener(this));
            this.videoView.setOnErrorListener(new VideoPlayerListener(this));
            this.videoView.setOnInfoListener(new VideoPlayerListener(this));
            this.videoView.setOnSeekListener(new VideoPlayerListener(this));
            this.videoView.setOnSeekCompleteListener(new VideoPlayerListener(this));
            this.videoView.setOnBufferingUpdateListener(new RefreshBufferListener());

            // CallbackHolder with code 9 receives the VideoSource, whether from the loader or from
            // the cached field.
            CallbackHolder builder = new CallbackHolder(9, this);

           // A cached videoSource is handed straight to the builder and the source is not loaded
           // again.
           if(videoSource == null){
               SourceLoaderTask loaderTask = new SourceLoaderTask();
               loaderTask.activity = this;
               loaderTask.callback = builder;
               try {
                   // The screen does not wait: the callback gets the source on the main thread once
                   // it is loaded.
                   loaderTask.execute(new Uri[]{this.videoUri});
               } catch (Exception e) {
                   // A failure to start the task is only logged.
                   Log.e("Utils", e.getMessage(), e);
               }
            }else{
               builder.onResult(videoSource);
            }
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate and before onResume, so when no source is cached, onResume loads the
        // restored URI rather than the intent's.
        this.videoUri = (Uri)savedInstanceState.getParcelable("uri");
        this.savedPosition = savedInstanceState.getInt("position");
        this.playbackSpeed = savedInstanceState.getFloat("playbackSpeed");
        this.wasPlaying = savedInstanceState.getBoolean("playing");
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved without a view; otherwise the fields are refreshed from the live view
        // before being written.
        if (this.videoView != null) {
            this.savedPosition = this.videoView.getCurrentPosition();
            this.playbackSpeed = this.videoView.getPlaybackSpeed();
            this.wasPlaying = this.videoView.isPlaying();
            outState.putParcelable("uri", this.videoUri);
            outState.putInt("position", this.savedPosition);
            outState.putFloat("playbackSpeed", this.videoView.getPlaybackSpeed());
            outState.putBoolean("playing", this.wasPlaying);
        }

    }

    @Override
    public final void onStop() {
        // The controller is hidden before the activity stops.
        this.mediaController.hide();
        super.onStop();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("VideoViewActivity", "onKeyDown() called with: keyCode = [" + keyCode + "], event = [" + event + "]");
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Each finger lift toggles the controller, and the event is still passed on.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (this.mediaController.isShowing()) {
                this.mediaController.hide();
            } else {
                this.mediaController.show();
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

         if (id == R.id.action_cast) {
            if (DmcGlobals.mediaRequest.dmcController != null) {
                // The URI is set on the shared request before the dialog opens, and the dialog is
                // created once with the shared controller and reused.
                DmcGlobals.mediaRequest.setMediaUri(this.videoUri);
                if (this.deviceDialog == null) {
                    deviceDialog = new DeviceSelectionDialog(this,
                            DmcGlobals.mediaRequest.dmcController);
                }
                deviceDialog.show();
                // playCallback is replaced on each tap with callbacks holding this activity and
                // the tapped menu item.
                DmcGlobals.mediaRequest.playCallback  = new OwnerArgCallbacks(this, item, 4);
            }
        }

        // The cast case also falls through to super rather than returning true.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.videoview, menu);
        return true;
    }
}
