/*
 * Application entry point that publishes itself in a static field on create, then starts CastApp
 * with the application context. It also holds a shared map and a one-thread executor that runs
 * tasks in submission order.
 */
package com.solnero.app;

import android.app.Application;

import com.fenvinia.CastApp;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class App extends Application {

    public static App instance;
    public final HashMap cache;
    public static final ExecutorService executor;

    public App() {
        cache = new HashMap();
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        instance = this;
        new CastApp().onCreate(getApplicationContext());
    }

    static {
        executor = Executors.newSingleThreadExecutor();
    }
}
