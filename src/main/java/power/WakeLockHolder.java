package power;

import android.net.wifi.WifiManager;
import android.os.PowerManager;

/**
 * The Wi-Fi and wake locks MainService holds while it runs.
 */
public final class WakeLockHolder {
    public WifiManager.WifiLock wifiLock;
    public PowerManager.WakeLock wakeLock;
}
