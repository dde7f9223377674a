package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

/**
 * Told when the selected tab of the keyboard changes.
 */
public interface TopPageListener {
    void onTopPageChanged(int selectPageIndex, int tabCount);
}
