/*
 * Stand-in for the file picker library's photo picker (com.vincent.filepicker, not served): lists
 * the images that MediaStore knows of and returns the one picked.
 */
package com.vincent.filepicker.activity;

import android.provider.MediaStore;

public class ImagePickActivity extends PickActivity {

    @Override
    protected void listFiles() {
        listMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }
}
