/*
 * Robolectric tests of screen mirroring from the Search page. Each test goes through tapReceiver,
 * which starts the app with a receiver set to a given reply and can cancel the screen-capture
 * consent. It waits until exactly that receiver is listed and then taps it. The tests check what
 * the receiver gets: commands, the SDP, video and AAC audio RTP packets, size updates on the
 * heartbeat after rotation, and a new command channel on a repeat tap. Otherwise they check the
 * toast shown for refusal, busy, error or cancelled capture.
 */
package app.search;

import static org.junit.Assert.assertArrayEquals;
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
import com.fenvinia.settings.Setting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;

import stubs.audio.PlaybackAudio;
import stubs.host.AndroidHost;
import stubs.receiver.ReceiverStandIn;

/** Tapping a receiver on the Search page mirrors the screen to it, or shows why not. */
@RunWith(RobolectricTestRunner.class)
public class MirrorScreenTest {
    // What the phone plays: one second of 16-bit stereo whose frame i holds i on both channels.
    private static final byte[] MUSIC = new byte[48000 * 4];

    static {
        // Frame i's two channels each hold i as little-endian 16 bits; for i = 300 both get 0x2C
        // then 0x01. Since 48000 fits in 16 bits, a sample's value names its frame.
        for (int i = 0; i < 48000; i++) {
            MUSIC[4 * i] = MUSIC[4 * i + 2] = (byte) i;
            MUSIC[4 * i + 1] = MUSIC[4 * i + 3] = (byte) (i >> 8);
        }
    }

    private ReceiverStandIn receiver;

    @After
    public void tearDown() throws Exception {
        receiver.unregister();
        receiver.close();
        SinkMgr.get().clear();
        SinkMgr.get().setCurrent(null);
    }

    /**
     * reply is set on the receiver before it registers; the tests pass ACCEPT, REFUSE, BUSY or
     * ERROR. With allowCapture false, the consent activity is answered with RESULT_CANCELED.
     */
    private Activity tapReceiver(String reply, boolean allowCapture) throws Exception {
        receiver = new ReceiverStandIn("333333", "Bedroom TV", 1);
        receiver.reply = reply;
        Activity activity = AndroidHost.start();
        PlaybackAudio.playing = MUSIC;
        receiver.register(activity);
        if (!allowCapture) {
            // The consent activity's class is read from the platform's capture intent, so the
            // canned answer matches whatever component it names.
            String consent = ((MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                    .createScreenCaptureIntent().getComponent().getClassName();
            AndroidHost.answers.put(consent, intent -> new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, null));
        }
        ListView rows = activity.findViewById(R.id.id_myList);
        // Only this receiver: one of an earlier test may still be listed until NSD reports it lost.
        String host = receiver.commandServer.getInetAddress().getHostAddress();
        HostWait.until(() -> rows.getAdapter().getCount() == 1 && SinkMgr.get().getSinkList().size() == 1
                && SinkMgr.get().getSinkByHost(host) != null);
        // No floating button before a cast.
        assertFalse(floatingButtonShown(activity));
        // Taps row 0, which the wait above guarantees is this test's receiver.
        shadowOf(rows).performItemClick(0);
        return activity;
    }

    /**
     * The floating button counts as shown when any view added to the window manager contains
     * iv_float.
     */
    private static boolean floatingButtonShown(Activity activity) {
        WindowManager windows = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().stream()
                .anyMatch(v -> v.findViewById(R.id.iv_float) != null);
    }

    @Test
    public void anAcceptingReceiverGetsTheStreamAndTheFloatingButtonShows() throws Exception {
        Activity activity = tapReceiver("ACCEPT", true);
        // Waits for at least five video RTP packets and some heartbeat bytes, then checks that the
        // SDP offers H.264 as payload type 96 and that CONNECT precedes STREAM_START.
        HostWait.until(() -> receiver.rtpPackets.size() >= 5 && receiver.heartbeatBytes > 0);
        assertTrue(receiver.sdp, receiver.sdp.contains("a=rtpmap:96 H264/90000"));
        assertEquals("CONNECT", receiver.commands.get(0));
        assertTrue(receiver.commands.get(1).startsWith("STREAM_START@"));
        HostWait.until(() -> floatingButtonShown(activity));

        // Sound is System sound as the settings come: the playing music goes out as a second track,
        // AAC LC 48 kHz stereo (RFC 3640), each packet one access unit of the samples as played.
        assertTrue(receiver.sdp, receiver.sdp.contains("m=audio 0 RTP/AVP 97\r\na=rtpmap:97 MPEG4-GENERIC/48000/2"));
        assertTrue(receiver.sdp, receiver.sdp.contains(";config=1190;sizelength=13;"));
        HostWait.until(() -> receiver.audioPackets.size() >= 3);
        byte[] packet = receiver.audioPackets.get(2);
        // The RTP payload type is the low seven bits of the second header byte; the top bit is the
        // marker.
        assertEquals(97, packet[1] & 0x7f);
        // After the 12-byte RTP header and the 2-byte AU-headers-length comes one AU header of 13
        // size bits and 3 index bits. So the payload starts at byte 16 and must fill the rest of
        // the packet.
        int size = (packet[14] & 0xff) << 5 | (packet[15] & 0xff) >> 3;
        assertEquals(packet.length - 16, size);
        // The first sample's value is its frame number in MUSIC, which fixes where the expected
        // bytes begin; the modulo lets them run past the end and back to the start.
        int first = (packet[16] & 0xff) | (packet[17] & 0xff) << 8;
        byte[] played = new byte[size];
        for (int i = 0; i < size; i++) {
            played[i] = MUSIC[(4 * first + i) % MUSIC.length];
        }
        assertArrayEquals(played, Arrays.copyOfRange(packet, 16, packet.length));

        // Rotation: the new size goes out on the heartbeat and the encoder restarts at that size.
        RuntimeEnvironment.setQualifiers("+land");
        Configuration land = new Configuration(activity.getResources().getConfiguration());
        DisplayService.Companion.getINSTANCE().onConfigurationChanged(land);
        HostWait.until(() -> receiver.videoSize != null);
        // videoSize holds the orientation, then the width and the height as sent on the heartbeat;
        // in landscape the width exceeds the height.
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, receiver.videoSize[0]);
        assertTrue(receiver.videoSize[1] > receiver.videoSize[2]);
        // More than five further packets after the size change show the encoder running again; its
        // width must equal the heartbeat width times 16.
        int before = receiver.rtpPackets.size();
        HostWait.until(() -> receiver.rtpPackets.size() > before + 5);
        assertEquals(receiver.videoSize[1] * 16, DisplayService.Companion.getINSTANCE().streamer.videoWidth);
    }

    @Test
    public void aCastStartedInLandscapeFollowsTheTurnToPortrait() throws Exception {
        // The app starts afresh with the phone held in landscape.
        DisplayService.Companion.setINSTANCE(null);
        RuntimeEnvironment.setQualifiers("+land");
        Activity activity = tapReceiver("ACCEPT", true);
        HostWait.until(() -> receiver.rtpPackets.size() >= 5);
        RuntimeEnvironment.setQualifiers("+port");
        Configuration portrait = new Configuration(activity.getResources().getConfiguration());
        DisplayService.Companion.getINSTANCE().onConfigurationChanged(portrait);
        HostWait.until(() -> receiver.videoSize != null);
        assertEquals(Configuration.ORIENTATION_PORTRAIT, receiver.videoSize[0]);
    }

    @Test
    public void tappingTheReceiverAgainClosesTheEarlierCommandChannel() throws Exception {
        Activity activity = tapReceiver("ACCEPT", true);
        HostWait.until(() -> receiver.rtpPackets.size() >= 5);
        shadowOf((ListView) activity.findViewById(R.id.id_myList)).performItemClick(0);
        // A later second CONNECT together with exactly one closed command channel shows that the
        // earlier channel was closed on reconnecting.
        HostWait.until(() -> receiver.commands.lastIndexOf("CONNECT") > 0 && receiver.commandChannelsClosed == 1);
    }

    @Test
    public void withNoSoundTheStreamIsVideoOnly() throws Exception {
        Setting.getInstance().setEncodeAudio(Setting.EncodeAudio.OFF);
        tapReceiver("ACCEPT", true);
        HostWait.until(() -> receiver.rtpPackets.size() >= 5);
        assertFalse(receiver.sdp, receiver.sdp.contains("m=audio"));
        assertTrue(receiver.audioPackets.isEmpty());
    }

    @Test
    public void aRefusedCaptureCancelsAtTheReceiver() throws Exception {
        Activity activity = tapReceiver("ACCEPT", false);
        HostWait.until(() -> receiver.commands.contains("CANCEL"));
        // Cancelling consent sends CANCEL to the receiver and toasts the capture-refused message.
        assertEquals(activity.getString(R.string.msg_capture_refused), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusingBusyAndFailingReceiversShowTheirMessages() throws Exception {
        String[] replies = {"REFUSE", "BUSY", "ERROR"};
        int[] messages = {R.string.msg_sink_refused, R.string.msg_sink_busy, R.string.msg_conn_failed};
        for (int i = 0; i < replies.length; i++) {
            // Each pass after the first calls tearDown itself, because tapReceiver makes a new
            // receiver and waits for a list of exactly one.
            if (i > 0) {
                tearDown();
            }
            Activity activity = tapReceiver(replies[i], true);
            String message = activity.getString(messages[i]);
            HostWait.until(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        }
    }
}
