/*
 * Holds the state of one casting request: the chosen media, its type and the playback controller.
 * setMediaUri resolves a document, content or file Uri to a file path in mediaPath. startPlay
 * first tells playCallback which device was chosen. It then runs prepareMediaInfo, which packs
 * mediaPath and mediaType into a RequestHolder on dmcController and rewrites paths under external
 * storage into URLs on the local HTTP server. Finally it asks the controller to play. context and
 * dmcController must be set before these calls.
 */
package app.dlna2;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import app.dlna.DlnaManager;
import app.dlna.DlnaManagerHolder;
import app.dlna.PlaybackController;

import bridge.CallbackHolder;
import bridge.RequestHolder;

import common.ActionNames;
import device.DeviceInfo;
import pool.IndexedCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public final class MediaRequest {
    public PlaybackController dmcController;
    public ArrayList playlist;
    public ArrayList mediaItems;
    public String mediaPath;
    public int mediaType;
    public Uri mediaUri;
    public PlayCallback playCallback;
    public Context context;

    /**
     * Synchronized so that two resets on this request cannot interleave. It clears
     * DlnaManager.active before re-initialising the shared manager with a callback that refers
     * back to this request.
     */
    public final synchronized void resetDevice() {
        DlnaManager.active = false;
        DlnaManagerHolder.instance.init(this.context, new CallbackHolder(7, this));
    }

    public final void startPlay(DeviceInfo device) {
        PlayCallback playCallback = this.playCallback;
        if (playCallback != null) {
            playCallback.onPlayStarted(device);
        }
        Log.d("Dmc", "startPlay() called " + this.mediaPath);
        // This must run before play, because it is what sets dmcController.request to the media
        // being played.
        prepareMediaInfo();
        this.dmcController.play(new IndexedCallback(16));
    }

    public final void prepareMediaInfo() {
        Log.d("Dmc", "setMediaInfo() called " + this.mediaPath);
        RequestHolder request = new RequestHolder();
        request.code = 0;

        // With an empty or null mediaPath, first and list keep whatever values RequestHolder was
        // created with.
        if (!TextUtils.isEmpty(this.mediaPath)) {
            // NO_WRAP keeps the encoded path on one line.
            request.first = Base64.encodeToString(this.mediaPath.getBytes(), Base64.NO_WRAP);
            // list holds the plain path for now and is overwritten with the final URL at the end
            // of this method.
            request.list = this.mediaPath;
        }
        request.code = this.mediaType;
        PlaybackController controller = this.dmcController;
        // The request is attached before the URL rewrite, and request.list is assigned the
        // rewritten value at the end, so the controller's request ends up holding the final URL.
        controller.request = request;
        Context applicationContext = controller.context;
        String url = (String) request.list;
        DlnaManager.log("tryTransformLocalMediaAddressToLocalHttpServerAddress ,sourceUrl : " + url);
        // local files on external storage are served by the local HTTP server on port 9578
        if (!TextUtils.isEmpty(url) && !url.startsWith("http://") && !url.startsWith("https://")
                && url.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            String serverAddress = "http://" + DlnaManager.getLocalIp(applicationContext) + ":9578";
            url = serverAddress + url.replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "");
            DlnaManager.log("tryTransformLocalMediaAddressToLocalHttpServerAddress ,newSourceUrl : " + url);
            try {
                // Only the last path segment is encoded. URLEncoder turns spaces into +, and these
                // are then changed to %20, so a b.mp4 becomes a%20b.mp4.
                String[] split = url.split("/");
                String fileName = split[split.length - 1];
                url = url.replace(fileName, URLEncoder.encode(fileName, "UTF-8").replaceAll("\\+", "%20"));
                DlnaManager.log("tryTransformLocalMediaAddressToLocalHttpServerAddress ,encodeNewSourceUrl : " + url);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        request.list = url;
    }

    public final void setMediaUri(Uri uri) {
        // mediaUri is stored even when no path can be resolved from it.
        this.mediaUri = uri;
        Context context = this.context;
        // resolve the uri to a file system path
        String path = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String documentId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Media document ids look like type:id, for example image:42 gives 42. That id is
                // looked up in the table of its type: video, audio, else images.
                String[] split = documentId.split(":");
                Uri table = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                if ("video".equals(split[0])) {
                    table = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // The document id must contain a colon, because split[1] throws
                // ArrayIndexOutOfBoundsException when there is no second part.
                path = ActionNames.getDataColumn(context, table, "_id=?", new String[]{split[1]});
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // Download document ids are numbers; on recent versions an id may instead be
                // "raw:" and the file's path, or another non-numeric form, which leaves the path
                // unresolved.
                if (documentId.startsWith("raw:")) {
                    path = documentId.substring(4);
                } else if (documentId.matches("\\d+")) {
                    path = ActionNames.getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId)), null, null);
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // A content Uri that is not a document Uri is read directly for its data column.
            path = ActionNames.getDataColumn(context, uri, null, null);
        } else if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
        }
        // A Uri that matches no branch leaves path null, which replaces any earlier mediaPath.
        this.mediaPath = path;
        Log.d("Dmc", "setMediaUri() called with: mediaUri = [" + uri + "]" + this.mediaPath + " : ");
    }


}
