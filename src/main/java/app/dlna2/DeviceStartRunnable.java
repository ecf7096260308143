package app.dlna2;

import com.solnero.app.ui.dlna.DmcViewActivity;



/**
 * Plays the renderer's URL on the activity; both modes do the same thing.
 */
public final class DeviceStartRunnable implements Runnable {

    public final DmcViewActivity activity;
    public final MediaEntry renderer;
    public final int mode;

    public DeviceStartRunnable(DmcViewActivity activity, MediaEntry renderer,int mode) {
        this.mode=mode;
        this.activity = activity;
        this.renderer = renderer;
    }

    @Override
    public void run() {
        switch (mode){
            case 0: {
                // The value read here is not used.
                int zeroValue = DmcViewActivity.ZERO_VALUE;
                activity.playVideo(renderer.uri);
                break;
            }
            default: {
                int zeroValue = DmcViewActivity.ZERO_VALUE;
                activity.playVideo(renderer.uri);
                break;
            }
        }

    }
}
