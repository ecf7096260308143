/*
 * A Runnable that performs one DmcViewActivity step chosen by mode. Modes 0 and 1 seek to the
 * start, 2 plays the first playlist item, 3 queries the volume, and any other value resets the
 * playback UI and stops the device.
 */
package app.dlna2;

import com.bluberry.screengo.R;
import com.solnero.app.ui.dlna.DmcViewActivity;



public final class ControlUiRunnable implements Runnable {

    public final DmcViewActivity activity;
    public final int mode;

    public ControlUiRunnable(DmcViewActivity activity,int mode) {
        this.mode=mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (mode){
            // Modes 0 and 1 take the same action: both seek to position 0.
            case 0: {
                activity.seekTo(0L);
                break;
            }
            case 1: {
                activity.seekTo(0L);
                break;
            }
            case 2:
                // The playlist must be non-empty here, because get(0) throws on an empty list.
                activity.playVideo(activity.playlist.get(0).uri);
                break;

            case  3: {
                activity.queryVolume();
                break;
            }
            default: {
                // The reset puts the seek bar at 0, sets the time text to zero and swaps the play
                // button image. It then stops the device through deviceController, passing the
                // activity's actionCallback to receive the result.
                activity.seekBar.setProgress(0);
                activity.currentTimeView.setText("00:00:00");
                activity.playButton.setImageResource(R.mipmap.icon_kaishibig);
                activity.deviceController.stop(activity.actionCallback);
                break;
            }
        }

    }
}
