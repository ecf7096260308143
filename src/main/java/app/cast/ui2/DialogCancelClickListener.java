/*
 * Click handler for cast dialogs whose behaviour depends on mode. Modes 0 and 1 only cancel the
 * dialog held in the CallbackHolder, if one is set. Every other mode, including 2 from the
 * CastFragment constructor, does more. It also stops casting through the DisplayService singleton
 * when one exists and clears the current sink in SinkMgr.
 */
package app.cast.ui2;

import android.app.Dialog;
import android.util.Log;
import android.view.View;

import com.fenvinia.model.SinkMgr;
import com.fenvinia.service.DisplayService;
import com.solnero.app.ui.fragment.CastFragment;

import bridge.CallbackHolder;

public final class DialogCancelClickListener implements View.OnClickListener {
    public final int mode;
    public final CallbackHolder dialogHolder;

    public DialogCancelClickListener(CallbackHolder dialogBuilder, int mode) {
        this.mode = mode;
        this.dialogHolder = dialogBuilder;
    }

    /**
     * The fragment argument is not stored; only the holder and mode 2 are kept.
     */
    public DialogCancelClickListener(CastFragment castFragment, CallbackHolder dialogBuilder) {
        this.mode = 2;
        this.dialogHolder = dialogBuilder;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            default: {
                // The holder's dialog is read at click time, so it may be assigned after this
                // listener is created.
                Dialog dialog = (Dialog) dialogHolder.dialog;
                if (dialog != null) {
                    dialog.cancel();
                }
                DisplayService displayService = DisplayService.Companion.getINSTANCE();
                if (displayService != null) {
                    displayService.stopCasting();
                }
                Log.d("CastFragment", "stopRemoteCast() called");
                // Runs even when no DisplayService instance exists, so the current sink is cleared
                // either way.
                SinkMgr.get().setCurrent(null);
            }
                break;
            case 1: {
                Dialog dialog2 = (Dialog) dialogHolder.dialog;
                if (dialog2 != null) {
                    dialog2.cancel();
                    return;
                }
            }
                break;
            case 0: {
                Dialog dialog = (Dialog) dialogHolder.dialog;
                if (dialog != null) {
                    dialog.cancel();
                }
            }
                break;
        }
    }
}
