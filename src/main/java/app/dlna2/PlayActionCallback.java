/*
 * Handles the outcome of a UPnP action that the activity's controller invoked, with mode fixed at
 * construction. On success, each mode except 1 schedules follow-up work on the activity's handler
 * through ScheduledTasks or PlayUiRunnable; mode 1 only logs. Failures in every mode are only
 * logged, so no UI state changes when an action fails.
 */
package app.dlna2;

import android.os.Handler;
import android.util.Log;

import upnp.ActionResultListener;

import com.solnero.app.ui.dlna.DmcViewActivity;

import org.fourthline.cling.model.action.ActionInvocation;

// Result callback for the controller's actions; mode selects which action it reports on.
public final class PlayActionCallback implements ActionResultListener {
    public final DmcViewActivity activity;
    public final int mode;

    public PlayActionCallback(DmcViewActivity activity,int mode) {
        this.mode=mode;
        this.activity = activity;
    }

    @Override
    public void onSuccess(ActionInvocation actionInvocation) {
        switch (mode){
            case  0:
               Log.d("DmcViewActivity", "onSuccess() called with: invocation = [" + actionInvocation + "]");
                // Mode 0 logs the invocation, then posts its follow-up task to run after 1000 ms.
                activity.handler.postDelayed(new androidx.camera.core.impl.ScheduledTasks(10, this), 1000);
                break;
            case 1:
                Log.d("DmcViewActivity", "onSuccess() called with: invocation = [" + actionInvocation + "]");
                break;
            case 2:
                // Mode 2 posts its follow-up at once instead of after a delay, and logs nothing.
                activity.handler.post(new androidx.camera.core.impl.ScheduledTasks(11, this));
                break;
            default: Log.d("DmcViewActivity", "onSuccess() doPlay = [" + actionInvocation + "]");
                Handler handler = activity.handler;
                // The default mode handles the play result. Although mode 0 is posted first, it
                // runs after 2000 ms, so mode 1 runs first. The order is therefore toast and
                // button change, then position polling two seconds later.
                handler.postDelayed(new PlayUiRunnable(this,0), 2000);
                handler.post(new PlayUiRunnable(this, 1));

        }

    }

    @Override
    public void onFailure(ActionInvocation actionInvocation, int errorCode, String errorMsg) {
        switch (mode){
            // Mode 0 logs only a fixed message. The other modes log the invocation, error code and
            // error message.
            case  0: Log.e("DmcViewActivity", "onFailure: seek");
                break;
            case 1:Log.e("DmcViewActivity", "onFailure() called with: invocation = [" + actionInvocation + "], errorCode = [" + errorCode + "], errorMsg = [" + errorMsg + "]");
                break;
            case 2:Log.e("DmcViewActivity", "onFailure() called with: invocation = [" + actionInvocation + "], errorCode = [" + errorCode + "], errorMsg = [" + errorMsg + "]");
                break;
            default:Log.e("DmcViewActivity", "onFailure() called with: invocation = [" + actionInvocation + "], errorCode = [" + errorCode + "], errorMsg = [" + errorMsg + "]");
        }


    }
}
