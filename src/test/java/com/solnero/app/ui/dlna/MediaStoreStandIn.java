/*
 * Serves MediaStore queries from an in-memory SQLite database. install registers it under the
 * media authority, insert adds rows, and query maps the Uri path to a table and, for an item Uri,
 * to a row id.
 */
package com.solnero.app.ui.dlna;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * Stands in for Android's MediaStore provider (authority "media"): one table of images and one of
 * videos on the device's storage, answering the queries the app makes, by table or by item Uri.
 */
public final class MediaStoreStandIn extends ContentProvider {
    private SQLiteDatabase db;

    public static void install() {
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        // create runs onCreate, which builds the tables.
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create(info);
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, empty on every create.
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"images", "video"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                    + " date_added INTEGER, duration INTEGER, bucket_id TEXT, bucket_display_name TEXT)");
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (!"media".equals(uri.getPathSegments().get(2))) {
            return null; // no thumbnails are kept
        }
        if (uri.getPathSegments().size() > 3) {
            // An item Uri such as .../video/media/7 replaces the caller's selection with _id = 7.
            selection = "_id=?";
            args = new String[]{uri.getLastPathSegment()};
        }
        return db.query(uri.getPathSegments().get(1), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(1), null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
