/*
 * Runs a play-start UI step on the activity reached through a PlayActionCallback. Mode 0 starts
 * position polling; any other mode shows a toast and changes the play button image.
 * PlayActionCallback posts mode 1 at once and mode 0 after two seconds.
 */
package app.dlna2;

import com.bluberry.screengo.R;
import com.solnero.app.ui.dlna.DmcViewActivity;

public final class PlayUiRunnable implements Runnable {

    public final PlayActionCallback callback;
    public final int mode;

    public PlayUiRunnable(PlayActionCallback playActionCallback,int mode) {
        this.mode=mode;
        this.callback = playActionCallback;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                DmcViewActivity activity = callback.activity;
                activity.startPositionPolling();
                break;
            }
            default: {
                DmcViewActivity activity = callback.activity;
                activity.showToast("开始播放");
                activity.playButton.setImageResource(R.mipmap.icon_zantbig);
            }
        }

    }
}
