/*
 * Routes UPnP action results by a kind code fixed at construction. Only kind 17 acts: it logs
 * successes at debug level and failures with their error code and message under the
 * DmcViewActivity tag. Every other kind ignores both callbacks.
 */
package volume;

import android.util.Log;

import org.fourthline.cling.model.action.ActionInvocation;

import upnp.ActionResultListener;

/**
 * Result callbacks by kind: 17 logs the volume and stop commands of the control screen.
 */
public final class VolumeListener implements ActionResultListener {
    public final int kind;

    public VolumeListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onSuccess(ActionInvocation actionInvocation) {
        switch (kind) {
            case 17:
                Log.d("DmcViewActivity", "onSuccess() called with: invocation = [" + actionInvocation + "]");
                break;
        }
    }

    @Override
    public void onFailure(ActionInvocation actionInvocation, int code, String msg) {
        switch (kind) {
            case 17:
                Log.e("DmcViewActivity", "onFailure() errorCode = [" + code + "], errorMsg = [" + msg + "]");
                break;
        }
    }
}
