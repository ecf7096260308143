package app.dlna2;

import com.solnero.app.ui.dlna.DmcViewActivity;

import org.fourthline.cling.support.model.PositionInfo;

/**
 * Applies one position reading to the activity's time texts and seek bar.
 */
public final class PositionUpdater implements Runnable {
    public final bridge.CallbackHolder holder;
    public final PositionInfo positionInfo;
    public final int percent;
    public final long duration;
    public final long elapsed;

    public PositionUpdater(bridge.CallbackHolder holder, PositionInfo positionInfo, int percent, long duration, long elapsed) {
        this.holder = holder;
        this.positionInfo = positionInfo;
        this.percent = percent;
        this.duration = duration;
        this.elapsed = elapsed;
    }

    @Override
    public void run() {
        PositionInfo positionInfo = this.positionInfo;
        int percent = this.percent;
        // holder.target and its c field must be an i_2 and the activity. Any exception here,
        // including a ClassCastException, is caught and printed.
        com.bumptech.glide.i_2 wrapper = (com.bumptech.glide.i_2) holder.target;
        DmcViewActivity activity;
        try {
            activity = (DmcViewActivity) wrapper.c;
            activity.currentTimeView.setText(positionInfo.getRelTime());
            activity.totalTimeView.setText(positionInfo.getTrackDuration());
            activity.seekBar.setProgress(percent);


            long positionStrModlDur = duration;
            // Polling stops and a follow-up is posted 1 s later when the bar is at 100, or when
            // playPosition and duration are positive and elapsed is at most 2.
            if (percent == 100
                    || (activity.playPosition > 0 && positionStrModlDur > 0 && elapsed <= 2)) {
                activity.handler.removeCallbacks(activity.positionUpdater);
                activity.handler.postDelayed(new androidx.camera.core.impl.d(13, holder), 1000);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
