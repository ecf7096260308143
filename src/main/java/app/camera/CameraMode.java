package app.camera;

import com.google.zxing.DecodeHintType;
import com.king.zxing.DecodeFormatManager;

import java.util.Map;

/**
 * The formats the scan decodes, as ZXing Lite's DecodeFormatManager gives them: PRIMARY only QR
 * codes, SECONDARY the default set.
 */
public enum CameraMode {
    PRIMARY(DecodeFormatManager.QR_CODE_HINTS),
    SECONDARY(DecodeFormatManager.DEFAULT_HINTS);

    public final Map<DecodeHintType, Object> hints;

    CameraMode(Map<DecodeHintType, Object> hints) {
        this.hints = hints;
    }
}
