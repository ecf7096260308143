package app.camera;

/**
 * The decode settings of the scan (ZXing Lite's DecodeConfig): the formats, whether several
 * decode passes are made, and the share of the preview that is scanned.
 */
public final class CameraOptions {
    public CameraMode mode;
    public boolean enabled;
    public float ratio;
}
