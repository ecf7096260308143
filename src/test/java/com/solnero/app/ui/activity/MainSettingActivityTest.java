/*
 * Checks two rows of the settings screen after a full Robolectric setup: one click must start
 * MirrorSettingActivity, the other must raise the update toast.
 */
package com.solnero.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.bluberry.screengo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainSettingActivityTest {

    @Test
    public void mirrorRowOpensMirrorSettingsAndUpdateRowAnswers() {
        MainSettingActivity activity = Robolectric.buildActivity(MainSettingActivity.class).setup().get();
        activity.findViewById(R.id.l1).performClick();
        // getNextStartedActivity consumes the recorded intent and is null if the click started
        // nothing.
        assertEquals(MirrorSettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.l2).performClick();
        assertEquals(activity.getString(R.string.update_check), ShadowToast.getTextOfLatestToast());
    }
}
