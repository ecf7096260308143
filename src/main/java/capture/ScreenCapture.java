/*
 * Turns the user's capture consent into a MediaProjection and mirrors the screen onto a virtual
 * display that draws into a given surface, usually the video encoder's input. start must run
 * before resize or setSurface, which do nothing without a display. stop releases the display and
 * then the projection, and running tracks whether capture is live.
 */
package capture;

import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

/**
 * The screen capture: the projection the user consented to, shown on a virtual display whose
 * surface is the encoder's input.
 */
public final class ScreenCapture {
    public final MediaProjectionManager projectionManager;
    public MediaProjection projection;
    public VirtualDisplay virtualDisplay;
    public volatile boolean running;

    public ScreenCapture(Context context) {
        projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    public void start(int resultCode, Intent data, int width, int height, int dpi, Surface surface) {
        projection = projectionManager.getMediaProjection(resultCode, data);
        // The callback runs on the main thread when the projection ends, including when it is
        // stopped from outside this class, and it only clears running.
        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                Log.d("ScreenCapture", "projection stopped");
                running = false;
            }
        }, new Handler(Looper.getMainLooper()));
        // AUTO_MIRROR makes the display show the main screen's content at the given size and
        // density.
        virtualDisplay = projection.createVirtualDisplay("ScreenCast", width, height, dpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface, null, null);
        running = true;
    }

    public void setSurface(Surface surface) {
        if (virtualDisplay != null) {
            virtualDisplay.setSurface(surface);
        }
    }

    /**
     * Used after the encoder is recreated: the display takes the new size and the new encoder's
     * surface.
     */
    public void resize(int width, int height, int dpi, Surface surface) {
        if (virtualDisplay != null) {
            virtualDisplay.resize(width, height, dpi);
            virtualDisplay.setSurface(surface);
        }
    }

    public void stop() {
        running = false;
        // The display is released before its projection, and both fields are nulled, so a second
        // stop does nothing more.
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (projection != null) {
            projection.stop();
            projection = null;
        }
    }
}
