package com.solnero.app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import app.search.HostWait;

import com.bluberry.screengo.R;
import com.solnero.app.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import stubs.host.AndroidHost;
import stubs.receiver.ReceiverStandIn;

/** The casting panel, the floating button, and stopping the cast. */
@RunWith(RobolectricTestRunner.class)
public class CastingPanelTest {
    private ReceiverStandIn receiver;

    @After
    public void tearDown() throws Exception {
        receiver.unregister();
        receiver.close();
    }

    @Test
    public void panelAndFloatingButtonFollowTheCastUntilItIsStopped() throws Exception {
        receiver = new ReceiverStandIn("333333", "Bedroom TV", 1);
        MainActivity activity = (MainActivity) AndroidHost.start();
        receiver.register(activity);
        ListView rows = activity.findViewById(R.id.id_myList);
        // The list fills only once the receiver is discovered, so clicking row 0 before this wait
        // would find no row.
        HostWait.until(() -> rows.getAdapter().getCount() == 1);
        shadowOf(rows).performItemClick(0);
        // Five or more RTP packets at the receiver show that the stream is flowing before the
        // panel is inspected.
        HostWait.until(() -> receiver.rtpPackets.size() >= 5);

        // Back from the capture consent, the cast tab shows the panel with the receiver's name.
        View root = ((CastFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment()).getView();
        View panel = root.findViewById(R.id.home_casting_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(activity.getString(R.string.cast_to, "Bedroom TV"), ((TextView) root.findViewById(R.id.textView8)).getText().toString());

        // The floating button floats over other apps; a tap brings the app back to the front.
        WindowManager windows = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // The button reaches the window manager some time after casting starts, so the test polls
        // until it is there and then fetches it.
        HostWait.until(() -> floating(windows) != null);
        View button = floating(windows);
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point make a tap rather than a drag.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Idling the main looper for a second lets anything the tap posted run before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent front = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());
        // FLAG_ACTIVITY_SINGLE_TOP lets an instance already on top take the intent instead of a
        // new one being created.
        assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);

        // Stop, confirmed in the dialog, ends the stream at the receiver; the panel and button go.
        root.findViewById(R.id.button_int_the_scaran_id).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.view3).performClick();
        // Both conditions are needed: the receiver has seen the stream end, and the floating view
        // has left the window manager.
        HostWait.until(() -> receiver.streamEnded && floating(windows) == null);
        assertFalse(dialog.isShowing());
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_cast_root).getVisibility());
    }

    /**
     * Returns the first attached view whose tree holds iv_float, since findViewById checks the
     * view itself and its descendants; returns null while none is attached.
     */
    private static View floating(WindowManager windows) {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
        for (View view : views) {
            if (view.findViewById(R.id.iv_float) != null) {
                return view;
            }
        }
        return null;
    }
}
