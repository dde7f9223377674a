/*
 * A one-time move of downloaded emoji files from the app's cache directory to its files directory,
 * keyed on the SDK version in AppPreferences. For each package whose first emoji image still
 * points under the old cache path, the directory is copied if it holds enough files, and the
 * stored emoji and package paths are rewritten and saved. Otherwise the package is handed to
 * EmojiLoader for registration.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.migration;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.EmojiFilePaths;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.EmojiLoader;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.BQMMConstant;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMMCore;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.AppPreferences;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.FileUtils;

import java.io.File;
import java.util.List;

public class EmojiCacheMigrator {

    public static void migrate(Context context) {
        // Migration runs only while the stored version is 0. The current version is written
        // afterwards whether or not anything moved, so later calls skip it.
        if (AppPreferences.getInstance().getSdkVersion() == 0) migratePackages(context);
        AppPreferences.getInstance().setSdkVersion(BQMMConstant.SDKVERSION);
    }

    // Moves emoji files kept in the cache directory into the files directory
    private static void migratePackages(Context context) {
        BQMMCore core = BQMMCore.getInstance();
        List<EmojiPackage> packages = core.getEmojiPackages();
        if (packages != null && packages.size() > 0) {
            for (int i = 0; i < packages.size(); i++) {
                // Both paths end in "mmemoji_cache/<guid>" and differ only in the base directory:
                // cache versus files.
                String oldPackagePath = context.getCacheDir().getPath() + File.separator + "mmemoji_cache" + File.separator + packages.get(i).getGuid();
                String newPackagePath = context.getFilesDir().getPath() + File.separator + "mmemoji_cache" + File.separator + packages.get(i).getGuid();
                List<Emoji> emojis = core.getPackageEmojis(packages.get(i).getGuid());
                // Only the first emoji is checked. Packages with no emojis, or whose image path
                // already points elsewhere, are left alone.
                if (emojis != null && emojis.size() > 0 && !TextUtils.isEmpty(emojis.get(0).getPathofImage()) && emojis.get(0).getPathofImage().startsWith(oldPackagePath)) {
                    // Requires at least two files per emoji; 30 emojis need 60 or more files.
                    if (hasEnoughFiles(oldPackagePath, emojis.size() * 2)) {
                        EmojiFilePaths.copyDirectory(new File(oldPackagePath), new File(newPackagePath));
                        for (int j = 0; j < emojis.size(); j++) {
                            Emoji e = emojis.get(j);
                            // Kind 1 is used for the thumbnail path, kind 2 for the image and kind
                            // 0 for the package chat icon; each record is saved right after its
                            // paths change.
                            e.setPathofThumb(EmojiFilePaths.getFilePath(context, packages.get(i).getGuid(), e.getGuid(), 1));
                            e.setPathofImage(EmojiFilePaths.getFilePath(context, packages.get(i).getGuid(), e.getGuid(), 2));
                            core.saveEmoji(e);
                        }

                        packages.get(i).setPathofchatIcon(EmojiFilePaths.getFilePath(context, packages.get(i).getGuid(), "", 0));
                        core.saveEmojiPackage(packages.get(i));
                    } else {
                        // Too few files to copy, so the package is registered with EmojiLoader
                        // instead.
                        saveEmojis(packages.get(i), emojis);
                    }
                }
            }
        }
    }

    private static void saveEmojis(EmojiPackage pack, List<Emoji> emojis) {
        // Does nothing when storage is unavailable.
        if (FileUtils.isStorageUnavailable()) return;
        pack.setEmojis(emojis);
        // A value of "0" goes to registerDefaultPackage; any other value goes to registerPackage.
        if (pack.getIsDefaultPackage().equals("0"))
            EmojiLoader.getInstance().registerDefaultPackage(pack);
        else EmojiLoader.getInstance().registerPackage(pack);
    }

    private static boolean hasEnoughFiles(String dir, int count) {
        return FileUtils.countFiles(new File(dir)) >= count;
    }
}
