/*
 * A single click listener type serves several DmcViewActivity controls, and each calls the
 * activity with the clicked view. mode picks the call: 0 setVolume, 1 repeatMode, 2 playPrev, 3
 * playNext, and any other value playPause.
 */
package app.dlna2;

import android.view.View;

import com.solnero.app.ui.dlna.DmcViewActivity;

public final class ControlClickListener implements View.OnClickListener {
    public final DmcViewActivity activity;
    public final int mode;

    public ControlClickListener(DmcViewActivity activity,int mode) {
        this.mode=mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (mode){
            case 0:
                activity.setVolume(view);
                break;
            case 1:activity.repeatMode(view);
                break;
            case 2: activity.playPrev(view);
                break;
            case 3:activity.playNext(view);
                break;
            default:activity.playPause(view);
        }

    }
}
