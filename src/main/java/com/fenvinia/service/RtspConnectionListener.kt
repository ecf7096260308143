/*
 * Forwards RTSP events for a DisplayService: success broadcasts the cast-started action through
 * the static instance, and failure stops casting on the given service.
 */
package com.fenvinia.service

import android.util.Log
import com.fenvinia.util.Action
import rtsp.ConnectionListener

class RtspConnectionListener(private val service: DisplayService) : ConnectionListener {

    override fun onConnectionSuccessRtsp() {
        Log.d("DisplayService", "onConnectionSuccessRtsp() called")
        Action.broadcast(
            DisplayService.INSTANCE,
            Action.LOCAL_CAST_STARTED)
    }

    override fun onConnectionFailedRtsp(reason:String) {
        Log.e("DisplayService", "onConnectionFailedRtsp: $reason")
        service.stopCasting()
    }
}
