package pool;

import android.util.Log;

import org.fourthline.cling.model.action.ActionInvocation;

import upnp.ActionResultListener;

/**
 * Result callbacks by kind: 16 logs how the cast of the chosen media went.
 */
public final class IndexedCallback implements ActionResultListener {
    public final int kind;

    public IndexedCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onSuccess(ActionInvocation actionInvocation) {
        switch (kind) {
            case 16:
                Log.d("Dmc", "startPlay() onSuccess " + actionInvocation);
                break;
        }
    }

    @Override
    public void onFailure(ActionInvocation actionInvocation, int code, String msg) {
        switch (kind) {
            case 16:
                Log.e("Dmc", "startPlay() onFailure " + code + " " + msg);
                break;
        }
    }
}
