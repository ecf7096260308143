/*
 * Turns player events for VideoViewActivity into UI changes. The progress dialog is dismissed when
 * the player is prepared, fails, or completes a seek. The media controller is enabled on prepare
 * and disabled on error. Playback starts on videoView as soon as the player is prepared, and the
 * controller is shown once the first video frame is rendered.
 */
package app.dlna2;

import android.media.MediaPlayer;
import android.util.Log;
import android.widget.Toast;

import com.solnero.app.ui.dlna.VideoViewActivity;

import app.media.CompletionListener;
import app.media.ErrorListener;
import app.media.InfoListener;
import app.media.PreparedListener;
import app.media.SeekCompleteListener;
import app.media.VideoPlayer;

public final class VideoPlayerListener implements PreparedListener, ErrorListener, InfoListener, CompletionListener, SeekCompleteListener {
    public final VideoViewActivity activity;


    public VideoPlayerListener(VideoViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onError(VideoPlayer videoPlayer, int what, int extra) {
        // The long toast tells the user, in Chinese, that playing this file is not supported for
        // now.
        Toast.makeText(activity,
                "暂不支持播放本文件",
                Toast.LENGTH_LONG).show();

        // progressDialog may be null, so every dismissal in this listener is guarded.
        if (activity.progressDialog != null)
            activity.progressDialog.dismiss();
        activity.mediaController.setEnabled(false);

        return true;
    }

    @Override
    public void onPrepared(VideoPlayer videoPlayer) {
        if (activity.progressDialog != null)
            activity.progressDialog.dismiss();
        activity.mediaController.setEnabled(true);
        activity.videoView.start();
    }

    @Override
    public boolean onInfo(VideoPlayer videoPlayer, int what, int extra) {
        // Only the rendering-start info code shows the controller, and all other codes are
        // ignored.
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            activity.mediaController.show();
        }
        return false;
    }

    @Override
    public void onCompletion(VideoPlayer videoPlayer) {
        Log.d("VideoViewActivity", "onSeek");
        // On completion the activity's progress display is shown again.
        activity.showProgress();
    }

    @Override
    public void onSeekComplete(VideoPlayer videoPlayer) {
        Log.d("VideoViewActivity", "onSeekComplete");

        if (activity.progressDialog != null)
            activity.progressDialog.dismiss();
    }
}
