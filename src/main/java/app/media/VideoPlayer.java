/*
 * Wraps one MediaPlayer, registering itself as each of its listeners and forwarding each event to
 * the matching app listener when one is set. The playing flag is kept here: start sets it, while
 * pause, release, completion and error clear it, so isPlaying follows these calls rather than
 * asking the MediaPlayer. Callers follow MediaPlayer's order: setDataSource, prepareAsync, then
 * start once onPrepared arrives.
 */
package app.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The player behind VideoView: Android's MediaPlayer, reporting to the app.media listeners.
 */
public final class VideoPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnVideoSizeChangedListener {
    public final MediaPlayer player = new MediaPlayer();
    public PreparedListener preparedListener;
    public CompletionListener completionListener;
    public ErrorListener errorListener;
    public InfoListener infoListener;
    public SeekCompleteListener seekCompleteListener;
    public BufferingListener bufferingListener;
    public VideoSizeListener videoSizeListener;
    /**
     * Set and cleared only by this class's own calls and callbacks.
     */
    private boolean playing;

    /**
     * Registered at construction, so events flow from the first call on.
     */
    public VideoPlayer() {
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        player.setOnSeekCompleteListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnVideoSizeChangedListener(this);
    }

    public void setDataSource(Context context, Uri uri) throws IOException {
        player.setDataSource(context, uri);
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    public void start() {
        player.start();
        playing = true;
    }

    public void pause() {
        player.pause();
        playing = false;
    }

    public void seekTo(int msec) {
        player.seekTo(msec);
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public int getDuration() {
        return player.getDuration();
    }

    public void setPlaybackSpeed(float speed) {
        player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /**
     * The MediaPlayer cannot be used after release, and the field is final, so this whole object
     * is done.
     */
    public void release() {
        player.release();
        playing = false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (preparedListener != null) {
            preparedListener.onPrepared(this);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (completionListener != null) {
            completionListener.onCompletion(this);
        }
        // Cleared after the listener runs, so isPlaying is still true inside onCompletion.
        setPlaying(false);
    }

    /**
     * Completion follows an error that no listener handled.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The error listener decides: if it returns true, completion is not reported.
        boolean handled = errorListener != null && errorListener.onError(this, what, extra);
        if (completionListener != null && !handled) {
            completionListener.onCompletion(this);
        }
        setPlaying(false);
        // Returning true stops MediaPlayer from calling onCompletion itself, so completion after
        // an error comes only from the line above, never twice.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (infoListener != null) {
            infoListener.onInfo(this, what, extra);
        }
        // Always false, whatever the listener did, so the info is never reported as handled.
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (seekCompleteListener != null) {
            seekCompleteListener.onSeekComplete(this);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (bufferingListener != null) {
            bufferingListener.onBufferingUpdate(this, percent);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (videoSizeListener != null) {
            // The new size is stored on the listener's view and a layout is requested, so the view
            // measures itself again for the new aspect; with no listener set the size is dropped.
            videoSizeListener.videoView.videoWidth = width;
            videoSizeListener.videoView.videoHeight = height;
            videoSizeListener.videoView.requestLayout();
        }
    }
}
