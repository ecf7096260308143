/*
 * Opens the mine tab and clicks each row in turn. The settings and FAQ rows must open
 * MirrorSettingActivity and TutorialActivity, the privacy and Bluetooth rows fire a view intent
 * and a settings intent, and the login row asks for storage read permission.
 */
package com.solnero.app.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.bluberry.screengo.R;
import com.solnero.app.ui.activity.MirrorSettingActivity;
import com.solnero.app.ui.activity.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.AndroidHost;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

    @Test
    public void eachMineRowOpensItsScreenOrIntent() {
        Activity main = AndroidHost.start();
        main.findViewById(R.id.nav_mine).performClick();
        // runPending follows each click whose result is found through AndroidHost.activity; the
        // privacy and Bluetooth intents are read from Robolectric's queue of started activities
        // instead.
        AndroidHost.runPending();

        main.findViewById(R.id.setting_layout_id).performClick();
        AndroidHost.runPending();
        assertNotNull(AndroidHost.activity(MirrorSettingActivity.class));

        main.findViewById(R.id.rl_faqs).performClick();
        AndroidHost.runPending();
        assertNotNull(AndroidHost.activity(TutorialActivity.class));

        main.findViewById(R.id.rl_privacy).performClick();
        // getNextStartedActivity takes the intent off that queue, so the Bluetooth check reads the
        // one that follows.
        Intent privacy = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        // Only the path is compared, so the scheme and host are not fixed by this test.
        assertEquals("/privacy.html", privacy.getData().getPath());

        main.findViewById(R.id.rl_bluetooth).performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // The login row asks for storage read access.
        main.findViewById(R.id.llLogin).performClick();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }
}
