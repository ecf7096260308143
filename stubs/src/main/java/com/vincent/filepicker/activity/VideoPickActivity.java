/*
 * Stand-in for the file picker library's video picker (com.vincent.filepicker, not served): lists
 * the videos that MediaStore knows of and returns the one picked.
 */
package com.vincent.filepicker.activity;

import android.provider.MediaStore;

public class VideoPickActivity extends PickActivity {

    @Override
    protected void listFiles() {
        listMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
    }
}
