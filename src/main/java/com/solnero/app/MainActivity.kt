/*
 * Hosts the main screen, with a bottom navigation bar over three destinations, a network observer,
 * and a local receiver for cast and sink actions, all set up in onCreate and released in
 * onDestroy. onCreate also starts DisplayService. The screen-capture consent result arrives in
 * onActivityResult under request code 1. If it is granted, the running DisplayService prepares its
 * stream and MainService sends its RTSP and heartbeat ports; otherwise the current sink is cleared
 * and MainService sends a cancel. connectTo asks MainService to connect to a sink and records that
 * sink as current.
 */
package com.solnero.app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.camera.camera2.internal.compat.workaround.TargetCallbacks
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.Navigation
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import app.dlna.AppBroadcastReceiver
import app.ui2.BaseActivity
import common.ActionNames
import helper.ActivityHelper
import com.fenvinia.model.Sink
import com.fenvinia.model.SinkMgr
import com.fenvinia.service.DisplayService
import com.fenvinia.service.MainService
import com.fenvinia.util.Action
import com.fenvinia.util.NetworkObserver
import com.bluberry.screengo.R
import com.google.android.material.bottomnavigation.BottomNavigationView

class MainActivity : BaseActivity(), View.OnLongClickListener{

    /**
     * Set in onCreate and shut down in onDestroy.
     */
    private lateinit var networkObserver: NetworkObserver
    private val broadcastReceiver = AppBroadcastReceiver(6, this)

    val activityHelper: ActivityHelper = ActivityHelper(this)


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        Log.d("MainActivity", "onCreate() called  ]")

        ActionNames.setupWindow(this)

        setContentView(R.layout.app_activity_main)

        val nav: BottomNavigationView = findViewById(R.id.nav_view)
        val appBarConfig = AppBarConfiguration.Builder(
            R.id.nav_screen_cast,
            R.id.nav_file_cast,
            R.id.nav_mine
        ).build()
        val navHost = Navigation.findNavController(this, R.id.nav_host_fragment)
        // Ties tab selection to the navigation host's controller.
        NavigationUI.setupWithNavController(nav, navHost)

        val navScreenCast: View = findViewById(R.id.nav_screen_cast)
        val navFileCast: View = findViewById(R.id.nav_file_cast)
        val navMine: View = findViewById(R.id.nav_mine)
        // Long presses on the tabs go to onLongClick, which consumes them.
        navScreenCast.setOnLongClickListener(this)
        navFileCast.setOnLongClickListener(this)
        navMine.setOnLongClickListener(this)

        networkObserver = NetworkObserver(applicationContext, TargetCallbacks(11, this));
        // Also stores the window manager that DisplayService.computeVideoSize needs on newer
        // Android.
        DisplayService.start(applicationContext)

        val filter = IntentFilter()
        filter.addAction("start.app")
        filter.addAction("local.cast.started")
        filter.addAction("local.cast.stopped")
        filter.addAction("hide.float.view.delay")
        filter.addAction("sink.conn")
        filter.addAction("sink.accept")
        filter.addAction("sink.refuse")
        filter.addAction("sink.busy")
        filter.addAction("sink.error")
        // The receiver hears only this app's local broadcasts with the actions above, until
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter)

    }

    override fun onLongClick(v: View?): Boolean {
        return true
    }
    /**
     * Runs on every return to the foreground, not only the first, so discovery is asked for again
     * each time.
     */
    override fun onResume() {
        MainService.intentToStart(applicationContext)
        Action.broadcast(this, "discover.service")
        super.onResume()
    }
    override fun onDestroy() {
        super.onDestroy()
        Log.d("MainActivity", "onDestroy() called")
        networkObserver.shutdown()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver)
    }

    /**
     * Back goes to the home screen instead of finishing, so the activity and its receiver stay
     * alive.
     */
    override fun onBackPressed() {
        val startMain = Intent(Intent.ACTION_MAIN)
        startMain.addCategory(Intent.CATEGORY_HOME)
        startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(startMain)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d("MainActivity", "onActivityResult() called with: requestCode = [$requestCode], resultCode = [$resultCode], data = [$data]")
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1) {
            handleRecordScreenRequest(requestCode, resultCode, data)
        }
    }

    private fun handleRecordScreenRequest(requestCode: Int, resultCode:Int, data: Intent?){
        Log.d("MainActivity", "handleRecordScreenRequest() called with: requestCode = [$requestCode], resultCode = [$resultCode")
        if (requestCode != 1) return
        when (resultCode) {
            Activity.RESULT_OK -> {
                // With no DisplayService instance yet, a granted consent is dropped.
                val service = DisplayService.INSTANCE
                if (service == null) {
                    return
                }
                // Throws if a granted result came without data.
                service.prepareStream(resultCode, data!!)
                // The ports are read only after prepareStream, since the heartbeat server exists
                // only from then on.
                if (MainService.getInstance() == null) return
                MainService.getInstance().sendStreamStart(
                    service.getRtspPort(),
                    service.getHeartbeatPort()
                )
            }
            else -> {
                // Any result other than RESULT_OK, such as a refusal, clears the chosen sink.
                SinkMgr.get().setCurrent(null)
                ActionNames.showMessage(9, this)
                if (MainService.getInstance() == null) return
                run { MainService.getInstance().sendCancel() }
            }
        }
    }

    fun connectTo(sink: Sink) {
        Log.d("MainActivity", "sendConnectRequest: ")


        // The permission request does not wait: the connect request below goes out either way.
        if (!ActionNames.checkPermission(applicationContext, Manifest.permission.RECORD_AUDIO)) {
            requiresPermissionRecordAudio()
        }

        if (MainService.getInstance() != null)  {
            MainService.getInstance().sendConnectRequest(sink)
        }
        // The sink becomes current even when MainService is absent.
        SinkMgr.get().setCurrent(sink)


    }

    companion object {
        @JvmField
        val NONE = 0
    }
}
