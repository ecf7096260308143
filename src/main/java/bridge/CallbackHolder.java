package bridge;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.solnero.app.ui.dlna.VideoViewActivity;

import org.fourthline.cling.model.action.ActionInvocation;

import source.VideoSource;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A holder that several owners use by kind: kind 0 is the shared instance whose executor runs
 * the permission bridge's bind threads; the (Context, View) form holds a dialog built around a
 * view; the other kinds carry the callback target of their caller: 7 the MediaRequest that gets the
 * DLNA controller, 8 the position poll (a DlnaScheduledTasks) of the DLNA control screen, 9 the VideoViewActivity
 * whose video source was loaded, 29 the MainService that the command channel reports to.
 */
public final class CallbackHolder {
    /**
     * Created at most once, by CastApp under the class lock.
     */
    public static CallbackHolder instance;

    public final int kind;
    public Object target;
    public Object dialog;
    public Executor executor;

    public CallbackHolder(int kind) {
        this.kind = kind;
        if (kind == 0) {
            this.executor = Executors.newSingleThreadExecutor();
        }
    }

    public CallbackHolder(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public CallbackHolder(Context context, View view) {
        this.kind = -1;
        Dialog dialog = new Dialog(context);
        dialog.setContentView(view);
        this.dialog = dialog;
    }

    /**
     * Kind 8: a position query that failed is only logged; the poll goes on.
     */
    public void onFailure(ActionInvocation actionInvocation, int code, String msg) {
        switch (kind) {
            case 8:
                Log.e("DmcViewActivity", "getPositionInfo failed: " + code + " " + msg);
                break;
        }
    }

    /**
     * Kind 9: plays the loaded source from the saved position, speed and play state.
     */
    public void onResult(VideoSource source) {
        switch (kind) {
            case 9: {
                VideoViewActivity activity = (VideoViewActivity) target;
                activity.videoSource = source;
                activity.videoView.setVideoSource(source);
                activity.videoView.seekTo(activity.savedPosition);
                activity.videoView.setPlaybackSpeed(activity.playbackSpeed);
                if (activity.wasPlaying) {
                    activity.videoView.start();
                }
                break;
            }
        }
    }
}
