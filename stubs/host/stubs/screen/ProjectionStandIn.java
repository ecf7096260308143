// Stands in for the system's screen projection: what the capture consent hands back when the user
// allows it (the projection token in the result intent, as the system's consent dialog returns).
package stubs.screen;

import android.app.ActivityOptions;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.os.RemoteException;

public final class ProjectionStandIn extends IMediaProjection.Stub {
    private IMediaProjectionCallback callback;
    public volatile boolean started;
    private ActivityOptions.LaunchCookie launchCookie;
    private int taskId = -1;

    /** The result intent of an allowed capture consent. */
    public static Intent consentResult() {
        Intent data = new Intent();
        data.putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new ProjectionStandIn());
        return data;
    }

    @Override public void start(IMediaProjectionCallback callback) { this.callback = callback; started = true; }
    @Override public void stop() throws RemoteException {
        started = false;
        if (callback != null) {
            callback.onStop();
        }
    }
    @Override public boolean canProjectAudio() { return true; }
    @Override public boolean canProjectVideo() { return true; }
    @Override public boolean canProjectSecureVideo() { return false; }
    @Override public int applyVirtualDisplayFlags(int flags) { return flags; }
    @Override public void registerCallback(IMediaProjectionCallback callback) { this.callback = callback; }
    @Override public void unregisterCallback(IMediaProjectionCallback callback) { this.callback = null; }
    @Override public ActivityOptions.LaunchCookie getLaunchCookie() { return launchCookie; }
    @Override public int getTaskId() { return taskId; }
    @Override public void setLaunchCookie(ActivityOptions.LaunchCookie cookie) { launchCookie = cookie; }
    @Override public void setTaskId(int id) { taskId = id; }
    @Override public boolean isValid() { return true; }
    @Override public void notifyVirtualDisplayCreated(int displayId) { }
}
