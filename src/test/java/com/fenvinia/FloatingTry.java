package com.fenvinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.fenvinia.util.Action;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubs.host.AndroidHost;

@RunWith(RobolectricTestRunner.class)
public class FloatingTry {
    @Test
    public void tryIt() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Activity activity = AndroidHost.start();
        Action.broadcast(activity, "local.cast.started");
        for (int i = 0; i < 50; i++) { AndroidHost.runPending(); Thread.sleep(50); }
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        System.out.println("VIEWS " + ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews());
    }
}
