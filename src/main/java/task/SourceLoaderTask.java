package task;

import android.net.Uri;
import android.os.AsyncTask;

import com.solnero.app.ui.dlna.VideoViewActivity;

import bridge.CallbackHolder;
import source.VideoSource;

/**
 * Makes the VideoSource of a Uri off the main thread and hands it to the callback.
 */
public final class SourceLoaderTask extends AsyncTask<Uri, Void, VideoSource> {
    public VideoViewActivity activity;
    public CallbackHolder callback;

    @Override
    protected VideoSource doInBackground(Uri... uris) {
        return new VideoSource(activity.getApplicationContext(), uris[0]);
    }

    @Override
    protected void onPostExecute(VideoSource source) {
        callback.onResult(source);
    }
}
