/*
 * Connects the activity's seek bar to playback. Dragging previews the target time, touching the
 * bar stops position polling by removing positionUpdater, and releasing it seeks to that percent
 * of trackDuration.
 */
package app.dlna2;

import android.util.Log;
import android.widget.SeekBar;

import com.bluberry.screengo.R;
import com.solnero.app.ui.dlna.DmcViewActivity;

import org.fourthline.cling.model.ModelUtil;

public final class SeekListener implements SeekBar.OnSeekBarChangeListener {
    public final DmcViewActivity activity;

    public SeekListener(DmcViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Progress is read as a percent of trackDuration. For example, a trackDuration of 600 at
            // progress 25 shows 150.
            long playPosition = (activity.trackDuration * seekBar.getProgress()) / 100;
            String time = ModelUtil.toTimeString(playPosition);
            activity.currentTimeView.setText(time);
        }

        // This check runs for changes made in code as well as by the user, so polling that moves
        // the bar to its max also resets the play button image.
        if (progress == seekBar.getMax()) {
            activity.playButton.setImageResource(R.mipmap.icon_kaishibig);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Log.d("DmcViewActivity", "onStartTrackingTouch");
        // Removing the updater stops polled positions from moving the thumb while the user is
        // dragging it.
        activity.handler.removeCallbacks(activity.positionUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Log.d("DmcViewActivity", "onStopTrackingTouch");
        // Uses the same formula as the preview, so a trackDuration of 600 at progress 25 seeks to
        // 150. Because progress is treated as a percent, the bar's max must be 100 for the end of
        // the bar to map to the end of the track.
        long newTime = (activity.trackDuration * seekBar.getProgress()) / 100;
        activity.seekTo(newTime);
    }
}
