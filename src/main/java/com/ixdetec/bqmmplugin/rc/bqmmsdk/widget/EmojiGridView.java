/*
 * Measures to the full height of its rows and, once beginDragSelection turns on drag mode, tells a
 * CheckChangeListener each new item position the finger moves over. ACTION_DOWN records the
 * starting position, ACTION_MOVE reports changes only while drag mode is on, and ACTION_UP or
 * ACTION_CANCEL ends the mode and reports -1.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.GridView;

public class EmojiGridView extends GridView {
    private int downX = -1;
    private int downY = -1;

    private boolean dragSelecting = false;
    private int pointerId = MotionEvent.INVALID_POINTER_ID;
    private boolean editModeEnabled = true;
    private CheckChangeListener checkChangeListener;
    private int lastPosition;


    public interface CheckChangeListener {
        public void onCheckChanged(int position);
    }

    public EmojiGridView(Context context) {
        super(context);
    }

    public void setOnCheckChangeListener(CheckChangeListener listener) {
        checkChangeListener = listener;
    }

    /**
     * let the GridView use all of the height
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is small enough to fit in a MeasureSpec's size bits, so with
        // AT_MOST the grid may grow to the height of all its rows instead of being cut to the
        // parent's height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @SuppressLint({"ClickableViewAccessibility", "NewApi"})
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                pointerId = ev.getPointerId(0);
                if (isEnabled()) {
                    layoutChildren();
                    lastPosition = pointToPosition(downX, downY);
                } else if (!isEnabled()) {
                    // Returning false on ACTION_DOWN declines the whole gesture, so its later
                    // events are not delivered here.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pointerId == MotionEvent.INVALID_POINTER_ID) {
                    break;
                }
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                // pointToPosition gives -1 (INVALID_POSITION) when the point is over no item, and
                // that value reaches the listener like any other change.
                int newPosition = pointToPosition(downX, downY);
                if (dragSelecting) {
                    if (newPosition != lastPosition) {
                        lastPosition = newPosition;
                        if (checkChangeListener != null) {
                            checkChangeListener.onCheckChanged(lastPosition);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                endDragSelection();
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void beginDragSelection(int position) {
        if (!isEditModeEnabled()) {
            return;
        }
        // Keeps parents from intercepting the following moves, so a scrolling parent does not take
        // over the drag.
        requestDisallowInterceptTouchEvent(true);
        dragSelecting = true;
    }

    private void endDragSelection() {
        dragSelecting = false;
        if (checkChangeListener != null) {
            // -1 tells the listener the drag ended; it is sent on every ACTION_UP or
            // ACTION_CANCEL, even when no drag was active.
            checkChangeListener.onCheckChanged(-1);
        }
    }

    public boolean isEditModeEnabled() {
        return editModeEnabled;
    }

    public void setEditModeEnabled(boolean editModeEnabled) {
        this.editModeEnabled = editModeEnabled;
    }
}
