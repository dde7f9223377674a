package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

/**
 * Asked to load the default package again after the keyboard failed to initialize.
 */
public interface PackageDataListener {
    void onReloadDefaultPackage();
}
