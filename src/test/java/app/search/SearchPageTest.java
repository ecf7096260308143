/*
 * A Robolectric test of the Search page on first run accepts the privacy dialog and lets the
 * 10-second search run out to the not-found view. It then registers two ReceiverStandIns, checks
 * their names and icons in the list, and removes one to see the list shrink.
 */
package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bluberry.screengo.R;
import com.fenvinia.model.SinkMgr;
import com.fenvinia.settings.Setting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubs.host.AndroidHost;
import stubs.receiver.ReceiverStandIn;

/** The Search page lists the receivers NSD finds and keeps the list current; first-run privacy dialog. */
@RunWith(RobolectricTestRunner.class)
public class SearchPageTest {
    /**
     * Empties SinkMgr so receivers found here do not carry into later tests.
     */
    @After
    public void tearDown() {
        SinkMgr.get().clear();
    }

    @Test
    public void listsFoundReceiversDropsLostOnesAndShowsNotFoundWithNone() throws Exception {
        Activity activity = AndroidHost.start();
        View searching = activity.findViewById(R.id.rl_searching);
        View notFound = activity.findViewById(R.id.layout_not_found_dev);
        View list = activity.findViewById(R.id.home_device_list);
        ListView rows = activity.findViewById(R.id.id_myList);

        // First run: the privacy dialog; its link opens the policy page and OK closes it.
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        // The first-run flag is already cleared while the dialog is still showing.
        assertFalse(Setting.getInstance().isFirstRun());
        privacy.findViewById(R.id.privacy_policy).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        privacy.findViewById(R.id.bt_ok).performClick();
        assertFalse(privacy.isShowing());

        // None on the network: searching, then not found 10 s later.
        HostWait.until(() -> searching.getVisibility() == View.VISIBLE);
        // Moves the main looper's clock forward 10 s, so the search timeout fires without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        HostWait.until(() -> notFound.getVisibility() == View.VISIBLE && searching.getVisibility() == View.GONE);

        ReceiverStandIn tv = new ReceiverStandIn("111111", "Living room TV", 1);
        // The third argument differs between the two, and the icon checks below expect 1 to show
        // icon_tv and 2 to show icon_diannao.
        ReceiverStandIn pc = new ReceiverStandIn("222222", "Office PC", 2);
        tv.register(activity);
        pc.register(activity);
        HostWait.until(() -> list.getVisibility() == View.VISIBLE && rows.getAdapter().getCount() == 2);
        // populateItems lays out the rows so that getChildAt can reach them; it is repeated after
        // each change to the list.
        shadowOf(rows).populateItems();
        assertEquals("Living room TV", name(rows, 0));
        assertEquals("Office PC", name(rows, 1));
        assertEquals(R.mipmap.icon_tv, icon(rows, 0));
        assertEquals(R.mipmap.icon_diannao, icon(rows, 1));

        // Unregistering the TV makes NSD report it lost, so the list drops to the PC alone.
        tv.unregister();
        HostWait.until(() -> rows.getAdapter().getCount() == 1);
        shadowOf(rows).populateItems();
        assertEquals("Office PC", name(rows, 0));
        pc.unregister();
        tv.close();
        pc.close();
    }

    /**
     * Reads a row's id_name text; the rows must be populated first.
     */
    private static String name(ListView rows, int i) {
        return ((TextView) rows.getChildAt(i).findViewById(R.id.id_name)).getText().toString();
    }

    /**
     * Returns the resource id that the row's device_icon drawable was created from.
     */
    private static int icon(ListView rows, int i) {
        return shadowOf(((ImageView) rows.getChildAt(i).findViewById(R.id.device_icon)).getDrawable()).getCreatedFromResId();
    }
}
