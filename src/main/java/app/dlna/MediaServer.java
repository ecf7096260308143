package app.dlna;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import fi.iki.elonen.NanoHTTPD;

/**
 * The local HTTP server that MediaRequest points renderers at: http://<phone ip>:9578/<path> serves
 * the file at that path on external storage.
 */
public final class MediaServer extends NanoHTTPD {

    public MediaServer() {
        super(9578);
    }

    @Override
    public Response serve(IHTTPSession session) {
        File file = new File(Environment.getExternalStorageDirectory(), session.getUri());
        try {
            return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.getName()), new FileInputStream(file), file.length());
        } catch (FileNotFoundException e) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found: " + session.getUri());
        }
    }
}
