package app.dlna2;

import device.DeviceInfo;

public interface PlayCallback {

    /**
     * Called by startPlay with the chosen device before the media info is prepared.
     */
    void onPlayStarted(DeviceInfo device);
}
