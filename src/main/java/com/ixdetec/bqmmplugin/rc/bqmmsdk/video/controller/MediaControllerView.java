/*
 * Builds in code a bottom bar that drives a MediaControllerView.MediaPlayerControl and attaches it
 * to an anchor view group. The bar holds a play/pause button, the elapsed time, a seek bar, the
 * total time and a full-screen button. setAnchorView must run first: it builds the bar and gives
 * show a parent. setPlayer then links the player and a FullScreenCallback, which reports
 * full-screen state and flips it. show adds the bar to the anchor, starts a once-a-second progress
 * refresh and schedules an auto-hide, both as ControllerHandler messages; hide removes the bar and
 * stops the refresh. Touches, keys, clicks and seek-bar drags all call show, so the hide timer
 * restarts on each interaction.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.video.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.views.DrawableFactory;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.ResourceUtils;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

public class MediaControllerView extends FrameLayout {
    private Context context;
    /**
     * Player driven by the bar. While it is null, progress updates and the toggles do nothing,
     * handler messages are dropped and every key event is consumed.
     */
    private MediaController.MediaPlayerControl player;
    /**
     * Parent that show adds this view to and hide removes it from. While it is null, show and hide
     * skip attaching and detaching.
     */
    private ViewGroup anchorView;
    /**
     * Bar built by makeControllerView. The null check on it keeps the button-image updates from
     * running before setAnchorView.
     */
    private View rootView;
    private ImageButton playPauseButton, fullScreenButton;
    private SeekBar seekBar;
    private TextView currentTimeView, totalTimeView;
    /**
     * Buffer and formatter shared by formatTime. They are created in initControllerViews, so
     * formatTime needs setAnchorView to have run.
     */
    StringBuilder formatBuilder;
    Formatter formatter;

    /**
     * True from show attaching this view until hide. It stops the view from being added to the
     * anchor twice and gates the refresh loop.
     */
    private boolean showing;
    /**
     * Set while the user drags the seek bar, so periodic refreshes neither move the thumb nor
     * reschedule.
     */
    private boolean dragging;

    /**
     * Carries message 1 (auto-hide) and message 2 (progress refresh) back to this view.
     */
    private Handler handler = new ControllerHandler(this);

    private FullScreenCallback fullScreenCallback;

    public MediaControllerView(Context context)
    {
        super(context);
        this.context = context;
    }

    /**
     * Refreshes both button images right away. Those updates do nothing until setAnchorView has
     * built the bar.
     */
    public void setPlayer(MediaController.MediaPlayerControl player, FullScreenCallback fullScreenCallback)
    {
        this.player = player;
        this.fullScreenCallback = fullScreenCallback;
        updatePlayPauseButton();
        updateFullScreenButton();
    }

    /**
     * Each call rebuilds the bar and drops earlier children, so the button, seek bar and text
     * fields always point at the newest widgets.
     */
    public void setAnchorView(ViewGroup view)
    {
        anchorView = view;
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        removeAllViews();
        View v = makeControllerView();
        addView(v, frameParams);
    }

    /**
     * Lays the widgets out left to right in a LinearLayout. The seek bar has weight 1, so it takes
     * whatever width the fixed-size icons and wrap-content time labels leave.
     */
    protected View makeControllerView()
    {
        LinearLayout.LayoutParams iconLayoutParams;
        LinearLayout.LayoutParams seekBarLayoutParams;

        LinearLayout rootLayout = new LinearLayout(context);

        int iconPadding = DensityUtils.pt2px(12f);
        int timePadding = DensityUtils.pt2px(10f);
        // The background fades from fully transparent at the top to opaque black at the bottom, so
        // the bar darkens the video only near its bottom edge.
        GradientDrawable bgDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x0, 0xFF000000});
        bgDrawable.setShape(GradientDrawable.RECTANGLE);
        ViewCompat.setBackground(rootLayout, bgDrawable);
        rootLayout.setPadding(0, 0, 0, DensityUtils.pt2px(5f));

        playPauseButton = new ImageButton(context);
        ViewCompat.setBackground(playPauseButton, null);
        playPauseButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        playPauseButton.setPadding(0, 0, 0, 0);
        int iconSize = DensityUtils.pt2px(20f);
        iconLayoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconLayoutParams.leftMargin = iconPadding;
        // The right margin equals the icon size, leaving one icon width of space before the
        // elapsed time. The full-screen button mirrors this with its left margin.
        iconLayoutParams.rightMargin = iconSize;
        iconLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        playPauseButton.setLayoutParams(iconLayoutParams);
        rootLayout.addView(playPauseButton);

        currentTimeView = new TextView(context);
        // The pixel text size reuses the 12pt icon padding value; the total-time label does the
        // same.
        currentTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconPadding);
        currentTimeView.setTextColor(0xFFCBCBCB);
        iconLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        currentTimeView.setLayoutParams(iconLayoutParams);
        rootLayout.addView(currentTimeView);

        seekBar = new SeekBar(context);
        Drawable trackDrawable = ResourceUtils.getDrawable("bqmm_video_progress", null);
        seekBar.setProgressDrawable(trackDrawable);
        GradientDrawable thumbDrawable = new GradientDrawable();
        thumbDrawable.setShape(GradientDrawable.OVAL);
        thumbDrawable.setColor(0xFFFFFFFF);
        // The thumb is a white circle whose diameter is the same 12pt value.
        thumbDrawable.setSize(iconPadding, iconPadding);
        seekBar.setThumb(thumbDrawable);
        seekBarLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        seekBarLayoutParams.weight = 1;
        seekBarLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        seekBar.setLayoutParams(seekBarLayoutParams);
        seekBar.setPadding(timePadding, 0, timePadding, 0);
        rootLayout.addView(seekBar);

        totalTimeView = new TextView(context);
        totalTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconPadding);
        totalTimeView.setTextColor(0xFFCBCBCB);
        iconLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        totalTimeView.setLayoutParams(iconLayoutParams);
        rootLayout.addView(totalTimeView);

        fullScreenButton = new ImageButton(context);
        ViewCompat.setBackground(fullScreenButton, null);
        fullScreenButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        fullScreenButton.setPadding(0, 0, 0, 0);
        iconLayoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconLayoutParams.leftMargin = iconSize;
        iconLayoutParams.rightMargin = iconPadding;
        iconLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        fullScreenButton.setLayoutParams(iconLayoutParams);
        rootLayout.addView(fullScreenButton);

        rootView = rootLayout;
        initControllerViews();

        return rootView;
    }

    private void initControllerViews()
    {
        if (playPauseButton != null) {
            playPauseButton.requestFocus();
            playPauseButton.setOnClickListener(playClickListener);
        }

        if (fullScreenButton != null) {
            fullScreenButton.requestFocus();
            fullScreenButton.setOnClickListener(fullScreenClickListener);
        }

        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(seekBarListener);
            // A 0–1000 range lets updateProgress and onProgressChanged work in thousandths of the
            // duration.
            seekBar.setMax(1000);
        }

        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
    }

    public void show()
    {
        show(3000);
    }

    /**
     * Attaching happens only on a call made while hidden. Later calls just refresh the buttons,
     * kick the refresh loop and restart the hide timer.
     */
    public void show(int timeout)
    {
        if (!showing && anchorView != null)
        {
            updateProgress();
            if (playPauseButton != null)
            {
                playPauseButton.requestFocus();
            }

            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            anchorView.addView(this, layoutParams);
            showing = true;
        }
        updatePlayPauseButton();
        updateFullScreenButton();
        // Refreshes immediately; handleMessage keeps rescheduling message 2 while playback runs.
        handler.sendEmptyMessage(2);

        Message msg = handler.obtainMessage(1);
        // A timeout of 0 schedules nothing and leaves any pending hide in place. Otherwise earlier
        // hides are removed, so the bar stays up for timeout milliseconds after the latest call.
        if (timeout != 0)
        {
            handler.removeMessages(1);
            handler.sendMessageDelayed(msg, timeout);
        }
    }

    public boolean isShowing()
    {
        return showing;
    }

    public void hide()
    {
        if (anchorView == null)
            return;

        // An IllegalArgumentException from removal is logged and ignored, and showing is cleared
        // either way.
        try
        {
            anchorView.removeView(this);
            // Removing message 2 ends the refresh loop; a queued message 1 is left in place.
            handler.removeMessages(2);
        } catch (IllegalArgumentException ex)
        {
            Log.w("MediaController", "already removed");
        }
        showing = false;
    }

    /**
     * Splits milliseconds into hours, minutes and seconds and drops the hour field when it is
     * zero. For example, 3725000 gives 1:02:05 and 65000 gives 01:05.
     */
    private String formatTime(int milliseconds)
    {
        int s = milliseconds / 1000;
        int sec = s % 60;
        int min = (s / 60) % 60;
        int hour = s / 3600;

        // Formatter appends to formatBuilder, so clearing it first keeps earlier results out of
        // the returned string.
        formatBuilder.setLength(0);
        return hour > 0 ? formatter.format("%d:%02d:%02d", hour, min, sec).toString()
                : formatter.format("%02d:%02d", min, sec).toString();
    }

    /**
     * Returns the current position in milliseconds. It returns 0 without touching the views when
     * there is no player or a drag is in progress.
     */
    private int updateProgress()
    {
        if (player == null || dragging)
            return 0;

        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        if (seekBar != null)
        {
            // Skipped for a zero or negative duration so nothing divides by it. For example, 30000
            // of 120000 ms gives progress 250.
            if (duration > 0)
            {
                // Multiplying in long keeps 1000 × position from overflowing int on long videos.
                long pos = 1000L * position / duration;
                seekBar.setProgress((int) pos);
            }
            int percent = player.getBufferPercentage();
            // The 0–100 buffer percentage is scaled to the 0–1000 range, so 40 becomes 400.
            seekBar.setSecondaryProgress(percent * 10);
        }

        if (totalTimeView != null)
        {
            totalTimeView.setText(formatTime(duration));
        }
        if (currentTimeView != null)
        {
            currentTimeView.setText(formatTime(position));
        }

        return position;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Any touch on the bar restarts the timer and is consumed. It therefore doesn't reach the
        // ControlledVideoView beneath, which would toggle the bar.
        show(3000);
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev)
    {
        // Restarts the timer but returns false, leaving the trackball event unhandled here.
        show(3000);
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (player == null)
        {
            return true;
        }

        int keyCode = event.getKeyCode();
        // True only for the first ACTION_DOWN of a press. Held keys and key-ups are still consumed
        // by the branches below but don't repeat the action.
        final boolean uniqueDown = event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN;
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_SPACE)
        {
            if (uniqueDown)
            {
                togglePlayPause();
                show(3000);
                if (playPauseButton != null)
                {
                    playPauseButton.requestFocus();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY)
        {
            if (uniqueDown && !player.isPlaying())
            {
                player.start();
                updatePlayPauseButton();
                show(3000);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE)
        {
            if (uniqueDown && player.isPlaying())
            {
                player.pause();
                updatePlayPauseButton();
                show(3000);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE)
        {
            // Volume keys get default handling without restarting the hide timer.
            return super.dispatchKeyEvent(event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_MENU)
        {
            // Back and menu hide the bar, and the key is consumed.
            if (uniqueDown)
            {
                hide();
            }
            return true;
        }

        // Any other key re-shows the bar and then gets default handling.
        show(3000);
        return super.dispatchKeyEvent(event);
    }

    /**
     * Clicks toggle playback and restart the 3 second timer; the full-screen listener below does
     * the same for the full-screen toggle.
     */
    private View.OnClickListener playClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            togglePlayPause();
            show(3000);
        }
    };

    private View.OnClickListener fullScreenClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            toggleFullScreen();
            show(3000);
        }
    };

    /**
     * Shows the pause icon while playing and the play icon otherwise, loading it from assets on
     * each call.
     */
    public void updatePlayPauseButton()
    {
        if (rootView == null || playPauseButton == null || player == null)
        {
            return;
        }
        if (player.isPlaying())
        {
            playPauseButton.setImageDrawable(DrawableFactory.loadAssetDrawable("bqmm_video_pause.png", context));
        } else
        {
            playPauseButton.setImageDrawable(DrawableFactory.loadAssetDrawable("bqmm_video_play.png", context));
        }
    }

    /**
     * The icon follows fullScreenCallback.isFullScreen, using the callback given in setPlayer: the
     * leave icon while full screen, the enter icon otherwise.
     */
    public void updateFullScreenButton()
    {
        if (rootView == null || fullScreenButton == null || player == null)
        {
            return;
        }
        if (fullScreenCallback.isFullScreen())
        {
            fullScreenButton.setImageDrawable(DrawableFactory.loadAssetDrawable("bqmm_video_full_screen_leave.png", context));
        } else
        {
            fullScreenButton.setImageDrawable(DrawableFactory.loadAssetDrawable("bqmm_video_full_screen_enter.png", context));
        }
    }

    private void togglePlayPause()
    {
        if (player == null)
        {
            return;
        }

        if (player.isPlaying())
        {
            player.pause();
        } else
        {
            player.start();
        }
        updatePlayPauseButton();
    }

    /**
     * Only forwards to the callback. The icon is updated by the show call that follows in the
     * click listener.
     */
    private void toggleFullScreen()
    {
        if (player == null)
        {
            return;
        }

        fullScreenCallback.onFullScreenToggle();
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener()
    {
        public void onStartTrackingTouch(SeekBar bar)
        {
            // An hour-long timeout keeps the bar up for the whole drag; onStopTrackingTouch brings
            // back the 3 second timer.
            show(3600000);

            dragging = true;

            // Stops the refresh loop so it doesn't move the thumb under the user's finger.
            handler.removeMessages(2);
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser)
        {
            if (player == null)
            {
                return;
            }

            // Progress set by updateProgress arrives with fromuser false. Seeking on it would make
            // every refresh seek to where the player already is.
            if (!fromuser)
            {
                return;
            }

            // Seeks on every move, not only on release. For example, progress 250 of a 120000 ms
            // video gives 30000 ms. The long cast keeps the product from overflowing.
            long newposition = (player.getDuration() * (long) progress) / 1000L;
            player.seekTo((int) newposition);
            if (currentTimeView != null)
            {
                // The elapsed label follows the thumb directly because updateProgress ignores
                // drags.
                currentTimeView.setText(formatTime((int) newposition));
            }
        }

        public void onStopTrackingTouch(SeekBar bar)
        {
            // dragging must be cleared before updateProgress, which otherwise returns early.
            dragging = false;
            updateProgress();
            updatePlayPauseButton();
            show(3000);

            // Restarts the refresh loop that was stopped when the drag began.
            handler.sendEmptyMessage(2);
        }
    };

    /**
     * The play/pause button and the seek bar are enabled or disabled along with this view.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        if (playPauseButton != null)
        {
            playPauseButton.setEnabled(enabled);
        }
        if (seekBar != null)
        {
            seekBar.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    /**
     * Holds the controller through a WeakReference, so queued messages don't keep a discarded view
     * alive. Messages that arrive after the controller is collected, or while it has no player,
     * are dropped.
     */
    private static class ControllerHandler extends Handler {
        private final WeakReference<MediaControllerView> controllerRef;

        ControllerHandler(MediaControllerView view) {
            controllerRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            MediaControllerView controller = controllerRef.get();
            if (controller == null || controller.player == null)
            {
                return;
            }
            int pos;
            // 1: hide the controller, 2: refresh progress and reschedule while playing
            switch (msg.what)
            {
                case 1:
                    controller.hide();
                    break;
                case 2:
                    pos = controller.updateProgress();
                    // The loop ends once a drag starts, the bar is hidden or playback stops; show
                    // and onStopTrackingTouch restart it.
                    if (!controller.dragging && controller.showing && controller.player.isPlaying())
                    {
                        msg = obtainMessage(2);
                        // Waits until the next whole second of playback. At 2350 ms it waits 650
                        // ms, so the elapsed label changes right on the second.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
            }
        }
    }

    /**
     * Lets the owner report full-screen state for the button icon and react to taps on the button.
     */
    public interface FullScreenCallback {
        boolean isFullScreen();
        void onFullScreenToggle();
    }
}
