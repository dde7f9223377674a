package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The send button an app registers with BQMM.setSendButton.
 */
public class BQMMSendButton extends Button {

    public BQMMSendButton(Context context) {
        super(context);
    }

    public BQMMSendButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
