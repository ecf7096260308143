package app.camera2;

import com.king.zxing.DecodeConfig;
import com.king.zxing.analyze.MultiFormatAnalyzer;

import app.camera.CameraOptions;

/**
 * Decodes each camera frame with ZXing Lite's MultiFormatAnalyzer, set up from the options.
 */
public final class ImageAnalyzer extends MultiFormatAnalyzer {

    public ImageAnalyzer(CameraOptions options) {
        super(new DecodeConfig().setHints(options.mode.hints).setMultiDecode(options.enabled).setAreaRectRatio(options.ratio));
    }
}
