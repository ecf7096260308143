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
 * CastOptionClickListener in c search again; 4 asks the renderer of DmcViewActivity (c) for the
 * position, once a second.
 */
public final class i_2 implements Runnable {
    public final int kind;
    public final Object c;

    public i_2(int kind, Object c) {
        this.kind = kind;
        this.c = c;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3:
                ((DeviceSelectionDialog) ((CastOptionClickListener) c).target).scanning = false;
                break;
            case 4: {
                DmcViewActivity activity = (DmcViewActivity) c;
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
