/*
 * Receives the GIF the user picks from the suggestion popup.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.gif;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.BQMMGif;

public interface GifSelectListener {
    void onGifSelected(BQMMGif gif);
}
