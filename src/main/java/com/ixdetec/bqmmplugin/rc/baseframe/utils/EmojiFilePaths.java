package com.ixdetec.bqmmplugin.rc.baseframe.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Where emoji files live: every relative path is resolved against the app's files directory,
 * e.g. files/mmemoji_cache/&lt;package&gt;/IMAGE_&lt;guid&gt;.gif.
 */
public class EmojiFilePaths {

    /**
     * The base directory of all emoji files (the download tasks write into the same place through
     * FileUtils.getCacheFile).
     */
    private static File getBaseDir(Context context) {
        return context.getFilesDir();
    }

    /**
     * Path of a downloaded file of a package: kind 0 is the package chat icon, 1 an emoji's
     * thumbnail and 2 an emoji's main image. The names are those the download tasks write.
     */
    public static String getFilePath(Context context, String packageGuid, String emojiGuid, int kind) {
        String name;
        switch (kind) {
            case 0:
                name = "title_keyboard_icon.png";
                break;
            case 1:
                name = "THUMB_" + emojiGuid + ".png";
                break;
            default:
                name = "IMAGE_" + emojiGuid + ".gif";
                break;
        }
        File dir = new File(getBaseDir(context), "mmemoji_cache" + File.separator + packageGuid);
        return new File(dir, name).getAbsolutePath();
    }

    /**
     * Deletes the file or directory (with its content) at the path relative to the base directory.
     */
    public static boolean deleteCacheFile(Context context, String relativePath) {
        return deleteFile(new File(getBaseDir(context), relativePath));
    }

    /**
     * Deletes a file, or a directory with everything in it. True when nothing is left.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * Copies the content of src into dst, creating dst and its subdirectories as needed.
     */
    public static void copyDirectory(File src, File dst) {
        if (src.isDirectory()) {
            if (!dst.exists()) {
                dst.mkdirs();
            }
            String[] children = src.list();
            if (children == null) {
                return;
            }
            for (String child : children) {
                copyDirectory(new File(src, child), new File(dst, child));
            }
        } else {
            copyFile(src, dst);
        }
    }

    private static void copyFile(File src, File dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            KJLoger.debug("copy failed " + src + ": " + e);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
