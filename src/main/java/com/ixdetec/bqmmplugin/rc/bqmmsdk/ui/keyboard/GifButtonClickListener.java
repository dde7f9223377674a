package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

/**
 * Told when the GIF search button of the keyboard is tapped.
 */
public interface GifButtonClickListener {
    void onGifButtonClick();
}
