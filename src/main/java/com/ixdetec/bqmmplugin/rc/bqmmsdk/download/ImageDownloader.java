package com.ixdetec.bqmmplugin.rc.bqmmsdk.download;

import android.util.Log;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.BQMMConstant;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The image downloader; its class names the download log tag (BQMMConstant.IMAGEDOWNLOADER_LOG).
 * Fetches a URL into a file over HTTP(S), with the connect and read timeouts of BQMMConstant.
 */
public class ImageDownloader {

    /**
     * Fetches the URL into the file, retrying BQMMConstant.IMAGE_DOWNLOAD_FAIL_TIMES times.
     */
    public static boolean download(String url, File file) {
        return download(url, file, BQMMConstant.IMAGE_DOWNLOAD_FAIL_TIMES + 1);
    }

    /**
     * Fetches the URL into the file in at most the given number of attempts. True when the file
     * holds the whole body of an HTTP 200 answer; a failed attempt leaves an existing file as it
     * was, since the body is written beside it first.
     */
    public static boolean download(String url, File file, int attempts) {
        if (url == null || url.length() == 0) {
            Log.d(BQMMConstant.IMAGEDOWNLOADER_LOG, "no url for " + file);
            return false;
        }
        for (int i = 0; i < attempts; i++) {
            if (fetch(url, file)) {
                return true;
            }
        }
        return false;
    }

    private static boolean fetch(String url, File file) {
        HttpURLConnection connection = null;
        File part = new File(file.getPath() + ".part");
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(BQMMConstant.CONN_TIMEOUT);
            connection.setReadTimeout(BQMMConstant.CONN_READ_TIMEOUT);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Log.d(BQMMConstant.IMAGEDOWNLOADER_LOG, "HTTP " + code + " for " + url);
                return false;
            }
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                FileUtils.copyStream(in, out);
            } finally {
                out.close();
                in.close();
            }
            file.delete();
            return part.renameTo(file);
        } catch (IOException e) {
            Log.d(BQMMConstant.IMAGEDOWNLOADER_LOG, "download failed " + url + ": " + e);
            return false;
        } finally {
            part.delete();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
