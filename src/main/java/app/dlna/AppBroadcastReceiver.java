/*
 * Turns broadcast intents into calls on the one owner that kind selects. Wi-Fi connectivity
 * changes refresh DlnaManager's network, and Wi-Fi events refresh FileFragment's network panel.
 * Sink updates and Wi-Fi loss rebuild SearchFragment's device list. In MainService, discovery
 * requests post delayed work and a stopped cast hides the floating view. In MainActivity, cast and
 * sink events show messages, toggle the floating view or open the screen capture prompt. Each
 * branch switches on intent.getAction() and ignores actions it does not list.
 */
package app.dlna;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.fenvinia.CastApp;
import com.fenvinia.model.SinkMgr;
import com.fenvinia.service.DisplayService;
import com.fenvinia.service.MainService;
import com.solnero.app.MainActivity;
import com.solnero.app.ui.fragment.FileFragment;

import app.search.CodeFragment;
import app.search.SearchFragment;
import capture.ScreenCapture;
import common.ActionNames;
import tasks.DelayedRunnable;

import java.util.Objects;

/**
 * One receiver class serves several owners, and kind picks the branch in onReceive. target must
 * have the type that branch casts to: 0 DlnaManager, 1 CodeFragment, 2 FileFragment, 3
 * SearchFragment, 5 MainService, and anything else MainActivity.
 */
public final class AppBroadcastReceiver extends BroadcastReceiver {
    // selects which owner this receiver serves, see onReceive
    public final int kind;

    /**
     * The owner whose type matches kind; a mismatch fails with ClassCastException only when an
     * intent arrives.
     */
    public final Object target;
    public static final int DEFAULT_VALUE = 0;


    public AppBroadcastReceiver(int kind, Object target) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        switch (this.kind) {
            case 0:

                DlnaManager manager = (DlnaManager) target;

                NetworkInfo networkInfo = null;
                // Only CONNECTIVITY_ACTION is acted on, and only while the active network is
                // Wi-Fi; mobile data or no network leaves DlnaManager untouched.
                if (intent != null && android.text.TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    // getSystemService can return null, in which case networkInfo stays null and
                    // no refresh happens.
                    if (connectivityManager != null) {
                        networkInfo = connectivityManager.getActiveNetworkInfo();
                    }
                    if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        manager.refreshNetwork();
                    }
                }

                break;

            case 1:
                Log.d("CodeFragment", "onReceive()  intent = [" + intent + "]");
                String codeAction = intent.getAction();
                // A switch on a String needs a non-null value, so an intent without an action
                // stops at this check.
                Objects.requireNonNull(codeAction);
                switch (codeAction) {
                    case "cast.code.changed":
                        ((CodeFragment) target).getClass();
                        break;
                    default:
                        break;
                }

                break;
            case 2:

                Log.d("FileFragment", "onReceive() called with:  intent = [" + intent + "]");
                String fileAction = intent.getAction();
                Objects.requireNonNull(fileAction);
                switch (fileAction) {
                    // Gaining and losing Wi-Fi both refresh the panel, so it shows the current
                    // state either way.
                    case "wifi.conn.ok":
                    case "wifi.lost":
                        ((FileFragment) target).networkPanel.refreshWifiInfo();
                        break;

                }
                break;
            case 3:

                SearchFragment searchFragment = (SearchFragment) target;
                Log.i("SearchFragment", "onReceive() intent = [" + intent + "]");
                String searchAction = intent.getAction();
                Objects.requireNonNull(searchAction);
                switch (searchAction) {
                    // refreshSinks rebuilds the adapter's list from SinkMgr before
                    // notifyDataSetChanged redraws it, and then updateState runs on the fragment.
                    case "update.sink":
                        searchFragment.deviceAdapter.refreshSinks();
                        searchFragment.deviceAdapter.notifyDataSetChanged();
                        SearchFragment.updateState(searchFragment);
                        break;
                    case "wifi.lost":
                        // Both the adapter's copy and SinkMgr's own list are emptied, so a later
                        // refreshSinks also starts from nothing.
                        searchFragment.deviceAdapter.sinks.clear();
                        SinkMgr.get().clear();
                        SearchFragment.updateState(searchFragment);
                        break;
                    case "local.cast.stopped":
                        SearchFragment.updateState(searchFragment);
                        // Clearing the current sink before notifyDataSetChanged makes getView show
                        // no spinner on any row.
                        SinkMgr.get().setCurrent(null);
                        searchFragment.deviceAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }


                break;
            case 5:
                MainService mainService = (MainService) target;
                Log.d("MainService", "onReceive()  intent = [" + intent + "]");
                String serviceAction = intent.getAction();
                switch (serviceAction) {
                    case "discover.service":
                        // The work is posted on MainService's handler with a 100 ms delay instead
                        // of running inside onReceive.
                        MainService.getHandler(mainService).postDelayed(new androidx.camera.core.impl.ScheduledTasks(21, this), 100L);
                        break;
                    case "local.cast.stopped":
                        CastApp.getInstance().hideFloatingView();
                        break;
                    default:
                        break;
                }
                break;

            default:
                MainActivity mainActivity = (MainActivity) target;
                Log.d("MainActivity", "onReceive() called with:  intent = [" + intent + "]");
                String mainAction = intent.getAction();
                Objects.requireNonNull(mainAction);
                switch (mainAction) {
                    case "start.app":
                        Intent startIntent = new Intent(context, MainActivity.class);
                        // SINGLE_TOP with NEW_TASK, so an instance already on top is reused.
                        startIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mainActivity.startActivity(startIntent);
                        break;
                    case "sink.error":
                        // sink.error, sink.refuse, sink.busy and sink.conn each pass a different
                        // code to ActionNames.showMessage with the activity.
                        ActionNames.showMessage(3, mainActivity);
                        break;
                    case "sink.accept":
                        Log.d("MainActivity", "doStartCast() ");
                        ScreenCapture screenCapture = DisplayService.Companion.getINSTANCE().screenCapture;
                        // The capture prompt opens only when a capture object exists and is not
                        // running yet; its result comes back to MainActivity with request code 1.
                        if (screenCapture != null && !screenCapture.running) {
                            mainActivity.startActivityForResult(screenCapture.projectionManager.createScreenCaptureIntent(), 1);
                        }
                        break;
                    case "sink.refuse":
                        ActionNames.showMessage(5, mainActivity);
                        break;
                    case "sink.busy":
                        ActionNames.showMessage(8, mainActivity);
                        break;
                    case "sink.conn":
                        ActionNames.showMessage(4, mainActivity);
                        break;
                    case "local.cast.started":
                        CastApp.getInstance().showFloatingView(mainActivity);
                        break;
                    case "hide.float.view.delay":
                        // new Handler() uses the looper of the thread running onReceive, and the
                        // task runs 5000 ms later.
                        new Handler().postDelayed(new DelayedRunnable(2), 5000L);
                        break;
                    default:
                        break;
                }


                break;
        }


    }

}
