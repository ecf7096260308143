package app.search;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.host.AndroidHost;

/** Lets the host run, as time passes, until the app's threads and the stand-ins have done their part. */
public final class HostWait {
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            AndroidHost.runPending();
            Thread.sleep(40);
        }
        assertTrue(condition.getAsBoolean());
    }
}
