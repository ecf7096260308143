package app.scan;

import android.content.Context;

import com.king.zxing.manager.BeepManager;

import java.io.Closeable;

/**
 * The beep that a decoded code plays, through ZXing Lite's BeepManager; it sounds only while
 * enabled.
 */
public final class ScanResources implements Closeable {
    public boolean enabled;
    private final BeepManager beepManager;

    public ScanResources(Context context) {
        this.beepManager = new BeepManager(context);
    }

    public void beep() {
        beepManager.setPlayBeep(enabled);
        beepManager.playBeepSoundAndVibrate();
    }

    @Override
    public void close() {
        beepManager.close();
    }
}
