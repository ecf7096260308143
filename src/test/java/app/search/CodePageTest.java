/*
 * A Robolectric test of the Code page registers two ReceiverStandIns, one carrying this device's
 * own cast code. It then checks that the cast button enables only for the code of a found receiver
 * other than this device, and that tapping it makes the receiver record CONNECT.
 */
package app.search;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import androidx.viewpager2.widget.ViewPager2;

import com.bluberry.screengo.R;
import com.fenvinia.model.SinkMgr;
import com.fenvinia.settings.Setting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.AndroidHost;
import stubs.receiver.ReceiverStandIn;

/** Typing a found receiver's cast code on the Code page connects to it. */
@RunWith(RobolectricTestRunner.class)
public class CodePageTest {
    private ReceiverStandIn receiver;
    private ReceiverStandIn self;

    /**
     * Unregisters and closes both receivers and empties SinkMgr, so the next test starts with no
     * receivers and no current sink.
     */
    @After
    public void tearDown() throws Exception {
        receiver.unregister();
        receiver.close();
        self.unregister();
        self.close();
        SinkMgr.get().clear();
        SinkMgr.get().setCurrent(null);
    }

    @Test
    public void onlyAFoundReceiversCodeEnablesCastAndTappingItConnects() throws Exception {
        receiver = new ReceiverStandIn("445566", "Kitchen TV", 1);
        Activity activity = AndroidHost.start();
        receiver.register(activity);
        // This device itself, found as a receiver too.
        self = new ReceiverStandIn(Setting.getInstance().getCastCode(), "This phone", 3);
        self.register(activity);
        HostWait.until(() -> SinkMgr.get().getSinkList().size() == 2);
        ViewPager2 pager = activity.findViewById(R.id.pager);
        // Index 2 of the pager is the Code page; its views exist only once the page is built,
        // hence the wait that follows.
        pager.setCurrentItem(2, false);
        HostWait.until(() -> activity.findViewById(R.id.et_code) != null);
        EditText code = activity.findViewById(R.id.et_code);
        Button cast = activity.findViewById(R.id.cast_start_btn);

        // An empty code, an unknown code and this device's own code all leave the button disabled,
        // even though the own code is in the sink list.
        code.setText("");
        assertFalse(cast.isEnabled());
        code.setText("999999");
        assertFalse(cast.isEnabled());
        code.setText(Setting.getInstance().getCastCode());
        assertFalse(cast.isEnabled());

        code.setText("445566");
        assertTrue(cast.isEnabled());
        cast.performClick();
        // Once tapped, the button turns disabled again, and the receiver should then record a
        // CONNECT command.
        assertFalse(cast.isEnabled());
        HostWait.until(() -> receiver.commands.contains("CONNECT"));
    }
}
