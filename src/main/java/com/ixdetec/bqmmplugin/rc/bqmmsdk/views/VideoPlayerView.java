/*
 * Black player view that scales a video to a given aspect ratio, centers it, and draws a title and
 * a close button in a strip above it. A FrameLayout holds a ControlledVideoView with a
 * MediaControllerView anchored inside. The controller's full-screen button reports the
 * hidden-controls state and passes the current position to the VideoPlayerListener. hideControls
 * and showControls flip controlsHidden, which onMeasure and onLayout read to drop the top strip;
 * they also switch the system bars, and HideControlsHandler re-applies the hide when those bars
 * come back. playVideo loads a URI and starts at a given position once the video is prepared.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.video.controller.ControlledVideoView;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.video.controller.MediaControllerView;

import java.lang.ref.WeakReference;

public class VideoPlayerView extends ViewGroup {

    private final ControlledVideoView videoView;

    private final FrameLayout container;
    private final ImageView closeButton;
    private final TextView titleView;

    /**
     * Source of the video box's aspect ratio. Only a negative width or height falls back, to 1280
     * or 720.
     */
    private final int designWidth;
    private final int designHeight;

    /**
     * When true, the top strip for the title and close button leaves the layout, and the video may
     * use the full height.
     */
    private boolean controlsHidden = false;
    /**
     * Video box size computed in onMeasure and used by onLayout to place the container.
     */
    private int contentWidth;
    private int contentHeight;

    private HideControlsHandler hideHandler = new HideControlsHandler(this);

    private VideoPlayerListener closeListener;

    public VideoPlayerView(Context context, int width, int height, @Nullable String title) {
        super(context);

        setBackgroundColor(0xFF000000);

        container = new FrameLayout(context);
        container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        designWidth = width < 0 ? 1280 : width;
        designHeight = height < 0 ? 720 : height;

        videoView = new ControlledVideoView(context);
        FrameLayout.LayoutParams videoLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoView.setLayoutParams(videoLayoutParams);
        container.addView(videoView);

        // The controller is anchored to the container, so it draws over the video's bottom edge
        // rather than over this whole view.
        MediaControllerView controllerView = new MediaControllerView(context);
        controllerView.setAnchorView(container);
        // isFullScreen reports controlsHidden. The toggle passes the current position, to onPause
        // while the controls are hidden and to onPlay otherwise.
        controllerView.setPlayer(videoView, new MediaControllerView.FullScreenCallback() {
            @Override
            public boolean isFullScreen() {
                return controlsHidden;
            }

            @Override
            public void onFullScreenToggle() {
                if (controlsHidden) {
                    closeListener.onPause(videoView.getCurrentPosition());
                } else {
                    closeListener.onPlay(videoView.getCurrentPosition());
                }
            }
        });
        FrameLayout.LayoutParams controllerLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        controllerView.setLayoutParams(controllerLayoutParams);
        // Attaches the bar now and auto-hides it after 500 ms.
        controllerView.show(500);
        // Lets taps on the video show and hide the bar.
        videoView.setVideoControllerView(controllerView);

        addView(container);

        closeButton = new ImageView(context);
        closeButton.setImageDrawable(DrawableFactory.loadAssetDrawable("bqmm_video_close.png", context));
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });
        addView(closeButton);

        titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(0xFFFFFFFF);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.pt2pxf(16f));
        addView(titleView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Height of the strip above the video: one 20pt icon plus 12pt.
        int topOffset = DensityUtils.pt2px(20f) + DensityUtils.pt2px(12f);
        if (controlsHidden) {
            topOffset = 0;
        }
        int viewHeight = getMeasuredHeight() - topOffset;
        int viewWidth = getMeasuredWidth();
        contentWidth = viewWidth;
        contentHeight = viewHeight;

        // The width-based height is used unless it is too tall, in which case the height is fixed
        // and the width shrinks. With a 1280x720 design in 1920x1000 space, 1080 > 1000, so the
        // width becomes round(1280 × 1000 / 720) = 1778. In 1080x1700 space the height is 608 and
        // the width stays 1080.
        int matchHeightByWidthScale = Math.round((float) designHeight * viewWidth / designWidth);
        if (matchHeightByWidthScale > viewHeight) {
            contentWidth = Math.round((float) designWidth * contentHeight / designHeight);
        } else {
            contentHeight = matchHeightByWidthScale;
        }

        measureChild(container, MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));

        int iconSize = DensityUtils.pt2px(20f);
        // The title gets the width minus three icon sizes, keeping it clear of the close button on
        // the right. The parent's height spec is passed through unchanged.
        measureChild(titleView, MeasureSpec.makeMeasureSpec(viewWidth - iconSize * 3, MeasureSpec.EXACTLY),
                heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are placed when this view's bounds change or it asked for a layout, as hiding
        // the controls does within the same bounds.
        if (!changed && !isLayoutRequested()) {
            return;
        }

        int iconSize = DensityUtils.pt2px(20f);
        int sidePadding = DensityUtils.pt2px(12f);

        // Uses the same strip height as onMeasure, so the two agree on the space left for the
        // video.
        int topOffset = iconSize + DensityUtils.pt2px(12f);
        if (controlsHidden) {
            topOffset = 0;
        }
        int viewHeight = bottom - top - topOffset;

        // Centers the box vertically in the space below the strip, then shifts it down by the
        // strip height. With 1000 px of space and a 608 px video, the gap is 196 px plus the
        // offset.
        float videoTopSpace = (viewHeight - contentHeight) / 2.0f;
        videoTopSpace = Math.round(videoTopSpace);
        videoTopSpace += topOffset;
        float leftSpace = (right - left - contentWidth) / 2.0f;
        leftSpace = Math.round(leftSpace);
        container.layout((int) leftSpace, (int) videoTopSpace, (int) leftSpace + contentWidth, (int) videoTopSpace + contentHeight);

        int closeButtonLeft = right - iconSize - sidePadding;
        // Puts the close button at the top of the strip just above the video, clamped to the
        // view's top.
        int closeButtonTop = (int) videoTopSpace - topOffset;
        if (closeButtonTop < 0) {
            closeButtonTop = 0;
        }
        closeButton.layout(closeButtonLeft, closeButtonTop, closeButtonLeft + iconSize, closeButtonTop + iconSize);

        int titleTopSpace = DensityUtils.pt2px(10f);
        int titleHeight = titleView.getMeasuredHeight();
        // The title ends 10pt above the video and is clamped to 0 when the gap above the video is
        // too small.
        int titleTop = (int) videoTopSpace - titleTopSpace - titleHeight;
        if (titleTop < 0) {
            titleTop = 0;
        }
        titleView.layout(sidePadding, titleTop, sidePadding + titleView.getMeasuredWidth(), titleTop + titleHeight);
    }

    /**
     * Once prepared, the player seeks to position (in milliseconds) and starts if it isn't already
     * playing.
     */
    public void playVideo(String videoUrl, final int position) {
        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.seekTo(position);
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
            }
        });
    }

    public void pauseVideo() {
        videoView.pause();
    }

    public void hideControls() {
        controlsHidden = true;
        titleView.setVisibility(GONE);
        closeButton.setVisibility(GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // The flags build up with the API level: hidden navigation, plus full screen from
            // Jelly Bean, plus immersive from KitKat.
            int uiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                uiVisibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    uiVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE;
                }
            }
            setSystemUiVisibility(uiVisibility);

            // When the status bar reappears, the hide is applied again 1.5 s later, but only if
            // controlsHidden still holds then.
            setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if ((visibility & SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        hideHandler.sendEmptyMessageDelayed(0, 1500);
                    }
                }
            });
        }
    }

    /**
     * Clears the system UI flags and removes the listener. A re-hide already queued is ignored,
     * because the handler checks controlsHidden.
     */
    public void showControls() {
        controlsHidden = false;
        titleView.setVisibility(VISIBLE);
        closeButton.setVisibility(VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setSystemUiVisibility(0);
            setOnSystemUiVisibilityChangeListener(null);
        }
    }

    /**
     * Runs on the main looper and holds the view weakly, so pending re-hides don't keep the view
     * alive.
     */
    private static class HideControlsHandler extends Handler {
        private WeakReference<VideoPlayerView> playerRef;

        HideControlsHandler(VideoPlayerView view) {
            super(Looper.getMainLooper());

            playerRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoPlayerView playerView = playerRef.get();
            if (playerView == null) {
                return;
            }

            if (msg.what == 0 && playerView.controlsHidden) {
                playerView.hideControls();
            }
        }
    }

    /**
     * onClose comes from the close button. onPlay and onPause come from the controller's
     * full-screen button, with the current position.
     */
    public interface VideoPlayerListener {
        void onClose();
        void onPlay(int position);
        void onPause(int position);
    }

    /**
     * The same listener also receives the full-screen toggles, not only close events.
     */
    public void setOnCloseListener(VideoPlayerListener onActionListener) {
        this.closeListener = onActionListener;
    }

}
