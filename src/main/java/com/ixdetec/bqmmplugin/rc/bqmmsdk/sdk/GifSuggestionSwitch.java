package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk;

/**
 * Switches of the GIF suggestion feature; each setter returns this switch.
 */
public interface GifSuggestionSwitch {
    GifSuggestionSwitch setGifPanelEnabled(boolean enabled);

    GifSuggestionSwitch setInputPanelEnabled(boolean enabled);
}
