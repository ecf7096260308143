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
    public final long elapsedSeconds;
    public final long remainingSeconds;

    public PositionUpdater(bridge.CallbackHolder holder, PositionInfo positionInfo, int percent, long elapsedSeconds, long remainingSeconds) {
        this.holder = holder;
        this.positionInfo = positionInfo;
        this.percent = percent;
        this.elapsedSeconds = elapsedSeconds;
        this.remainingSeconds = remainingSeconds;
    }

    @Override
    public void run() {
        // holder.target and its target field must be a DlnaScheduledTasks and the activity. Any
        // exception here, including a ClassCastException, is caught and printed.
        com.bumptech.glide.DlnaScheduledTasks wrapper = (com.bumptech.glide.DlnaScheduledTasks) holder.target;
        DmcViewActivity activity;
        try {
            activity = (DmcViewActivity) wrapper.target;
            activity.currentTimeView.setText(positionInfo.getRelTime());
            activity.totalTimeView.setText(positionInfo.getTrackDuration());
            activity.seekBar.setProgress(percent);


            // Polling stops and a follow-up is posted 1 s later when the bar is at 100, or when
            // trackDuration and elapsedSeconds are positive and at most 2 seconds remain.
            if (percent == 100
                    || (activity.trackDuration > 0 && elapsedSeconds > 0 && remainingSeconds <= 2)) {
                activity.handler.removeCallbacks(activity.positionUpdater);
                activity.handler.postDelayed(new androidx.camera.core.impl.ScheduledTasks(13, holder), 1000);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
