package com.bumptech.glide;

import com.solnero.app.ui.dlna.DmcViewActivity;

import org.fourthline.cling.model.meta.Service;

import app.cast.ui2.CastOptionClickListener;
import app.cast.ui2.DeviceSelectionDialog;
import app.dlna.PlaybackController;
import app.dlna.PositionCallback;
import bridge.CallbackHolder;

/**
 * One Runnable class for several owners, by kind: 3 lets the device dialog of the
 * CastOptionClickListener in target search again; 4 asks the renderer of DmcViewActivity (target) for the
 * position, once a second.
 */
public final class DlnaScheduledTasks implements Runnable {
    public final int kind;
    public final Object target;

    public DlnaScheduledTasks(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3:
                ((DeviceSelectionDialog) ((CastOptionClickListener) target).target).scanning = false;
                break;
            case 4: {
                DmcViewActivity activity = (DmcViewActivity) target;
                PlaybackController controller = activity.deviceController;
                Service service = controller.device.findService(controller.serviceType);
                if (service != null) {
                    controller.execute(new PositionCallback(controller, service, new CallbackHolder(8, this)));
                }
                activity.handler.postDelayed(this, 1000);
                break;
            }
        }
    }
}
