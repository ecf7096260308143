package com.solnero.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.bluberry.screengo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    @Test
    public void aRowOpensItsDetailPageWhoseLinkCopies() {
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        activity.findViewById(R.id.l1).performClick();

        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(TutorDetailTvActivity.class.getName(), detail.getComponent().getClassName());
        TutorDetailTvActivity page = Robolectric.buildActivity(TutorDetailTvActivity.class, detail).setup().get();
        page.findViewById(R.id.tv_copy).performClick();

        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(page.getString(R.string.ktp_website), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
