package androidx.camera.core.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.os.Process;
import android.util.Log;

import com.fenvinia.model.SinkMgr;
import com.fenvinia.service.DisplayService;
import com.bluberry.screengo.R;
import com.fenvinia.service.MainService;
import com.solnero.app.ui.dlna.DmcViewActivity;

import java.util.ArrayList;
import java.util.HashMap;

import app.cast.ui2.DeviceRegistryListener;
import app.discovery.nsd.NsdContext;
import app.discovery.nsd.NsdDiscoveryListener;
import app.discovery.nsd.NsdState;
import app.dlna.AppBroadcastReceiver;
import app.dlna.DlnaManager;
import app.dlna.RegistryEventForwarder;
import app.dlna2.ControlUiRunnable;
import app.dlna2.PlayActionCallback;
import app.net.ScreenStreamer;
import app.net.CommandClient;
import app.search.SearchFragment;
import bridge.CallbackHolder;
import discovery.DiscoverySession;
import video.VideoSize;

/**
 * The app's small tasks, one kind each, run on a handler or a thread of their own: 6 restarts the
 * app; 9 tells the DLNA device listeners the registry has shut down; 10 resumes position polling
 * after a seek; 11 shows the play icon after a pause; 13 goes on at the end of a track as the play
 * mode says; 15 shows "not found" after a fruitless search; 18 closes the command channel's
 * executor; 20 restarts the encoder after a rotation; 21 starts NSD discovery.
 */
public final class ScheduledTasks implements Runnable {
    public final int kind;
    public final Object target;

    public ScheduledTasks(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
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
                DmcViewActivity activity = (DmcViewActivity) ((com.bumptech.glide.DlnaScheduledTasks) ((CallbackHolder) target).target).target;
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
            case 6: {
                // Restarts the app after the encoder changed (target is the MirrorSettingActivity):
                // the launcher activity in a fresh task, then this process ends.
                Activity activity = (Activity) target;
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                Process.killProcess(Process.myPid());
                break;
            }
            case 15: {
                // Still nothing found 10 s after the search began: show the not-found layout.
                SearchFragment fragment = (SearchFragment) target;
                if (SinkMgr.get().getSinkList().size() == 0) {
                    fragment.updateUi(2);
                }
                break;
            }
            case 18: {
                // Once the command channel's receive loop ends, its executor takes no more
                // commands; those already queued still go out.
                CommandClient client = (CommandClient) target;
                try {
                    client.thread.join();
                } catch (InterruptedException ignored) {
                }
                client.executor.shutdown();
                break;
            }
            case 20: {
                // Restarts the encoder at the size of the new orientation.
                DisplayService service = (DisplayService) target;
                ScreenStreamer streamer = service.streamer;
                if (streamer != null && streamer.running) {
                    VideoSize size = service.computeVideoSize();
                    streamer.videoWidth = size.width;
                    streamer.videoHeight = size.height;
                    streamer.restartVideo();
                }
                break;
            }
            case 21: {
                // (Re)starts NSD discovery of the receivers for MainService.
                MainService service = (MainService) ((AppBroadcastReceiver) target).target;
                NsdContext nsd = MainService.getNsdHelper(service);
                NsdManager manager = (NsdManager) nsd.context.getSystemService(Context.NSD_SERVICE);
                if (nsd.discovery != null) {
                    manager.stopServiceDiscovery((NsdDiscoveryListener) nsd.discovery.listener);
                }
                NsdState state = new NsdState();
                state.serviceType = NsdContext.SERVICE_TYPE;
                state.nsdManager = manager;
                state.records = new HashMap<String, String>();
                nsd.state = state;
                NsdDiscoveryListener listener = new NsdDiscoveryListener(state);
                nsd.discovery = new DiscoverySession(manager, listener);
                Log.d("MainService", "discoverServices " + NsdContext.SERVICE_TYPE);
                manager.discoverServices(NsdContext.SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, listener);
                break;
            }
            default:
                break;
        }
    }
}
