package com.ixdetec.bqmmplugin.rc.bqmmsdk.utils;

import android.content.Context;
import android.widget.Toast;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.EmojiFilePaths;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the download code. Relative paths are resolved against the app's files
 * directory, the same base EmojiFilePaths uses.
 */
public class FileUtils {

    /**
     * Copies what is left of the input to the output; neither is closed.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * The directory at the relative path, created if missing.
     */
    public static File getCacheFile(Context context, String relativePath) {
        File dir = new File(context.getFilesDir(), relativePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Total size in bytes of a file, or of everything inside a directory.
     */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    /**
     * Deletes everything inside a directory (or the file itself); the directory itself only when
     * deleteSelf is true.
     */
    public static void deleteFile(File file, boolean deleteSelf) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    EmojiFilePaths.deleteFile(child);
                }
            }
            if (deleteSelf) {
                file.delete();
            }
        } else {
            file.delete();
        }
    }

    /**
     * Number of files in a directory and its subdirectories.
     */
    public static int countFiles(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (!dir.isDirectory()) {
            return 1;
        }
        int count = 0;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                count += countFiles(child);
            }
        }
        return count;
    }

    /**
     * True when the files directory the emoji files go to cannot be written.
     */
    public static boolean isStorageUnavailable() {
        Context context = BQMM.getInstance().getApplicationContext();
        if (context == null) {
            return true;
        }
        File dir = context.getFilesDir();
        return dir == null || !dir.canWrite();
    }

    /**
     * Log tag of a class.
     */
    public static String tagOf(Class<?> type) {
        return type.getSimpleName();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
