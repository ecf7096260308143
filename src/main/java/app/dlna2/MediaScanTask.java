/*
 * Queries the device MediaStore in the background and builds a list of MediaEntry for an activity.
 * The three-argument constructor sets mode 0, which reads images oldest first with an empty
 * duration. The two-argument constructor sets mode 1, which reads videos newest first along with
 * their durations. doInBackground fills results on a worker thread. onPostExecute then passes the
 * list to the holder's activity through setMediaList on the UI thread.
 */
package app.dlna2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.model.ModelUtil;

public final class MediaScanTask extends AsyncTask<Void, Integer, List<MediaEntry>> {

    /**
     * 0 scans images and 1 scans videos; the value is fixed by which constructor was used.
     */
    public final int mode;
    public final Context context;
    public final Object callback;
    /**
     * Filled by doInBackground and returned as its result. AsyncTask allows a task to execute only
     * once, so the list is never refilled.
     */
    public final ArrayList results;

    /**
     * The byte argument only selects this overload; its value is never read.
     */
    public MediaScanTask(Context context, MediaActivityHolder mediaActivityHolder,byte variant) {
        this.mode = 0;
        this.context = context;
        this.callback = mediaActivityHolder;
        this.results = new ArrayList();
    }
    public MediaScanTask(Context context, MediaActivityHolder mediaActivityHolder) {
        this.mode = 1;
        this.context = context;
        this.callback = mediaActivityHolder;
        this.results = new ArrayList();
    }

    @Override
    public final List<MediaEntry> doInBackground(Void[] voidArr) {
        switch (mode) {
            // Mode 0 reaches this branch through default, since the switch has no case 0.
            default:
                String[] imageColumns = {"_data", "_display_name", "_id"};
                // Rows are sorted by date_added ascending. The provider may return a null cursor,
                // in which case the loop is skipped and an empty list is returned.
                Cursor imageCursor = this.context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns, null, null, "date_added");
                while (imageCursor != null && imageCursor.moveToNext()) {

                    String imagePath = imageCursor.getString(imageCursor.getColumnIndexOrThrow(imageColumns[0]));
                    Uri.fromFile(new File(imagePath));
                    String imageName = imageCursor.getString(imageCursor.getColumnIndexOrThrow(imageColumns[1]));
                    int imageId = imageCursor.getInt(imageCursor.getColumnIndexOrThrow(imageColumns[2]));


                    Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(imageId)).build();
                    String.valueOf(imageId);
                    results.add(new MediaEntry("", imageUri));
                }
                if (imageCursor != null) {
                    imageCursor.close();
                }

                break;
            case 1:
                String[] videoColumns = {"_data", "_display_name", "_id", "bucket_id", "bucket_display_name", "duration"};
                // Sorted by date_added DESC, so the newest videos come first.
                Cursor videoCursor = this.context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoColumns, null, null, "date_added DESC");

                while (videoCursor != null && videoCursor.moveToNext()) {

                    String videoPath = videoCursor.getString(videoCursor.getColumnIndexOrThrow(videoColumns[0]));
                    Uri.fromFile(new File(videoPath));
                    String videoName = videoCursor.getString(videoCursor.getColumnIndexOrThrow(videoColumns[1]));
                    int videoId = videoCursor.getInt(videoCursor.getColumnIndexOrThrow(videoColumns[2]));
                    String bucketId = videoCursor.getString(videoCursor.getColumnIndexOrThrow(videoColumns[3]));
                    String bucketName = videoCursor.getString(videoCursor.getColumnIndexOrThrow(videoColumns[4]));
                    // Built the same way as image Uris, with the row's _id appended to the video
                    // collection Uri.
                    Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(videoId)).build();
                    Log.d("GetMediaInfoTask", "doInBackground() called with: params = [" + videoUri + "]" + videoName + "]" + bucketId + "]" + bucketName + "]");
                    // MediaStore stores durations in milliseconds, so dividing by 1000 gives
                    // seconds for toTimeString. For example, 125000 ms becomes 125 s, which is
                    // shown as 00:02:05.
                    String durationText = ModelUtil.toTimeString(videoCursor.getLong(videoCursor.getColumnIndex("duration")) / 1000);
                    String.valueOf(videoId);
                    results.add(new MediaEntry(durationText, videoUri));
                }
                // The cursor is closed once every row has been read, in both modes.
                if (videoCursor != null) {
                    videoCursor.close();
                }
                break;
        }

        return results;
    }

    @Override
    public final void onPostExecute(List<MediaEntry> entries) {

        switch (mode) {
            // Both modes deliver the list the same way. This runs on the UI thread, so
            // setMediaList can update views directly.
            case 0:
                super.onPostExecute(entries);
                ((MediaActivityHolder) this.callback).activity.setMediaList(entries);
                break;
            case 1:
                super.onPostExecute(entries);
                ((MediaActivityHolder) this.callback).activity.setMediaList(entries);
                break;
        }

    }

    @Override
    public final void onPreExecute() {
        switch (mode) {
            case 0:
                super.onPreExecute();
                break;
            case 1:
                super.onPreExecute();
                break;
        }
    }
}
