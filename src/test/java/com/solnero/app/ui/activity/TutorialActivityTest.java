/*
 * Walks from the app's Mine tab to the tutorial list, opens one row's detail page, and checks that
 * its copy control puts the ktp_website string on the system clipboard.
 */
package com.solnero.app.ui.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;

import com.bluberry.screengo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.AndroidHost;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    @Test
    public void aRowOpensItsDetailPageWhoseLinkCopies() {
        Activity main = AndroidHost.start();
        main.findViewById(R.id.nav_mine).performClick();
        AndroidHost.runPending();
        main.findViewById(R.id.rl_faqs).performClick();
        AndroidHost.runPending();

        // Each hop is followed by AndroidHost.runPending before the next screen is looked up.
        AndroidHost.activity(TutorialActivity.class).findViewById(R.id.l1).performClick();
        AndroidHost.runPending();
        TutorDetailTvActivity page = AndroidHost.activity(TutorDetailTvActivity.class);
        page.findViewById(R.id.tv_copy).performClick();

        // Robolectric's clipboard service keeps the clip set by the click within this test.
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(page.getString(R.string.ktp_website), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
