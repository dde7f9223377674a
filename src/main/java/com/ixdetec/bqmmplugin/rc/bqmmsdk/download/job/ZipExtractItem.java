/*
 * Unpacks a package archive once a DownloadJob reports its download finished. onDownloaded opens
 * dir/<packageGuid>.zip and unzip writes every entry under dir, returning a BQMMConstant status
 * code. On any status other than STATUS_OK it logs the failure, posts NOTIFY_UNZIP_FAILED with dir
 * to the handler, and returns false so the job reports a failure.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.download.job;

import android.os.Handler;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.KJLoger;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.BQMMConstant;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Extracts &lt;packageGuid&gt;.zip inside dir; on failure posts 15 with dir to the handler.
 */
public class ZipExtractItem implements JobItem {
    private final Handler handler;
    private final File dir;
    private final String packageGuid;

    public ZipExtractItem(Handler handler, File dir, String packageGuid) {
        this.handler = handler;
        this.dir = dir;
        this.packageGuid = packageGuid;
    }

    @Override
    public boolean onDownloaded(File file) {
        // The path is rebuilt from dir and packageGuid: dir "/x/pkg" with guid "abc" gives
        // "/x/pkg/abc.zip".
        int status = unzip(new File(dir, packageGuid + ".zip"));
        if (status != BQMMConstant.STATUS_OK) {
            KJLoger.debug("unzip of " + packageGuid + " failed with status " + status);
            // dir travels as the message object, so the receiver can tell which package directory
            // failed.
            handler.sendMessage(handler.obtainMessage(BQMMConstant.NOTIFY_UNZIP_FAILED, dir));
            return false;
        }
        return true;
    }

    /**
     * @return STATUS_OK, STATUS_FORMAT_ERROR (no zip, or no entry) or STATUS_OPEN_ERROR (the zip
     * or an entry could not be read or written)
     */
    private int unzip(File zip) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zip);
            // An archive with no entries counts as a format error, not a success.
            if (zipFile.size() == 0) {
                return BQMMConstant.STATUS_FORMAT_ERROR;
            }
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Entry names resolve against dir, so "a/b.png" is written to dir/a/b.png.
                File target = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parents are created here because an archive need not list a directory entry
                // before the files inside it.
                target.getParentFile().mkdirs();
                InputStream in = zipFile.getInputStream(entry);
                OutputStream out = new FileOutputStream(target);
                try {
                    FileUtils.copyStream(in, out);
                } finally {
                    out.close();
                    in.close();
                }
            }
            return BQMMConstant.STATUS_OK;
        } catch (ZipException e) {
            return BQMMConstant.STATUS_FORMAT_ERROR;
        } catch (IOException e) {
            return BQMMConstant.STATUS_OPEN_ERROR;
        } finally {
            // Closing in finally releases the archive on every return, including the early
            // empty-archive one.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
