package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.IBqmmSendMessageListener;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventReporter;

import java.util.List;

/**
 * The send button an app registers with BQMM.setSendButton. A tap hands the registered edit
 * view's text and emojis to the send listener as mixed message.
 */
public class BQMMSendButton extends Button implements View.OnClickListener {

    public BQMMSendButton(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public BQMMSendButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    /**
     * An empty edit view sends nothing. The edit view is cleared after sending unless the app
     * clears it itself.
     */
    @Override
    public void onClick(View v) {
        BQMMEditView editView = BQMM.getInstance().getEditView();
        IBqmmSendMessageListener listener = BQMM.getInstance().getBqmmSendMsgListener();
        if (editView == null || listener == null || editView.getText().length() == 0) {
            return;
        }
        List<Object> content = BQMM.getInstance().getMessageParser()
                .parse(editView.getText().toString(), editView.getEmojiList());
        boolean isMixedMessage = false;
        for (Object object : content) {
            if (object instanceof Emoji) {
                isMixedMessage = true;
            }
        }
        listener.onSendMixedMessage(content, isMixedMessage);
        EventReporter.reportEvent(EventReporter.EventName.clickSendButton.toString());
        if (!BQMM.isManualClearBQMMEditView()) {
            BQMM.getInstance().clearBQMMEditView();
        }
    }
}
