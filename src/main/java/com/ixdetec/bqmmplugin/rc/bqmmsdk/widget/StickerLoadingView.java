/*
 * Builds a centered sticker preview in code: a 55 dp image, a GifMovieView loading indicator in
 * the same centered 55 dp box, and a small grey caption beneath the image. showLoading swaps the
 * image for the running indicator, and playPopAnimation gives a visible image a short scale
 * bounce. Nothing in this class hides the indicator again or shows the image; the getters expose
 * both views.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.ViewIdGenerator;

public class StickerLoadingView extends RelativeLayout {
    private ImageView stickerView;
    private GifMovieView loadingIndicator;
    private TextView captionView;

    public StickerLoadingView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        this.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(DensityUtils.dip2px(55), DensityUtils.dip2px(55));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        stickerView = new ImageView(context);
        // The caption's BELOW rule refers to the image by id, so the image needs a generated id.
        int stickerViewId = ViewIdGenerator.generateId();
        stickerView.setId(stickerViewId);
        stickerView.setLayoutParams(params);
        stickerView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.addView(stickerView);

        loadingIndicator = new GifMovieView(context);
        // Uses the same params object as the image, so the indicator sits exactly over it.
        loadingIndicator.setLayoutParams(params);
        this.addView(loadingIndicator);

        LayoutParams captionParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        captionParams.addRule(RelativeLayout.BELOW, stickerViewId);
        captionParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        captionParams.setMargins(0, DensityUtils.dip2px(2), 0, 0);
        captionView = new TextView(context);
        captionView.setLayoutParams(captionParams);
        captionView.setTextColor(0xffbcbcbc);
        captionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        this.addView(captionView);

    }

    public void showLoading() {
        loadingIndicator.setVisibility(View.VISIBLE);
        loadingIndicator.startLoadingAnimation();
        // INVISIBLE keeps the image's 55 dp space, so the caption anchored below it does not move.
        stickerView.setVisibility(View.INVISIBLE);
    }

    public ImageView getStickerView() {
        return stickerView;
    }

    public GifMovieView getLoadingIndicator() {
        return loadingIndicator;
    }

    public void setText(String text) {
        captionView.setText(text);
    }

    public void playPopAnimation() {
        if (stickerView.getVisibility() == View.VISIBLE) {
            // Scales from 85% to 105% around the view's center over 300 ms, dipping back before
            // overshooting; with fillAfter unset, the image returns to its normal size when the
            // animation ends.
            ScaleAnimation popAnimation = new ScaleAnimation(0.85f, 1.05f, 0.85f, 1.05f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            popAnimation.setDuration(300);
            popAnimation.setStartOffset(0);
            popAnimation.setInterpolator(new AnticipateOvershootInterpolator());
            stickerView.startAnimation(popAnimation);
        }
    }
}
