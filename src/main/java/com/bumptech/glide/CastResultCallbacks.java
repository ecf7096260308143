/*
 * Handles the result of a DLNA action by kind. Only kind 4 does anything; any other kind ignores
 * both success and failure.
 */
package com.bumptech.glide;

import android.util.Log;

import com.solnero.app.ui.dlna.DmcViewActivity;

import org.fourthline.cling.model.action.ActionInvocation;

import app.dlna2.PlayActionCallback;
import upnp.ActionResultListener;

/**
 * Result callbacks by kind: 4 is DmcViewActivity's (target) cast of the Uri in arg, which goes on like a
 * Play from that screen.
 */
public final class CastResultCallbacks implements ActionResultListener {
    public final Object target;
    public final Object arg;
    public final int kind;

    public CastResultCallbacks(Object target, Object arg, int kind) {
        this.target = target;
        this.arg = arg;
        this.kind = kind;
    }

    @Override
    public void onSuccess(ActionInvocation actionInvocation) {
        switch (kind) {
            case 4:
                // Success is handed to a PlayActionCallback of kind 3 for the same screen.
                new PlayActionCallback((DmcViewActivity) target, 3).onSuccess(actionInvocation);
                break;
        }
    }

    @Override
    public void onFailure(ActionInvocation actionInvocation, int code, String msg) {
        switch (kind) {
            case 4:
                // Failure is only logged, with the Uri and the device's error code and message.
                Log.e("DmcViewActivity", "playVideo() " + arg + " failed: " + code + " " + msg);
                break;
        }
    }
}
