package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget;

/**
 * Told by an animated span that its next frame is ready to be drawn.
 */
public interface UpdateListener {
    void update();
}
