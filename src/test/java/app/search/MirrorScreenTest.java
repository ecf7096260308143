package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.res.Configuration;
import android.media.projection.MediaProjectionManager;
import android.view.WindowManager;
import android.widget.ListView;

import com.bluberry.screengo.R;
import com.fenvinia.model.SinkMgr;
import com.fenvinia.service.DisplayService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubs.host.AndroidHost;
import stubs.receiver.ReceiverStandIn;

/** Issue 5: tapping a receiver on the Search page mirrors the screen to it, or shows why not. */
@RunWith(RobolectricTestRunner.class)
public class MirrorScreenTest {
    private ReceiverStandIn receiver;

    @After
    public void tearDown() throws Exception {
        receiver.unregister();
        receiver.close();
        SinkMgr.get().clear();
        SinkMgr.get().setCurrent(null);
    }

    private Activity tapReceiver(String reply, boolean allowCapture) throws Exception {
        receiver = new ReceiverStandIn("333333", "Bedroom TV", 1);
        receiver.reply = reply;
        Activity activity = AndroidHost.start();
        receiver.register(activity);
        if (!allowCapture) {
            String consent = ((MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                    .createScreenCaptureIntent().getComponent().getClassName();
            AndroidHost.answers.put(consent, intent -> new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, null));
        }
        ListView rows = activity.findViewById(R.id.id_myList);
        HostWait.until(() -> rows.getAdapter().getCount() == 1);
        // No floating button before a cast.
        assertFalse(floatingButtonShown(activity));
        shadowOf(rows).performItemClick(0);
        return activity;
    }

    private static boolean floatingButtonShown(Activity activity) {
        WindowManager windows = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().stream()
                .anyMatch(v -> v.findViewById(R.id.iv_float) != null);
    }

    @Test
    public void anAcceptingReceiverGetsTheStreamAndTheFloatingButtonShows() throws Exception {
        Activity activity = tapReceiver("ACCEPT", true);
        HostWait.until(() -> receiver.rtpPackets.size() >= 5 && receiver.heartbeatBytes > 0);
        assertTrue(receiver.sdp, receiver.sdp.contains("a=rtpmap:96 H264/90000"));
        assertEquals("CONNECT", receiver.commands.get(0));
        assertTrue(receiver.commands.get(1).startsWith("STREAM_START@"));
        HostWait.until(() -> floatingButtonShown(activity));

        // Rotation: the new size goes out on the heartbeat and the encoder restarts at that size.
        RuntimeEnvironment.setQualifiers("+land");
        Configuration land = new Configuration(activity.getResources().getConfiguration());
        DisplayService.Companion.getINSTANCE().onConfigurationChanged(land);
        HostWait.until(() -> receiver.videoSize != null);
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, receiver.videoSize[0]);
        assertTrue(receiver.videoSize[1] > receiver.videoSize[2]);
        int before = receiver.rtpPackets.size();
        HostWait.until(() -> receiver.rtpPackets.size() > before + 5);
        assertEquals(receiver.videoSize[1] * 16, DisplayService.Companion.getINSTANCE().streamer.videoWidth);
    }

    @Test
    public void aRefusedCaptureCancelsAtTheReceiver() throws Exception {
        Activity activity = tapReceiver("ACCEPT", false);
        HostWait.until(() -> receiver.commands.contains("CANCEL"));
        assertEquals(activity.getString(R.string.msg_capture_refused), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusingBusyAndFailingReceiversShowTheirMessages() throws Exception {
        String[] replies = {"REFUSE", "BUSY", "ERROR"};
        int[] messages = {R.string.msg_sink_refused, R.string.msg_sink_busy, R.string.msg_conn_failed};
        for (int i = 0; i < replies.length; i++) {
            if (i > 0) {
                tearDown();
            }
            Activity activity = tapReceiver(replies[i], true);
            String message = activity.getString(messages[i]);
            HostWait.until(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        }
    }
}
