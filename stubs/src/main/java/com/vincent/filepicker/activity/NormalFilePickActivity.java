/*
 * Stand-in for the file picker library's document picker (com.vincent.filepicker, not served):
 * lists the files in shared storage whose names end in one of the suffixes of the "Suffix" extra
 * and returns the one picked.
 */
package com.vincent.filepicker.activity;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

public class NormalFilePickActivity extends PickActivity {
    public static final String SUFFIX = "Suffix";

    private String[] suffixes;

    @Override
    protected void listFiles() {
        suffixes = getIntent().getStringArrayExtra(SUFFIX);
        if (suffixes != null) {
            walk(Environment.getExternalStorageDirectory());
        }
    }

    private void walk(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                walk(file);
            } else if (matches(file.getName())) {
                names.add(file.getName());
                uris.add(Uri.fromFile(file));
            }
        }
    }

    private boolean matches(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String suffix : suffixes) {
            if (lower.endsWith("." + suffix.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }
}
