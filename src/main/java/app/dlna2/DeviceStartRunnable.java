/*
 * When run, hands a fixed MediaEntry's Uri to DmcViewActivity.playVideo, so playback of that entry
 * can be started from whatever handler or thread runs it. The activity and entry are set at
 * construction.
 */
package app.dlna2;

import com.solnero.app.ui.dlna.DmcViewActivity;



/**
 * Plays the entry's Uri on the activity; both modes do the same thing.
 */
public final class DeviceStartRunnable implements Runnable {

    public final DmcViewActivity activity;
    public final MediaEntry entry;
    public final int mode;

    /**
     * entry must be non-null, because run reads entry.uri without a check.
     */
    public DeviceStartRunnable(DmcViewActivity activity, MediaEntry entry,int mode) {
        this.mode=mode;
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public void run() {
        switch (mode){
            case 0: {
                activity.playVideo(entry.uri);
                break;
            }
            default: {
                activity.playVideo(entry.uri);
                break;
            }
        }

    }
}
