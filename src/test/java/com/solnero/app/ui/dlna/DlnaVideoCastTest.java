package com.solnero.app.ui.dlna;

import static com.solnero.app.ui.dlna.DlnaPhotoCastTest.addMedia;
import static com.solnero.app.ui.dlna.DlnaPhotoCastTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.bluberry.screengo.R;

import org.fourthline.cling.support.model.TransportState;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import app.dlna2.SeekListener;
import renderer.RendererStandIn;

@RunWith(RobolectricTestRunner.class)
public class DlnaVideoCastTest {
    /**
     * Serves only for its setup, helpers and tv field.
     */
    private final DlnaPhotoCastTest device = new DlnaPhotoCastTest();
    private File first;
    private File second;

    @Before
    public void setUp() throws Exception {
        device.setUp();
        // The grid lists the newest video first.
        second = addMedia("video", "second.mp4", mp4(60), 60000);
        // Row durations are milliseconds and match the headers: 60000 for mp4(60), 100000 for
        // mp4(100).
        first = addMedia("video", "first.mp4", mp4(100), 100000);
    }

    @After
    public void tearDown() {
        device.tearDown();
    }

    /** An MP4 header (ftyp, moov with mvhd) for a video of the given length. */
    static byte[] mp4(int seconds) {
        // 16 bytes of ftyp, the 8-byte moov header and a 108-byte mvhd: 132 in all.
        ByteBuffer b = ByteBuffer.allocate(16 + 8 + 108);
        b.putInt(16).put("ftypisom".getBytes()).putInt(0);
        b.putInt(8 + 108).put("moov".getBytes());
        // After version-flags, creation and modification time (all zero) come a timescale of 1000
        // units a second and the duration in units: mp4(100) holds 100000, or 100 seconds. The
        // unwritten rest of mvhd stays zero.
        b.putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(seconds * 1000);
        return b.array();
    }

    /** The video grid, a tap on the first video, and VideoViewActivity started as the tap asks. */
    private VideoViewActivity openFirstVideo() throws Exception {
        ShowMediaActivity media = Robolectric.buildActivity(ShowMediaActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShowMediaActivity.class).putExtra("media", "video")).setup().get();
        RecyclerView grid = media.recyclerView;
        waitFor("the grid", () -> grid.getAdapter() != null && grid.getChildCount() == 2);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The tap's intent is read here, and its data Uri is registered below with
        // ShadowMediaPlayer as 100000 ms long with no preparation delay.
        Intent play = shadowOf(media).getNextStartedActivity();
        // The device's decoder knows the video.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), play.getData()),
                new ShadowMediaPlayer.MediaInfo(100000, 0));
        return Robolectric.buildActivity(VideoViewActivity.class, play).setup().get();
    }

    /** The cast menu of VideoViewActivity, the renderer chosen, and the control screen it opens. */
    private DmcViewActivity castToRenderer(VideoViewActivity video) throws Exception {
        waitFor("the renderer", device::rendererFound);
        video.onOptionsItemSelected(new RoboMenuItem(R.id.action_cast));
        ListView list = video.deviceDialog.deviceList;
        int row = device.rowOf(list);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        waitFor("the control screen", () -> shadowOf(video).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(DmcViewActivity.class, shadowOf(video).getNextStartedActivity()).setup().get();
    }

    @Test
    public void videoPlaysHereAndIsCastFromItsMenu() throws Exception {
        VideoViewActivity video = openFirstVideo();
        waitFor("local playback", () -> video.videoView.isPlaying());

        castToRenderer(video);
        waitFor("the renderer to play", () -> device.tv.state == TransportState.PLAYING && device.tv.content != null);
        assertArrayEquals(Files.readAllBytes(first.toPath()), device.tv.content);
    }

    @Test
    public void controlScreenDrivesTheRenderer() throws Exception {
        DmcViewActivity control = castToRenderer(openFirstVideo());
        RendererStandIn tv = device.tv;
        // 100 matches the 100 seconds written into first.mp4's header.
        waitFor("playing with its length known", () -> tv.state == TransportState.PLAYING && control.trackDuration == 100);

        control.playButton.performClick();
        waitFor("pause", () -> tv.state == TransportState.PAUSED_PLAYBACK && control.deviceController.state == 2);
        control.playButton.performClick();
        waitFor("resume", () -> tv.state == TransportState.PLAYING && control.deviceController.state == 1);

        control.seekBar.setProgress(50);
        // The listener is called directly, as the end of a drag would call it.
        new SeekListener(control).onStopTrackingTouch(control.seekBar);
        // The range 50 to 59 leaves room for playback moving on after the seek.
        waitFor("seek to 0:00:50", () -> tv.position() >= 50 && tv.position() < 60);

        waitFor("the renderer's volume read", () -> control.volume == tv.volume);
        control.volUpButton.performClick();
        waitFor("volume up by 10", () -> tv.volume == 40);

        control.nextButton.performClick();
        // Next must reach second.mp4, the only other video.
        waitFor("the next video", () -> tv.uri.endsWith("/" + second.getName()) && tv.state == TransportState.PLAYING);
    }
}
