/*
 * Draws a small capsule-shaped tip that holds two labels side by side on a filled rounded
 * background. The constructor sets the padding, paint and both TextViews, and the two setters only
 * change their text. onDraw paints the background itself, with a corner radius of half the shorter
 * side, so the ends are fully round at any size.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.DensityUtils;

public class MessageTipView extends LinearLayout {
    private Paint backgroundPaint = new Paint();
    private RectF backgroundRect = new RectF();
    private TextView clickTextView;
    private TextView whichTextView;

    public MessageTipView(Context context) {
        this(context, null);
    }

    public MessageTipView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default, so without this the rounded background in onDraw
        // would never be painted.
        setWillNotDraw(false);
        int horizontalPadding = DensityUtils.dip2px(11.0F);
        // The 11dp left and right padding and the 3dp top and 2dp bottom padding keep the text
        // inset from the rounded ends.
        setPadding(horizontalPadding, DensityUtils.dip2px(3.0F), horizontalPadding, DensityUtils.dip2px(2.0F));
        this.backgroundPaint.setColor(ResourceUtils.getDefaultColor("bqmm_message_tip_background_color"));
        this.backgroundPaint.setStyle(Paint.Style.FILL);
        this.clickTextView = new TextView(context);
        this.clickTextView.setTextColor(ResourceUtils.getDefaultColor("bqmm_message_tip_text_color_1"));
        // This label is 10sp against 11sp for the second one.
        this.clickTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0F);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A 7dp right margin on the first label separates it from the second label, which has no
        // layout params of its own.
        layoutParams.rightMargin = DensityUtils.dip2px(7.0F);
        this.clickTextView.setLayoutParams(layoutParams);
        addView(clickTextView);
        whichTextView = new TextView(context);
        whichTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0F);
        this.whichTextView.setTextColor(ResourceUtils.getDefaultColor("bqmm_message_tip_text_color_2"));
        addView(this.whichTextView);
    }

    public void setClickText(String text) {
        clickTextView.setText(text);
    }

    public void setWhichText(String text) {
        whichTextView.setText(text);
    }

    /**
     * The background is painted first and the children are drawn over it afterwards, so the labels
     * stay visible on the fill.
     */
    protected void onDraw(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        backgroundRect.set(0.0F, 0.0F, width, height);
        // Half the shorter side gives semicircular ends; for example, a 120x24 canvas gets a
        // radius of 12 and draws as a pill.
        float radius = Math.min(width, height) / 2.0F;
        canvas.drawRoundRect(backgroundRect, radius, radius, backgroundPaint);
        super.onDraw(canvas);
    }
}
