/*
 * Sends and subscribes to in-process broadcasts through LocalBroadcastManager, using the string
 * constants below as intent actions. A sender calls one of the broadcast overloads with an action
 * and an optional text value stored under PARAM. A receiver registered with registerLocalReceiver
 * and an IntentFilter for that action gets the intent and reads the value back with
 * getStringExtra(PARAM). These intents stay inside the app process, and a receiver should be
 * unregistered with the same object when its owner goes away.
 */
package com.fenvinia.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvinia.CastApp;

public class Action {

    private static final String TAG = "Action";
    /**
     * Each value is used as an intent action, and an IntentFilter matches it by exact string
     * equality, so changing a value cuts off every receiver filtering on the old one.
     */
    public static final String CAST_CODE_CHANGED = "cast.code.changed";
    public static final String MDNS_DISCOVER_SERVICE = "discover.service";
    public static final String SINK = "sink";
    public static final String SINK_CONNECTED = "sink.conn";
    public static final String SINK_BUSY = "sink.busy";
    public static final String SINK_ACCEPT = "sink.accept";
    public static final String SINK_REFUSE = "sink.refuse";
    public static final String SINK_ERROR = "sink.error";
    public static final String COMMAND_CONN_FAILED = "command.port.conn.fail";
    public static final String START_MIC_CAPTURE = "start.mic.capture";
    public static final String STOP_MIC_CAPTURE = "stop.mic.capture";
    public static final String LOCAL_CAST_STARTED = "local.cast.started";
    public static final String LOCAL_CAST_STOPPED = "local.cast.stopped";
    public static final String LOCAL_CAST_ERROR = "local.cast.error";
    public static final String START_APP = "start.app";
    public static final String WIFI_LOST = "wifi.lost";
    public static final String WIFI_CONNECTED = "wifi.conn.ok";
    public static final String HIDE_FLOAT_VIEW_DELAY = "hide.float.view.delay";
    public static final String SHOW_NEWBIE_GUIDE = "show.newbie.guide";
    public static final String GO_SCAN_TAB = "go.scan.tab";
    public static final String GO_CODE_TAB = "go.code.tab";
    public static final String GO_SEARCH_TAB = "go.search.tab";
    public static final String REMOVE_SINK = "remove.sink";
    public static final String UPDATE_SINK = "update.sink";

    /**
     * Extra key for the optional string payload; only the overloads that take a param set it.
     */
    public static final String PARAM = "param";

    public static void broadcast(Context ctx, String action, String param) {
        Log.v(TAG, "action = [" + action + "] param " + param);

        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra(PARAM, param);

        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }

    /**
     * Puts no extra, so getStringExtra(PARAM) on the receiving side returns null.
     */
    public static void broadcast(Context ctx, String action) {
        Log.v(TAG, "action = [" + action + "]");

        Intent intent = new Intent();
        intent.setAction(action);

        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }

    /**
     * Same as the three-argument form, with the application context taken from CastApp so callers
     * need no Context of their own.
     */
    public static void broadcast(String action, String param) {
        broadcast(CastApp.getAppContext(), action, param);
    }

    public static void registerLocalReceiver(Context ctx, BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(ctx).registerReceiver(receiver, filter);
    }

    public static void unregisterLocalReceiver(Context ctx, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(ctx).unregisterReceiver(receiver);
    }

}
