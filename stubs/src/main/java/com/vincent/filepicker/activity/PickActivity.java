/*
 * Stand-in for the list screen that the file picker library (com.vincent.filepicker, not served)
 * shows: one row per file that the picker found; a tap returns that file as the result
 * (RESULT_OK, its content or file Uri as the data) and closes the picker.
 */
package com.vincent.filepicker.activity;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public abstract class PickActivity extends Activity {
    protected final List<String> names = new ArrayList<>();
    protected final List<Uri> uris = new ArrayList<>();

    /**
     * Fills names and uris with the files to offer.
     */
    protected abstract void listFiles();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listFiles();
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().setData(uris.get(position)));
            finish();
        });
        setContentView(list);
    }

    /**
     * The rows of a MediaStore table, newest first.
     */
    protected void listMedia(Uri table) {
        String[] columns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME};
        try (Cursor cursor = getContentResolver().query(table, columns, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                names.add(cursor.getString(1));
                uris.add(ContentUris.withAppendedId(table, cursor.getLong(0)));
            }
        }
    }
}
