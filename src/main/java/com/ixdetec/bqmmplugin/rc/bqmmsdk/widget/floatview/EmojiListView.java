/*
 * Lets a row be dragged by its handle and reports where it was let go. A down on a handle starts
 * the drag: the FloatViewManager makes a float view sized to the row, moves shift it with the
 * finger, and release or cancel hands it back. A non-null floatView marks a running drag, and
 * dispatchDraw paints it over the rows. The DropListener hears only releases that land on another
 * position.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.floatview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A list whose rows can be dragged to a new place by the view with the drag handle id. The
 * dragged row is shown as a floating view made by a FloatViewManager.
 */
public class EmojiListView extends ListView {

    private final int dragHandleId;
    private final FloatViewManager floatViewManager;
    private DropListener dropListener;
    private View floatView;
    private int dragPosition;
    /**
     * Grab point below the row top, so the row stays under the finger: a grab at y 230 on a row
     * topped at 200 gives 30, and a move to y 400 puts the float at 370.
     */
    private int touchOffsetY;
    private final Point floatPosition = new Point();
    private final Point touchPosition = new Point();

    public EmojiListView(Context context, int dragHandleId) {
        super(context);
        this.dragHandleId = dragHandleId;
        floatViewManager = new ListItemFloatView(this);
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    /**
     * A touch that goes down on a row's drag handle starts a drag instead of a scroll.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true on a down sends that down to onTouchEvent, which takes it since floatView
        // is now set, so the later moves come there too.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && startDrag((int) ev.getX(), (int) ev.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (floatView == null) {
            return super.onTouchEvent(ev);
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveFloatView(x, y);
                break;
            case MotionEvent.ACTION_UP:
                // Released past the rows, the row goes to the nearer end.
                int to = pointToPosition(x, y);
                // Example: on a list 800 high, a release at y -20 takes the first visible position
                // and one at y 900 the last visible position.
                if (to == INVALID_POSITION) {
                    to = y < getHeight() / 2 ? getFirstVisiblePosition() : getLastVisiblePosition();
                }
                int from = dragPosition;
                stopDrag();
                if (to != from && dropListener != null) {
                    dropListener.drop(from, to);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
        }
        return true;
    }

    private boolean startDrag(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return false;
        }
        // Child views are indexed from the first visible row, not by adapter position.
        View row = getChildAt(position - getFirstVisiblePosition());
        View handle = row.findViewById(dragHandleId);
        if (handle == null) {
            return false;
        }
        Rect handleRect = new Rect();
        handle.getHitRect(handleRect);
        // getHitRect gives the handle's bounds in its parent's coordinates, so the touch is
        // shifted by the row's offset before the test.
        if (!handleRect.contains(x - row.getLeft(), y - row.getTop())) {
            return false;
        }
        floatView = floatViewManager.onCreateFloatView(position);
        if (floatView == null) {
            return false;
        }
        // Measured and laid out at the row's exact size at the origin, so dispatchDraw can place
        // it with a translation alone.
        floatView.measure(MeasureSpec.makeMeasureSpec(row.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(row.getHeight(), MeasureSpec.EXACTLY));
        floatView.layout(0, 0, row.getWidth(), row.getHeight());
        dragPosition = position;
        touchOffsetY = y - row.getTop();
        floatPosition.x = row.getLeft();
        moveFloatView(x, y);
        return true;
    }

    private void moveFloatView(int x, int y) {
        floatPosition.y = y - touchOffsetY;
        touchPosition.set(x, y);
        floatViewManager.onDragFloatView(floatView, floatPosition, touchPosition);
        invalidate();
    }

    private void stopDrag() {
        floatViewManager.onDestroyFloatView(floatView);
        floatView = null;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the float sits over the rows; save and restore undo the
        // translation for anything drawn later.
        if (floatView != null) {
            canvas.save();
            canvas.translate(floatPosition.x, floatPosition.y);
            floatView.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Makes, moves and releases the floating view of the dragged row.
     */
    public interface FloatViewManager {
        View onCreateFloatView(int position);

        void onDragFloatView(View floatView, Point position, Point touch);

        void onDestroyFloatView(View floatView);
    }

    /**
     * Told where a dragged row was let go: from and to are adapter positions.
     */
    public interface DropListener {
        void drop(int from, int to);
    }
}
