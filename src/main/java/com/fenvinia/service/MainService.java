/*
 * Started service that keeps receiver discovery and the command connection alive for the app.
 * onCreate acquires Wi-Fi and wake locks, prepares the NSD context, registers a local receiver for
 * discovery and cast stop/error actions, then broadcasts the discovery action and moves to the
 * foreground. Callers reach the running service through the static instance and drive one
 * CommandClient: sendConnectRequest replaces it, sendStreamStart queues work on its executor and
 * sendCancel sends CANCEL and closes it. onDestroy undoes each step: it unregisters the receiver,
 * stops NSD discovery, leaves the foreground, stops the client and releases both locks.
 */
package com.fenvinia.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.net.nsd.NsdManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.camera.core.impl.ScheduledTasks;
import androidx.core.app.NotificationCompat;

import app.dlna.AppBroadcastReceiver;
import app.discovery.nsd.NsdContext;
import app.discovery.nsd.NsdDiscoveryListener;
import app.net.CommandClient;
import app.net.StreamStartTask;
import bridge.CallbackHolder;

import com.fenvinia.model.Sink;
import com.fenvinia.util.Action;
import com.bluberry.screengo.R;

import discovery.DiscoverySession;

import power.WakeLockHolder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// This service keeps device discovery and the command client running.
public class MainService extends Service {
    private static final String TAG = "MainService";
    /**
     * Set in onCreate and cleared in onDestroy; intentToStart uses it to skip a second start.
     */
    private static MainService instance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Handles the actions added in registerLocalReceiver.
     */
    private final BroadcastReceiver mLocalReceiver = new AppBroadcastReceiver(5, this);
    /**
     * Shut down in onDestroy together with the service.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    // Command will be sent from here.
    private CommandClient currentClient;
    /**
     * Both locks are acquired in onCreate and released in onDestroy, so they are held for the
     * whole service lifetime.
     */
    private WakeLockHolder locks;
    private NsdContext nsdHelper;

    public static MainService getInstance() {
        return instance;
    }

    public static Handler getHandler(MainService service) {
        return service.mHandler;
    }

    public static NsdContext getNsdHelper(MainService service) {
        return service.nsdHelper;
    }

    /**
     * A null instance means onCreate has not run or onDestroy has run, so an intent is sent only
     * then.
     */
    public static void intentToStart(Context context) {
        if (instance != null) {
            Log.d(TAG, "service running ");
            // service has been started
            return;
        }
        context.startService(new Intent(context, MainService.class));
    }

    public static void intentToStop(Context context) {
        context.stopService(new Intent(context, MainService.class));
    }

    // Start foreground service technique to keep service alive.
    private void keepAliveTrick() {
        // The same string serves as channel id and visible channel name.
        String channelName = "mainServiceChannel";
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(channelName, channelName, NotificationManager.IMPORTANCE_HIGH);
        manager.createNotificationChannel(channel);
        Notification notification = new NotificationCompat.Builder(this.getApplicationContext(), channelName)
                .setSmallIcon(R.drawable.ic_airplay_black_24dp)
                .setContentText("App main service " + "")
                .setSilent(true)
                .setOngoing(false)
                .build();
        // The notification id is derived from the class name hash, so it is the same on every
        // start.
        startForeground(getClass().getName().hashCode(), notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
    }

    private void makeToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private void registerLocalReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Action.MDNS_DISCOVER_SERVICE);
        filter.addAction(Action.LOCAL_CAST_STOPPED);
        filter.addAction(Action.LOCAL_CAST_ERROR);

        Action.registerLocalReceiver(this, mLocalReceiver, filter);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate!");

        // keep Wi-Fi and the device awake while the service runs
        locks = new WakeLockHolder();
        // High-performance Wi-Fi lock keeps the radio from throttling while streaming.
        locks.wifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "ButlerWifiLock");
        locks.wifiLock.acquire();
        locks.wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "TestButlerApp:WakeLock");
        locks.wakeLock.acquire();

        instance = this;

        nsdHelper = new NsdContext();
        nsdHelper.context = this.getApplicationContext();

        // Registration must come before the broadcast below, or this service's own receiver would
        // miss the discovery request.
        registerLocalReceiver();

        // start discover service
        Action.broadcast(this, Action.MDNS_DISCOVER_SERVICE);

        keepAliveTrick();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy() called");
        Action.unregisterLocalReceiver(this, mLocalReceiver);

        instance = null;
        // Discovery may never have started, so both the session and its manager are checked before
        // stopping.
        DiscoverySession discovery = nsdHelper.discovery;
        if (discovery != null) {
            NsdManager nsdManager = (NsdManager) discovery.manager;
            if (nsdManager != null) {
                nsdManager.stopServiceDiscovery((NsdDiscoveryListener) discovery.listener);
            }
        }

        // Passing true also removes the notification posted by keepAliveTrick.
        stopForeground(true);
        executor.shutdown();
        // The command client's thread and socket end with the service.
        if (currentClient != null) {
            currentClient.stop();
        }
        // Matches the acquire calls in onCreate; each lock is released once here.
        locks.wifiLock.release();
        locks.wakeLock.release();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand() flags = [" + flags + "], startId = [" + startId + "]");
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed, in which case
        // the intent may be null.
        return START_STICKY;
    }

    /**
     * currentClient is not cleared here, so a later sendStreamStart still targets the closed
     * client.
     */
    public void sendCancel() {
        if (currentClient != null) {
            currentClient.sendCommand("CANCEL");
            currentClient.close();
        }
    }

    /**
     * The new client becomes currentClient before its thread starts; running is set first so the
     * loop sees it as active from the start, and a second thread runs a ScheduledTasks job on the
     * same client.
     */
    private void createCommandClient(Sink sink) {
        CommandClient client = new CommandClient(sink);
        currentClient = client;
        client.serviceHolder = new CallbackHolder(29, this);
        Log.v("CommandClient", "start() called");
        client.running = true;
        client.thread = new Thread(client);
        client.thread.setName("CommandClient");
        client.thread.start();
        new Thread(new ScheduledTasks(18, client)).start();
    }

    public void sendConnectRequest(Sink sink) {

        if (currentClient != null) {
            Log.d("CommandClient", "isRunning()  " + currentClient.running );
            // The old client is stopped, whether it still runs or not and whatever its host, and a
            // new client becomes currentClient.
            currentClient.stop();
        }

        createCommandClient(sink);
    }

    /**
     * Does nothing when no client exists, and logs and returns when the client's executor is
     * already shut down, for example after that client was stopped.
     */
    public void sendStreamStart(int rtspPort, int heartbeatPort) {

        if ( currentClient!=null ){
            final ExecutorService executor = currentClient.executor;

            if (executor.isShutdown()){
                Log.w("CommandClient", "Executor is shutdown, cannot send streamStart ");
                return;
            }

            executor.execute(new StreamStartTask(currentClient, rtspPort, heartbeatPort) );
        }

    }

    /**
     * Toasts must be shown from a Looper thread, so the call is posted to the main thread and this
     * method can be used from worker threads.
     */
    public void toast(String msg) {
        new Handler(Looper.getMainLooper()).post(() -> {
            makeToast(msg);
        });
    }

}
