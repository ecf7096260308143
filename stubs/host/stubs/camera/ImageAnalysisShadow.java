// Part of the camera stand-in: a frame goes to the analyzer that the app set on its image
// analysis, on the analyzer's own executor, as a camera frame would.
package stubs.camera;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.Executor;

@Implements(ImageAnalysis.class)
public class ImageAnalysisShadow {
    private Executor executor;
    private ImageAnalysis.Analyzer analyzer;

    @Implementation
    protected void setAnalyzer(Executor executor, ImageAnalysis.Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    public void deliver(ImageProxy frame) {
        executor.execute(() -> analyzer.analyze(frame));
    }
}
