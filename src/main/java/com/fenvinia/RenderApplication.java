/*
 * Serves as the app's process-wide entry point: on creation it stores the application context and
 * itself in static fields, then initializes the core, settings, DLNA and crash-report components
 * in that order. Static run methods post work to one shared main handler. The instance methods
 * create, fade or hide a single overlay floating view whose click sends a local "start.app"
 * broadcast.
 */
package com.fenvinia;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.fenvinia.settings.Setting;
import com.bluberry.screengo.R;
import com.solnero.app.ui.dlna.DlnaManager;
import com.solnero.app.ui.view.FloatingView;
import com.solnero.app.ui.view.FloatingViewConfig;
import com.tencent.bugly.crashreport.CrashReport;

import broadcast.LocalBroadcasts;
import core.CoreManager;

public class RenderApplication extends MultiDexApplication {

    private static Context context;
    private static RenderApplication mInstance;

    /**
     * Built without a looper argument, so it binds to the looper of the thread that initializes
     * this class; both run overloads post through it.
     */
    public static Handler mainHandler = new Handler() {
    };

    private FloatingView floatingView;

    public static void run(Runnable r, long delay) {
        mainHandler.postDelayed(r, delay);
    }

    public static Context getAppContext() {
        return RenderApplication.context;
    }

    /**
     * Returns null until onCreate has run, since onCreate is the only place the field is set.
     */
    public static synchronized RenderApplication getInstance() {
        return mInstance;
    }

    public static void run(Runnable r) {
        mainHandler.post(r);
    }

    private FloatingViewConfig.GRAVITY gravity = FloatingViewConfig.GRAVITY.RIGHT_CENTER;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The context and instance are stored before the init calls below, so getAppContext and
        // getInstance already return non-null while those calls run.
        RenderApplication.context = getApplicationContext();
        mInstance = this;

        CoreManager.getInstance().init(RenderApplication.context);
        Setting.get().init(context);
        DlnaManager.getInstance().init(context);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }


    /**
     * Leaves the view on screen at 10% opacity rather than removing it; does nothing if
     * showFloatingView has never been called.
     */
    public void alphaFloatingView() {
        if (floatingView != null) {
            floatingView.setAlpha(0.1f);
        }
    }

    public void hideFloatingView() {
        if (floatingView != null) {
            floatingView.hide();
        }
    }

    public void showFloatingView(Context context) {
        Log.d("app", "showFloatingView() called ");
        // The view from an earlier call is hidden before the field is overwritten, because once
        // the reference is replaced this class can no longer reach the old view.
        hideFloatingView();
        FloatingViewConfig config = new FloatingViewConfig.Builder()
                .setPaddingLeft(10)
                .setPaddingTop(10)
                .setPaddingRight(10)
                .setPaddingBottom(10)
                .setGravity(gravity)
                .build();

        floatingView = new FloatingView(context, R.layout.view_floating, config);
        floatingView.showOverlaySystem();
        floatingView.setOnClickListener(view -> {
            Log.d("app", "floatingView click ");
            LocalBroadcasts.send(this, "start.app");
        });
    }
}
