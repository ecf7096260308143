package app.media;

import net.protyposis.android.mediaplayer.VideoView;

/**
 * Where the player reports a new video size: the view that lays itself out by it.
 */
public final class VideoSizeListener {
    public final VideoView videoView;

    public VideoSizeListener(VideoView videoView) {
        this.videoView = videoView;
    }
}
