/*
 * Video view whose touch-downs show or hide an attached MediaControllerView instead of getting
 * default touch handling. Without a controller, touches behave as in a plain VideoView. The
 * controller is given after construction through setVideoControllerView.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.video.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.VideoView;

/**
 * VideoView capable of optionally hiding the MediaController
 */
public class ControlledVideoView extends VideoView
{
    MediaControllerView controller;

    public ControlledVideoView(Context context)
    {
        super(context);
    }

    public void setVideoControllerView(MediaControllerView videoControllerView)
    {
        controller = videoControllerView;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Only ACTION_DOWN toggles, so each tap flips visibility once. Returning true consumes the
        // down; the rest of the gesture then reaches this method as non-down events and goes to
        // super.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && controller != null)
        {
            if(controller.isShowing())
            {
                controller.hide();
            }else
            {
                controller.show();
            }
            return true;
        }
        else
        {
            return super.onTouchEvent(ev);
        }
    }
}
