/*
 * Application-wide holder that onCreate must set up first: it stores the context and instance
 * statically and initialises SinkMgr and Setting. showFloatingView replaces any earlier floating
 * view, measures a new one and positions it by gravity, then wires touch handling. It then checks
 * overlay permission, either directly through a FragmentHandler or by running a BindThread on a
 * shared executor. hideFloatingView and alphaFloatingView act on the view that showFloatingView
 * stored.
 */
package com.fenvinia;

import android.content.Context;
import android.graphics.PixelFormat;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import app.ui.FragmentHandler;
import app.ui2.MultiClickListener;

import bridge.BindThread;
import bridge.BridgeServiceConnection;
import bridge.CallbackHolder;
import bridge.RequestHolder;

import com.fenvinia.model.SinkMgr;
import com.fenvinia.settings.Setting;
import com.fenvinia.util.Action;
import com.bluberry.screengo.R;

import floating.Callback;
import floating.FloatingView;
import floating.Gravity;
import floating.Margins;
import floating.TouchHandler;

import gesture.GestureListener;

import common.ActionNames;

import java.util.concurrent.Executor;

import app.permission.PermissionChecker;

public class CastApp {
    /**
     * Set by onCreate and null before it runs, so getAppContext returns null until then.
     */
    private static Context context;
    private static CastApp mInstance;
    /**
     * The view built by the latest showFloatingView; hide and alpha calls do nothing while it is
     * null.
     */
    private FloatingView floatingView;
    /**
     * Chooses the placement case in showFloatingView's gravity switch, and is never reassigned
     * here.
     */
    private Gravity gravity = Gravity.RIGHT_CENTER;

    /**
     * Static click hook that only logs and broadcasts Action.START_APP through ctx.
     */
    public static void onFloatingClick(Context ctx, View v) {
        Log.d("app", "floatingView click ");
        Action.broadcast(ctx, Action.START_APP);
    }

    /**
     * Reads mInstance under the class lock and returns null until onCreate has run.
     */
    public static synchronized CastApp getInstance() {
        CastApp castApp;
        synchronized (CastApp.class) {
            castApp = mInstance;
        }
        return castApp;
    }

    public static Context getAppContext() {
        return context;
    }

    /**
     * Publishes this object and ctx in static fields, then initialises SinkMgr and Setting with
     * the same context.
     */
    public void onCreate(Context ctx) {
        context = ctx;
        mInstance = this;
        SinkMgr.get().init(context);
        Setting.init(context);
    }

    public void showFloatingView(Context ctx) {
        Log.d("app", "showFloatingView() called ");
        // An earlier shown view is detached before this.floatingView is replaced.
        hideFloatingView();
        // Each margin starts at 10 and is passed through dp2px further down; the max sizes start
        // at the Integer.MAX_VALUE sentinel, which is then replaced from display metrics.
        Margins margins = new Margins();
        margins.left = 10;
        margins.top = 10;
        margins.right = 10;
        margins.bottom = 10;
        margins.maxWidth = Integer.MAX_VALUE;
        margins.maxHeight = Integer.MAX_VALUE;
        FloatingView floatingView2 = new FloatingView();
        int x = 0;
        floatingView2.shown = false;
        floatingView2.mode = 1;
        floatingView2.context = ctx;
        floatingView2.windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        View view = LayoutInflater.from(ctx).inflate(R.layout.view_floating, null, false);
        floatingView2.view = view;
        ImageView floatIcon = (ImageView) view.findViewById(R.id.iv_float);
        floatingView2.margins = margins;
        if (margins.maxWidth == Integer.MAX_VALUE) {
            margins.maxWidth = ctx.getResources().getDisplayMetrics().widthPixels;
        }
        if (margins.maxHeight == Integer.MAX_VALUE) {
            DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
            // The height less 25 density units: 2400 pixels at density 3.0 gives 2400 - 75 = 2325.
            margins.maxHeight = (int) (displayMetrics.heightPixels - displayMetrics.density * 25.0F);
        }
        margins.left = floatingView2.dp2px(margins.left);
        margins.top = floatingView2.dp2px(margins.top);
        margins.right = floatingView2.dp2px(margins.right);
        margins.bottom = floatingView2.dp2px(margins.bottom);
        // A zero MeasureSpec is UNSPECIFIED with size 0, so the view reports its natural size,
        // which is then used for width, height and positioning.
        view.measure(0, 0);
        int measuredWidth = view.getMeasuredWidth();
        floatingView2.width = measuredWidth;
        int measuredHeight = view.getMeasuredHeight();
        floatingView2.height = measuredHeight;
        this.floatingView = floatingView2;
        // shown was set false above, so this block always runs.
        if (!floatingView2.shown) {
            floatingView2.mode = 1;
            if (floatingView2.layoutParams == null) {
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
                floatingView2.layoutParams = params;
                // The type replaces the TYPE_PHONE passed to the constructor, so that value never takes
                // effect. Params are built once and reused.
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                params.gravity = android.view.Gravity.TOP | android.view.Gravity.LEFT;
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            }
            // Position of the view for each gravity, by ordinal
            int y;
            switch (gravity.ordinal()) {
                case 0:
                    x = margins.left;
                    y = margins.maxHeight / 2 - measuredHeight / 2;
                    break;
                case 1:
                    x = margins.left;
                    y = margins.top;
                    break;
                case 2:
                    x = margins.maxWidth / 2 - measuredWidth / 2;
                    y = margins.top;
                    break;
                case 3:
                    x = margins.maxWidth - measuredWidth - margins.right;
                    y = margins.top;
                    break;
                // With maxWidth 1080, measuredWidth 120, right margin 30, maxHeight 2325 and
                // measuredHeight 120, this case gives x = 930 and y = 1162 - 60 = 1102.
                case 4:
                    x = margins.maxWidth - measuredWidth - margins.right;
                    y = margins.maxHeight / 2 - measuredHeight / 2;
                    break;
                case 5:
                    x = margins.maxWidth - measuredWidth - margins.right;
                    y = margins.maxHeight - measuredHeight - margins.bottom;
                    break;
                case 6:
                    x = margins.maxWidth / 2 - measuredWidth / 2;
                    y = margins.maxHeight - measuredHeight - margins.bottom;
                    break;
                case 7:
                    x = margins.left;
                    y = margins.maxHeight - measuredHeight - margins.bottom;
                    break;
                case 8:
                    x = margins.maxWidth / 2 - measuredWidth / 2;
                    y = margins.maxHeight / 2 - measuredHeight / 2;
                    break;
                // Unmatched ordinals leave the view at 0, 0.
                default:
                    y = 0;
                    break;
            }
            // mode was set to 1 above, so the computed x and y go into layoutParams.
            int mode = floatingView2.mode;
            if (mode != 1 && mode != 2) {
                if (mode == 3) {
                    view.getLeft();
                    view.getTop();
                    throw null;
                }
            } else {
                WindowManager.LayoutParams layoutParams = floatingView2.layoutParams;
                layoutParams.x = x;
                layoutParams.y = y;
            }
            // TouchHandler receives both the floating view and a GestureDetector built on a
            // GestureListener for that view.
            GestureListener gestureListener = new GestureListener(1, floatingView2);
            GestureDetector detector = new GestureDetector(ctx, gestureListener);
            view.setOnTouchListener(new TouchHandler(floatingView2, detector));
            // Only warns with a long toast when overlays are not permitted; setup continues either
            // way.
            if (!Settings.canDrawOverlays(ctx.getApplicationContext())) {
                Toast.makeText(ctx, "请开启悬浮窗, 保证后台投屏正常运行", Toast.LENGTH_LONG).show();
            }
            PermissionChecker permissionChecker = ActionNames.permissionChecker(ctx);
            // In showPermissionDialog the checker acts as statusView. Callback(floatingView2, 1)
            // runs after a successful overlay probe, and Callback(floatingView2, 0) runs after a
            // failed probe or when the checker is unavailable.
            FragmentHandler handler = new FragmentHandler(0);
            handler.ssidView = permissionChecker;
            handler.statusView = permissionChecker;
            handler.queue = new Callback(floatingView2, 1);
            handler.fragment = new Callback(floatingView2, 0);
            // An available checker is probed at once. Otherwise the handler is packed into a
            // RequestHolder with code 4, and a BindThread carrying it runs on the shared
            // CallbackHolder executor.
            if (permissionChecker.isAvailable()) {
                handler.showPermissionDialog();
            } else {
                RequestHolder requestHolder = new RequestHolder();
                requestHolder.first = permissionChecker;
                requestHolder.code = 4;
                requestHolder.list = handler;
                // The shared CallbackHolder is created at most once, under the class lock.
                if (CallbackHolder.instance == null) {
                    synchronized (CallbackHolder.class) {
                        if (CallbackHolder.instance == null) {
                            CallbackHolder.instance = new CallbackHolder(0);
                        }
                    }
                }
                Executor executor = CallbackHolder.instance.executor;
                BindThread bindThread = new BindThread();
                bindThread.connection = new BridgeServiceConnection(0, bindThread);
                bindThread.host = requestHolder;
                executor.execute(bindThread);
            }
        }
        // Set on this.floatingView after both permission paths, so it is assigned even when the
        // check is deferred to the executor.
        this.floatingView.clickListener = new MultiClickListener(3, ctx);
    }

    /**
     * Does nothing unless the view is marked shown. It clears the flag first, then detaches by
     * mode: mode 3 from its parent ViewGroup, modes 1 and 2 from the WindowManager, and other
     * modes only lose the flag.
     */
    public void hideFloatingView() {
        FloatingView floatingView2 = this.floatingView;
        if (floatingView2 != null) {
            View view = floatingView2.view;
            if (floatingView2.shown) {
                floatingView2.shown = false;
                int mode = floatingView2.mode;
                if (mode == 3) {
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                } else if (mode == 1 || mode == 2) {
                    floatingView2.windowManager.removeView(view);
                }
            }
        }
    }

    /**
     * Leaves the view in place but nearly transparent at alpha 0.01; nothing happens without a
     * view.
     */
    public void alphaFloatingView() {
        FloatingView floatingView2 = this.floatingView;
        if (floatingView2 != null) {
            View view = floatingView2.view;
            if (view != null) {
                view.setAlpha(0.01F);
            }
        }
    }
}
