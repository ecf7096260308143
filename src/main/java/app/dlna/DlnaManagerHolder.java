/*
 * Builds the single DlnaManager when the class is first loaded, initializing Cling before wiring a
 * main-looper handler, an empty listener list, a registry forwarder and a broadcast receiver.
 */
package app.dlna;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import cling.ClingInitializer;

public abstract class DlnaManagerHolder {
    public static final DlnaManager instance;

    static {
        // 初始化函数
        DlnaManager dlnaManager = new DlnaManager();
        ClingInitializer.init();
        dlnaManager.handler = new Handler(Looper.getMainLooper());
        dlnaManager.listeners = new ArrayList<>();
        dlnaManager.registryForwarder = new RegistryEventForwarder(dlnaManager);
        dlnaManager.receiver = new AppBroadcastReceiver(0, dlnaManager);
        instance = dlnaManager;
    }

}
