package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;

import java.util.List;

/**
 * Told by the recommend page when its list is loaded and when nothing is left to recommend.
 */
public interface PackageDownloadListener {
    void onPackageAllDownload();

    void onInitDataFinish(List<EmojiPackage> packages);
}
