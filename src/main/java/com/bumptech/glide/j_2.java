package com.bumptech.glide;

import android.util.Log;

import com.solnero.app.ui.dlna.DmcViewActivity;

import org.fourthline.cling.model.action.ActionInvocation;

import app.dlna2.PlayActionCallback;
import upnp.ActionResultListener;

/**
 * Result callbacks by kind: 4 is DmcViewActivity's (c) cast of the Uri in d, which goes on like a
 * Play from that screen.
 */
public final class j_2 implements ActionResultListener {
    public final Object c;
    public final Object d;
    public final int kind;

    public j_2(Object c, Object d, int kind) {
        this.c = c;
        this.d = d;
        this.kind = kind;
    }

    @Override
    public void onSuccess2(ActionInvocation actionInvocation) {
        switch (kind) {
            case 4:
                new PlayActionCallback((DmcViewActivity) c, 3).onSuccess2(actionInvocation);
                break;
        }
    }

    @Override
    public void onFailure2(ActionInvocation actionInvocation, int code, String msg) {
        switch (kind) {
            case 4:
                Log.e("DmcViewActivity", "playVideo() " + d + " failed: " + code + " " + msg);
                break;
        }
    }
}
