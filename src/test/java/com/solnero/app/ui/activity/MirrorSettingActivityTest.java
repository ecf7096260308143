/*
 * Drives the mirror settings screen of the running app: mineTab starts the app through AndroidHost
 * and clicks the Mine tab, and open taps the settings row and fetches the screen. One test picks
 * choices, re-initialises Setting and checks both the values and the switches of a reopened
 * screen. The other turns H.265 on and follows the delayed restart on the main looper's clock.
 */
package com.solnero.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.CompoundButton;

import com.bluberry.screengo.R;
import com.fenvinia.settings.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.host.AndroidHost;

@RunWith(RobolectricTestRunner.class)
public class MirrorSettingActivityTest {

    /** The mirror settings screen, opened from the Mine tab of the started app. */
    private static MirrorSettingActivity open(Activity main) {
        main.findViewById(R.id.setting_layout_id).performClick();
        AndroidHost.runPending();
        return AndroidHost.activity(MirrorSettingActivity.class);
    }

    private static Activity mineTab() {
        Activity main = AndroidHost.start();
        main.findViewById(R.id.nav_mine).performClick();
        AndroidHost.runPending();
        return main;
    }

    /**
     * Every checked id must be a CompoundButton, or the cast fails.
     */
    private static boolean checked(Activity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    @Test
    public void choicesAreStoredAndReadBackOnReopening() {
        Activity main = mineTab();
        MirrorSettingActivity activity = open(main);
        activity.findViewById(R.id.l3).performClick();
        activity.findViewById(R.id.audiol2).performClick();
        activity.findViewById(R.id.lFps60).performClick();
        activity.finish();

        // Read again from the preferences file, as the next start of the app does.
        Setting.init(RuntimeEnvironment.getApplication());
        // These values come from the three clicks above after a fresh Setting.init, so they were
        // written to storage and not just held in memory.
        assertEquals(3, Setting.getInstance().getEncodeBitrate());
        assertEquals(Setting.EncodeAudio.MIC, Setting.getInstance().getEncodeAudio());
        assertEquals(60, Setting.getInstance().getFrameRate());

        // The reopened screen is started from the same main activity, so its switches must reflect
        // the stored values.
        MirrorSettingActivity reopened = open(main);
        assertTrue(checked(reopened, R.id.rb3));
        // Paired checks show that each group holds a single choice.
        assertFalse(checked(reopened, R.id.rb1));
        assertTrue(checked(reopened, R.id.audio2));
        assertFalse(checked(reopened, R.id.audio3));
        assertFalse(checked(reopened, R.id.swSysSound));
        assertTrue(checked(reopened, R.id.swFps60));
        assertFalse(checked(reopened, R.id.swUse265));
    }

    @Test
    public void turningH265OnRestartsTheApp() {
        MirrorSettingActivity activity = open(mineTab());
        activity.findViewById(R.id.lUse265).performClick();

        assertEquals(Setting.Encoder.H265, Setting.getInstance().getEncoder());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("重启"));
        // Right after the click nothing has been started yet; the restart is delayed.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Three seconds of main-looper time cover the delay before the restart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.solnero.app.MainActivity", restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Robolectric records the kill rather than ending the test process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
