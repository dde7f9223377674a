package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.view.Gravity;
import android.widget.Button;

/**
 * A download button with a 1 px border. In state 1 (downloading) it fills from the left with the
 * progress colour over the second colour, and the label shows the progress in percent; the part
 * of the label under the fill is drawn in the cover colour when one is set.
 */
public class DownloadButton extends Button {
    private int state;
    private float progress;
    private int stockColor;
    private int backgroundProgressColor;
    private int backgroundSecondColor;
    private int textCoverColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DownloadButton(Context context) {
        super(context);
    }

    /**
     * 0 is normal, 1 is downloading.
     */
    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    public void reset() {
        progress = 0;
        invalidate();
    }

    public void setCurrentText(String text) {
        setText(text);
    }

    /**
     * Shows the text followed by the progress, which runs from 0 to 100.
     */
    public void setProgressText(String text, float progress) {
        this.progress = progress;
        setText(text + " " + Math.round(progress) + "%");
    }

    public void setStockColor(int color) {
        stockColor = color;
        invalidate();
    }

    public void setBackgroundProgressColor(int color) {
        backgroundProgressColor = color;
        invalidate();
    }

    public void setBackgroundSecondColor(int color) {
        backgroundSecondColor = color;
        invalidate();
    }

    public void setTextCoverColor(int color) {
        textCoverColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        float coverRight = width * Math.max(0f, Math.min(progress, 100f)) / 100f;
        boolean downloading = state == 1;

        paint.setStyle(Paint.Style.FILL);
        if (downloading) {
            paint.setColor(backgroundSecondColor);
            canvas.drawRect(coverRight, 0, width, height, paint);
            paint.setColor(backgroundProgressColor);
            canvas.drawRect(0, 0, coverRight, height, paint);
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(stockColor);
        canvas.drawRect(0.5f, 0.5f, width - 0.5f, height - 0.5f, paint);

        Layout layout = getLayout();
        if (!downloading || textCoverColor == 0 || coverRight <= 0 || layout == null) {
            super.onDraw(canvas);
            return;
        }

        canvas.save();
        canvas.clipRect(coverRight, 0, width, height);
        super.onDraw(canvas);
        canvas.restore();

        // The covered part of the label is drawn from the same layout in the cover colour.
        int boxHeight = height - getExtendedPaddingTop() - getExtendedPaddingBottom();
        int offsetY = 0;
        if ((getGravity() & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) {
            offsetY = (boxHeight - layout.getHeight()) / 2;
        } else if ((getGravity() & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            offsetY = boxHeight - layout.getHeight();
        }
        canvas.save();
        canvas.clipRect(0, 0, coverRight, height);
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop() + offsetY);
        int textColor = layout.getPaint().getColor();
        layout.getPaint().setColor(textCoverColor);
        layout.draw(canvas);
        layout.getPaint().setColor(textColor);
        canvas.restore();
    }
}
