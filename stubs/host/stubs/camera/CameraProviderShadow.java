// Stands in for the phone's camera behind CameraX, which Robolectric has not got: binding the
// preview and image analysis to a lifecycle succeeds and records them (ImageAnalysisShadow then
// hands them frames).
package stubs.camera;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.camera.core.impl.utils.futures.Futures;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Implements(ProcessCameraProvider.class)
public class CameraProviderShadow {
    /**
     * The use cases bound now, in the order the app bound them.
     */
    public static final List<UseCase> bound = new ArrayList<>();

    @Implementation
    protected static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return Futures.immediateFuture(ReflectionHelpers.getStaticField(ProcessCameraProvider.class, "sAppInstance"));
    }

    @Implementation
    protected Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        bound.addAll(Arrays.asList(useCases));
        return null;
    }

    @Implementation
    protected void unbindAll() {
        bound.clear();
    }

    @Resetter
    public static void reset() {
        bound.clear();
    }
}
