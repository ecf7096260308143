package app.dlna;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.fourthline.cling.android.AndroidUpnpService;

import bridge.BridgeServiceConnection;
import bridge.CallbackHolder;

/**
 * Runs the UPnP control point for the DLNA screens: binds DlnaService, keeps the registry's events
 * flowing to the listeners on the main thread, serves the device's files on port 9578 and searches
 * again when the Wi-Fi comes back. Built once, by DlnaManagerHolder.
 */
public final class DlnaManager {
    public static boolean active;
    public static boolean debug;

    public AndroidUpnpService upnpService;
    public Context context;
    public CallbackHolder dialogBuilder;
    public ArrayList listeners;
    public Handler handler;
    public AppBroadcastReceiver receiver;
    public RegistryEventForwarder registryForwarder;
    public final BridgeServiceConnection connection = new BridgeServiceConnection(1, this);
    public MediaServer mediaServer;
    public boolean bound;

    /**
     * The first call registers the Wi-Fi receiver and starts the media server; every call keeps the
     * builder whose MediaRequest gets the controller once the service is connected.
     */
    public final void init(Context context, CallbackHolder dialogBuilder) {
        if (this.context == null) {
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            mediaServer = new MediaServer();
            try {
                mediaServer.start();
            } catch (IOException e) {
                log("media server: " + e);
            }
        }
        this.context = context;
        this.dialogBuilder = dialogBuilder;
        active = true;
        ensureService();
    }

    /**
     * Binds DlnaService once; upnpService is set when it connects.
     */
    public final void ensureService() {
        if (upnpService == null && !bound && context != null) {
            bound = context.bindService(new Intent(context, DlnaService.class), connection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Drops the renderers of the old network and searches the new one.
     */
    public final void refreshNetwork() {
        log("refreshNetwork");
        if (upnpService != null) {
            upnpService.getRegistry().removeAllRemoteDevices();
            upnpService.getControlPoint().search();
        }
    }

    /**
     * The phone's Wi-Fi IPv4 address, e.g. 192.168.1.23.
     */
    public static String getLocalIp(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    public static void log(String msg) {
        if (debug) {
            Log.d("DLNAManager", msg);
        }
    }

    public static void logState(String where) {
        DlnaManager manager = DlnaManagerHolder.instance;
        log(where + " active: " + active + " service: " + manager.upnpService + " listeners: " + manager.listeners.size());
    }
}
