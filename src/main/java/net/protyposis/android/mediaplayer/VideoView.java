package net.protyposis.android.mediaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.MediaController;

import java.io.IOException;

import app.media.BufferingListener;
import app.media.CompletionListener;
import app.media.ErrorListener;
import app.media.InfoListener;
import app.media.PreparedListener;
import app.media.SeekCompleteListener;
import app.media.VideoPlayer;
import app.media.VideoSizeListener;
import source.VideoSource;

/**
 * Shows a VideoSource on a surface, with the app.media listener types. A seek or start asked for
 * before the player is prepared is done once it is.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback, MediaController.MediaPlayerControl {
    /** The video's width and height, as the player reports them. */
    public int videoWidth;
    public int videoHeight;
    public VideoPlayer player;
    private boolean prepared;
    private boolean startWhenPrepared;
    private int seekWhenPrepared;
    private float playbackSpeed = 1.0F;
    private SurfaceHolder surfaceHolder;
    private PreparedListener preparedListener;
    private ErrorListener errorListener;
    private InfoListener infoListener;
    private CompletionListener seekListener;
    private SeekCompleteListener seekCompleteListener;
    private BufferingListener bufferingListener;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setVideoSource(VideoSource source) {
        if (player != null) {
            player.release();
        }
        prepared = false;
        player = new VideoPlayer();
        player.preparedListener = p -> {
            prepared = true;
            player.setPlaybackSpeed(playbackSpeed);
            if (seekWhenPrepared != 0) {
                player.seekTo(seekWhenPrepared);
            }
            if (preparedListener != null) {
                preparedListener.onPrepared(p);
            }
            if (startWhenPrepared) {
                start();
            }
        };
        player.errorListener = errorListener;
        player.infoListener = infoListener;
        player.seekCompleteListener = seekCompleteListener;
        player.bufferingListener = bufferingListener;
        player.videoSizeListener = new VideoSizeListener(this);
        try {
            player.setDataSource(source.context, source.uri);
            if (surfaceHolder != null) {
                player.setDisplay(surfaceHolder);
            }
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.e("VideoView", "cannot open " + source.uri, e);
            if (errorListener != null) {
                errorListener.onError(player, 1, 0);
            }
        }
    }

    public void setOnPreparedListener(PreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnErrorListener(ErrorListener listener) {
        errorListener = listener;
        if (player != null) {
            player.errorListener = listener;
        }
    }

    public void setOnInfoListener(InfoListener listener) {
        infoListener = listener;
        if (player != null) {
            player.infoListener = listener;
        }
    }

    /**
     * Told, through its onCompletion, each time a seek starts.
     */
    public void setOnSeekListener(CompletionListener listener) {
        seekListener = listener;
    }

    public void setOnSeekCompleteListener(SeekCompleteListener listener) {
        seekCompleteListener = listener;
        if (player != null) {
            player.seekCompleteListener = listener;
        }
    }

    public void setOnBufferingUpdateListener(BufferingListener listener) {
        bufferingListener = listener;
        if (player != null) {
            player.bufferingListener = listener;
        }
    }

    public float getPlaybackSpeed() {
        return playbackSpeed;
    }

    public void setPlaybackSpeed(float speed) {
        playbackSpeed = speed;
        if (prepared) {
            player.setPlaybackSpeed(speed);
        }
    }

    @Override
    public void start() {
        if (prepared) {
            player.start();
        }
        startWhenPrepared = !prepared;
    }

    @Override
    public void pause() {
        if (prepared) {
            player.pause();
        }
        startWhenPrepared = false;
    }

    @Override
    public int getDuration() {
        return prepared ? player.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : seekWhenPrepared;
    }

    @Override
    public void seekTo(int msec) {
        if (prepared) {
            if (seekListener != null) {
                seekListener.onCompletion(player);
            }
            player.seekTo(msec);
        } else {
            seekWhenPrepared = msec;
        }
    }

    @Override
    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return player != null ? player.player.getAudioSessionId() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        // Keeps the video's aspect ratio inside the space given.
        if (videoWidth > 0 && videoHeight > 0) {
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (player != null) {
            player.setDisplay(null);
        }
    }
}
