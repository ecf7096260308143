/*
 * Remote-control screen for a DLNA renderer. It loads the current item's thumbnail and drives the
 * seek bar and time views, and it sends play, pause, seek, stop and volume actions through the
 * PlaybackController held by the shared DmcGlobals.mediaRequest. onCreate takes the playlist and
 * controller from that shared request, and initView wires the buttons to ControlClickListener
 * codes and the seek bar to SeekListener. Seek, pause, play, volume and volume-query actions first
 * look up a renderer service and are executed only when isServiceMissing returns false. Previous
 * and next find the current media URI in the playlist and post a DeviceStartRunnable after a delay
 * on the activity's handler, which also carries position polling and is cleared in onDestroy.
 */
package com.solnero.app.ui.dlna;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.cast.ui2.DeviceSelectionDialog;

import com.fenvinia.settings.Setting;
import com.bluberry.screengo.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.CastResultCallbacks;
import com.bumptech.glide.DlnaScheduledTasks;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;

import app.dlna2.ControlClickListener;
import app.dlna2.ControlUiRunnable;
import app.dlna2.DeviceStartRunnable;
import app.dlna2.DmcGlobals;
import app.dlna2.MediaEntry;
import app.dlna2.MediaRequest;
import app.dlna2.PlayActionCallback;
import app.dlna2.SeekListener;

import app.dlna.GetVolumeCallback;
import app.dlna.PauseCallback;
import app.dlna.PlayCallback;
import app.dlna.PlaybackController;
import app.dlna.SeekCallback;
import app.dlna.SetVolumeCallback;

import java.util.ArrayList;

import volume.VolumeListener;

import m0.ThumbnailCenterCrop;

import org.fourthline.cling.model.ModelUtil;
import org.fourthline.cling.model.meta.Service;

import app.ui2.BaseActivity;

import common.ActionNames;

/**
 * 视频播放控制器
 * <p>
 * <p>
 * | 上一个 <> 播放 <> 下一个 |
 */
public class DmcViewActivity extends BaseActivity {
    private static final String TAG = "DmcViewActivity";

    /**
     * 预览图片
     */
    public ImageView thumbView;
    /**
     * 减小音量
     */
    public Button volDownButton;
    /**
     * 增大音量
     */
    public Button volUpButton;
    /**
     * 当前播放时间
     */
    public TextView currentTimeView;
    /**
     * 播放进度条
     */
    public SeekBar seekBar;
    /**
     * 视频总时间
     */
    public TextView totalTimeView;
    /**
     * 播放
     */
    public ImageView playButton;
    /**
     * 上一个
     */
    public ImageView prevButton;
    /**
     * 下一个
     */
    public ImageView nextButton;
    /**
     * 播放模式
     */
    public ImageView repeatButton;

    /**
     * Set in onCreate from the shared request's dmcController. The action methods dereference it
     * and its device without a null check, so it must be set before any control is used.
     */
    public PlaybackController deviceController;
    /**
     * 播放列表
     */
    public ArrayList<MediaEntry> playlist;
    public long trackDuration;
    /**
     * Volume level kept by this screen, in the range 0 to 100 and starting at 50. setVolume
     * changes it in steps of 10 and sends the new value.
     */
    public long volume = 50l;

    /**
     * Index into playModeIcons and the play_mode string array, kept in 0..3 by repeatMode. It
     * starts at 1 and is written to Setting only when the user cycles it.
     */
    public int playMode = 1;
    public final int[] playModeIcons = {R.mipmap.icon_dxbf, R.mipmap.icon_sxbf,
            R.mipmap.icon_dqxh, R.mipmap.icon_qbxh};
    /**
     * Same MediaRequest object as DmcGlobals.mediaRequest, captured when the activity is
     * constructed; onCreate and onOptionsItemSelected also read the global directly.
     */
    public final MediaRequest mediaRequest = DmcGlobals.mediaRequest;

    /**
     * Created when the activity is constructed, so it posts to the main thread's looper. It runs
     * position polling, delayed item starts and the UI task scheduled in onResume.
     */
    public final Handler handler = new Handler();
    /**
     * Shared callback for the stop action and the set-volume action, and the callback
     * isServiceMissing receives in setVolume.
     */
    public final VolumeListener actionCallback = new VolumeListener(17);
    /**
     * Created on the first cast menu tap and reused afterwards.
     */
    public DeviceSelectionDialog deviceDialog;


    /**
     * Single runnable instance that startPositionPolling posts, so removeCallbacks can find and
     * drop an earlier post of it.
     */
    public final DlnaScheduledTasks positionUpdater = new DlnaScheduledTasks(4, this);


    /**
     * 播放远程视频
     */
    public final void playVideo(Uri video) {
        Log.d(TAG, "playVideo() called with: uri = [" + video + "]");

        // The URI goes onto the shared request before prepareMediaInfo and before the thumbnail
        // load, which reads mediaRequest.mediaUri rather than the argument.
        mediaRequest.setMediaUri(video);
        mediaRequest.prepareMediaInfo();
        Transformation[] transformations = {new ThumbnailCenterCrop()};
        Glide.with(getApplicationContext())
                .as(Drawable.class)
                .load(mediaRequest.mediaUri)
                .apply(new RequestOptions().transform(new MultiTransformation(transformations)))
                .into(thumbView);

        // Playback on the renderer starts only after the thumbnail request is queued; the result
        // goes to a CastResultCallbacks bound to this activity and the URI.
        deviceController.play(new CastResultCallbacks(this, video, 4));


    }

    public final void seekTo(long seconds) {
        Log.d(TAG, "seekTo() called with: seconds = [" + seconds + "]");
        // Turns the second count into the time string the seek action takes as its target.
        String reltime = ModelUtil.toTimeString(seconds);
        PlayActionCallback callback = new PlayActionCallback(this, 0);
        // Seek uses the controller's serviceType service, as play and pause do; the volume methods
        // use renderingServiceType instead.
        Service service = deviceController.device.findService(deviceController.serviceType);
        if (deviceController.isServiceMissing(service, callback)) {
            return;
        }
        deviceController.execute(new SeekCallback(deviceController, service, reltime, callback));
    }

    public final void startPositionPolling() {
        Log.d(TAG, "startGetPlayPosition() called");
        // Removing before posting means repeated calls, one per resume, never leave more than one
        // copy of the updater waiting in the queue.
        handler.removeCallbacks(positionUpdater);
        handler.post(positionUpdater);
    }


    /**
     * Takes the first playlist entry whose URI string equals the current media URI and picks the
     * entry after it. For example, with playlist [a, b, c] and b playing, c starts 500 ms later
     * and the method returns true. With c playing, a URI not in the list or a null playlist, it
     * resets the progress display, shows the play icon and returns false.
     */
    public final boolean playNextItem() {
        Log.d(TAG, "doPlayNext() called");
        MediaEntry next = null;
        if (playlist != null) {
            for (int nextIdx = 0; nextIdx < playlist.size(); nextIdx++) {
                // toString is called on mediaRequest.mediaUri, so it must be set whenever the
                // playlist is non-empty. The index check stops the last entry from reading past
                // the end.
                if (playlist.get(nextIdx).uri.toString()
                        .equals(mediaRequest.mediaUri.toString())
                        && nextIdx < playlist.size() - 1) {
                    next = playlist.get(nextIdx + 1);
                    break;
                }
            }
        }
        if (next != null) {
            showToast("播放下一个");
            DeviceStartRunnable task = new DeviceStartRunnable(this, next, 0);
            // The start runs 500 ms later on the handler, so onDestroy drops it if the screen
            // closes first.
            handler.postDelayed(task, 500);
            return true;
        } else {
            showToast("已经是最后一个");
            seekBar.setProgress(0);
            currentTimeView.setText("00:00:00");
            playButton.setImageResource(R.mipmap.icon_kaishibig);
        }
        return false;
    }

    /**
     * Asks the renderer for its volume through the renderingServiceType service. The answer goes
     * to PlayActionCallback with code 1.
     */
    public final void queryVolume() {
        PlayActionCallback callback = new PlayActionCallback(this, 1);
        Service service = deviceController.device.findService(deviceController.renderingServiceType);
        if (deviceController.isServiceMissing(service, callback)) {
            return;
        }
        deviceController.execute(new GetVolumeCallback(deviceController, service, callback));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, which follows a few lines later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ActionNames.setupWindow(this);
        setContentView(R.layout.activity_dmc_play);

        Toolbar toolbar = findViewById(R.id.tb_scan_id);
        setSupportActionBar(toolbar);
        // Show the Up button in the action bar.

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        // Holds the same list object as the shared playlist, so changes to it show up in prev/next
        // navigation.
        playlist = DmcGlobals.mediaRequest.playlist;
        deviceController = mediaRequest.dmcController;

        initView();

    }

    private void initView() {
        thumbView = findViewById(R.id.thumb);
        // The tip view is looked up but not kept or changed here.
        TextView tip = findViewById(R.id.tip);
        volDownButton = findViewById(R.id.vol_down_btn);
        volUpButton = findViewById(R.id.vol_up_btn);

        currentTimeView = findViewById(R.id.time_current);
        seekBar = findViewById(R.id.seekbar);
        totalTimeView = findViewById(R.id.time_total);

        playButton = findViewById(R.id.play_btn);
        prevButton = findViewById(R.id.prev_btn);
        nextButton = findViewById(R.id.next_btn);
        repeatButton = findViewById(R.id.repeat_btn);


        volDownButton.setOnClickListener(new ControlClickListener(this, 0));
        volUpButton.setOnClickListener(new ControlClickListener(this, 0));

        repeatButton.setOnClickListener(new ControlClickListener(this, 1));

        prevButton.setOnClickListener(new ControlClickListener(this, 2));
        nextButton.setOnClickListener(new ControlClickListener(this, 3));
        playButton.setOnClickListener(new ControlClickListener(this, 4));

        // Same center-crop thumbnail load as playVideo, here for the URI already on the shared
        // request when the screen opens.
        Transformation[] transformations = {new ThumbnailCenterCrop()};
        Glide.with(getApplicationContext())
                .as(Drawable.class)
                .load(mediaRequest.mediaUri)
                .apply(new RequestOptions().transform(new MultiTransformation(transformations)))
                .into(thumbView);


        Log.d(TAG, "initView() playMode" + playMode);
        // playMode must be in 0..3 here or the array lookup throws.
        repeatButton.setImageResource(playModeIcons[playMode]);

        seekBar.setOnSeekBarChangeListener(new SeekListener(this));
    }

    public void playPause(View view) {
        Log.d(TAG, "playPause() getCurrentState = [" + deviceController.state + "]");
        int state = deviceController.state;

        // 状态: 1 播放中, 2 已暂停, 3 已停止
        if (state == 3) {

            // A stopped session is not restarted from this button; the user only gets a message.
            showToast("播放已停止");

        } else if (state == 1) {
            // While playing, the button pauses. The pause is executed only when isServiceMissing
            // returns false for the controller's serviceType service.
            PlayActionCallback callback = new PlayActionCallback(this, 2);
            Service service = deviceController.device.findService(deviceController.serviceType);
            boolean handled = true;
            if (deviceController.state == 2) {
                callback.onSuccess(null);
            } else {
                handled = deviceController.isServiceMissing(service, callback);
            }
            if (!handled) {
                deviceController.execute(new PauseCallback(deviceController, service, callback));
            }
        } else {
            // Any other state, including 2 (paused), sends play after the same service check.
            Log.d(TAG, "doPlay() called");
            PlayActionCallback callback = new PlayActionCallback(this, 3);
            Service service = deviceController.device.findService(deviceController.serviceType);
            boolean handled = true;
            if (deviceController.state == 1) {
                callback.onSuccess(null);
            } else {
                handled = deviceController.isServiceMissing(service, callback);
            }
            if (!handled) {
                deviceController.execute(new PlayCallback(deviceController, service, callback));
            }
        }
    }

    public void playNext(View view) {
        // Stop is sent before the next item is looked up, so it has been sent even when there is
        // no next item.
        deviceController.stop(actionCallback);
        playNextItem();
    }

    /**
     * Works like playNextItem but moves back: the first entry matching the current URI, if not at
     * index 0, gives the previous one, which starts 1000 ms later. With [a, b, c] and b playing, a
     * starts. Unlike playNextItem, it leaves the progress display unchanged when there is no
     * earlier item.
     */
    public void playPrev(View view) {
        deviceController.stop(actionCallback);
        MediaEntry prev = null;
        if (playlist != null) {
            for (int nextIdx = 0; nextIdx < playlist.size(); nextIdx++) {
                if (playlist.get(nextIdx).uri.toString()
                        .equals(mediaRequest.mediaUri.toString())
                        && nextIdx > 0) {
                    prev = playlist.get(nextIdx - 1);
                    break;
                }
            }
        }
        if (prev != null) {
            showToast("播放上一个");
            DeviceStartRunnable task = new DeviceStartRunnable(this, prev, 1);
            handler.postDelayed(task, 1000);
        } else {
            showToast("已经是第一个");
        }
    }

    public void repeatMode(View view) {
        String tips[] = getResources().getStringArray(R.array.play_mode);
        int mode = playMode;
        // Cycles 0, 1, 2, 3 and back to 0. From 3, 3 + 1 = 4 is past the last index, so mode wraps
        // to 0; from 1 it becomes 2.
        if ((mode + 1) > 3) {
            mode = 0;
        } else {
            mode = mode + 1;
            playMode = mode;
        }
        playMode = mode;
        // The new mode is saved through Setting. The play_mode string array needs an entry for
        // each index 0 to 3.
        Setting.getInstance().setPlayMode(playMode);
        repeatButton.setImageResource(playModeIcons[playMode]);
        showToast(tips[playMode]);

    }

    /**
     * 音量 +10/-10，范围 0~100
     *
     * @param view
     */
    public void setVolume(View view) {
        // Any view other than the up button lowers the volume. For example, 95 up gives 105,
        // capped to 100, and 5 down gives -5, floored to 0.
        if (view.getId() == R.id.vol_up_btn) {
            volume = (volume + 10l) > 100l ? 100l : (volume + 10l);
        } else {
            volume = (volume - 10l) < 0l ? 0l : (volume - 10l);
        }
        // The stored level changes before the service check, so if the rendering service is
        // missing, the local value and the device's volume can differ.
        Service service = deviceController.device.findService(deviceController.renderingServiceType);
        if (deviceController.isServiceMissing(service, actionCallback)) {
            return;
        }
        deviceController.execute(new SetVolumeCallback(deviceController, service, volume, actionCallback));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Polling restarts on every resume; onDestroy removes the updater and every other task
        // still waiting on the handler.
        startPositionPolling();
        // ControlUiRunnable with code 3 runs two seconds after each resume.
        handler.postDelayed(new ControlUiRunnable(this, 3), 2000);
    }


    @Override
    public final void onDestroy() {
        super.onDestroy();
        // No other method here removes the updater, so polling keeps running while the screen is
        // hidden until this point. A null token matches every pending post.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.videoview, menu);
        return true;
    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        // Acts only when the shared controller exists. The device dialog is created once with that
        // controller and reused, and the request's playCallback is replaced with a new
        // TargetCallbacks bound to this activity on each tap.
        if (id == R.id.action_cast) {
            MediaRequest request = DmcGlobals.mediaRequest;
            PlaybackController controller = request.dmcController;
            if (controller != null) {
                if (deviceDialog == null) {
                    deviceDialog = new DeviceSelectionDialog(this, controller);
                }
                deviceDialog.show();
                request.playCallback = new androidx.camera.camera2.internal.compat.workaround.TargetCallbacks(7, this);
            }
        }

        // The cast case does not return true and falls through to super.
        return super.onOptionsItemSelected(item);
    }
}
