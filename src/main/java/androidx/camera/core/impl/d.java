package androidx.camera.core.impl;

import com.bluberry.screengo.R;
import com.solnero.app.ui.dlna.DmcViewActivity;

import java.util.ArrayList;

import app.cast.ui2.DeviceRegistryListener;
import app.dlna.DlnaManager;
import app.dlna.RegistryEventForwarder;
import app.dlna2.ControlUiRunnable;
import app.dlna2.PlayActionCallback;
import bridge.DialogBuilder;

/**
 * One Runnable class for several owners, by kind: 9 tells the device listeners the registry has
 * shut down; 10 resumes position polling after a seek; 11 shows the play icon after a pause; 13
 * goes on at the end of a track as the play mode says.
 */
public final class d implements Runnable {
    public final int kind;
    public final Object target;

    public d(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 9: {
                RegistryEventForwarder forwarder = (RegistryEventForwarder) target;
                synchronized (DlnaManager.class) {
                    ArrayList listeners = forwarder.owner.listeners;
                    for (int i = 0; i < listeners.size(); i++) {
                        ((DeviceRegistryListener) listeners.get(i)).afterShutdown();
                    }
                }
                break;
            }
            case 10:
                ((PlayActionCallback) target).activity.startPositionPolling();
                break;
            case 11:
                ((PlayActionCallback) target).activity.playButton.setImageResource(R.mipmap.icon_kaishibig);
                break;
            case 13: {
                DmcViewActivity activity = (DmcViewActivity) ((com.bumptech.glide.i_2) ((DialogBuilder) target).target).c;
                // play_mode: 0 one item, 1 in order, 2 repeat one, 3 repeat all.
                switch (activity.playMode) {
                    case 0:
                        activity.handler.post(new ControlUiRunnable(activity, 4));
                        break;
                    case 1:
                        activity.playNextItem();
                        break;
                    case 2:
                        activity.handler.post(new ControlUiRunnable(activity, 0));
                        break;
                    default:
                        if (!activity.playNextItem()) {
                            activity.handler.post(new ControlUiRunnable(activity, 2));
                        }
                        break;
                }
                break;
            }
        }
    }
}
