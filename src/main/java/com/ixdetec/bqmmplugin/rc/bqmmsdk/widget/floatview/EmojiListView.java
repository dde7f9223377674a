package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.floatview;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.ListView;

/**
 * A list whose rows can be dragged to a new place by the view with the drag handle id. The
 * dragged row is shown as a floating view made by a FloatViewManager.
 */
public class EmojiListView extends ListView {

    public EmojiListView(Context context, int dragHandleId) {
        super(context);
        throw new UnsupportedOperationException("not written yet");
    }

    /**
     * Makes, moves and releases the floating view of the dragged row.
     */
    public interface FloatViewManager {
        View onCreateFloatView(int position);

        void onDragFloatView(View floatView, Point position, Point touch);

        void onDestroyFloatView(View floatView);
    }
}
