/*
 * Locates and creates the update package file under external storage. createFileIfNotExist fills
 * the shared static updateFile, which stays null until it has run. isSDCardMount reports whether
 * external storage is mounted with read and write access.
 */
package com.renvozo.mobile.findmeituphone.utils;

import android.os.Environment;

import com.renvozo.mobile.findmeitu.data.UpdateVersionConstant;

import java.io.File;
import java.io.IOException;

/**
 * External storage helpers for the downloaded update package.
 */
public class FileUtils {
    private static final String LOG_TAG = "FileUtils--->";
    /**
     * The file the update package is downloaded to, set by createFileIfNotExist.
     */
    public static File updateFile;

    public static boolean isSDCardMount() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Creates INSTALL_DIR under external storage and the named file in it.
     */
    public static void createFileIfNotExist(String name) {
        File updateDir = new File(Environment.getExternalStorageDirectory(), UpdateVersionConstant.INSTALL_DIR);
        // updateFile is set before anything is created, so it points at the path even when
        // creating the directory or the file fails.
        updateFile = new File(updateDir, name);
        try {
            if (!updateDir.exists()) {
                updateDir.mkdirs();
            }
            if (!updateFile.exists()) {
                updateFile.createNewFile();
            }
        } catch (IOException e) {
            // The failure is only logged, and the method returns normally either way.
            Log.e(LOG_TAG + "createFileIfNotExist():", e);
        }
    }
}
