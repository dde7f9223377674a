/*
 * Builds a second host screen that wires the SDK's keyboard, edit box and send button into BQMM
 * and logs whatever gets sent. onCreate initializes BQMM, inflates the layout by resource name and
 * finds the three views by tag. It registers them and calls initKeyboard, then sets its own
 * keyboard and send listeners. A key tap either goes into the edit box or, for stickers, straight
 * to the send listener. That listener appends each outgoing message to the text view and to
 * standard output.
 */
package com.ixdetec.bqmmplugin.example;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.IBqmmSendMessageListener;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard.BQMMKeyboard;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard.KeyboardListener;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.BQMMEditView;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.BQMMSendButton;

import java.util.List;

/**
 * The example's second screen: an app using the SDK's own views. Its layout
 * (example/res/layout/keyboard_screen.xml) holds the keyboard, edit box and send button, which it
 * registers with BQMM; it shows each message sent.
 */
public class KeyboardActivity extends FragmentActivity {
    private BQMMEditView editView;
    private TextView messages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BQMM.getInstance().initConfig(this, "stub-app-id", "stub-app-secret");
        // The layout is looked up by name at run time; an unknown name gives id 0, which
        // setContentView cannot inflate.
        setContentView(getResources().getIdentifier("keyboard_screen", "layout", getPackageName()));
        View root = getWindow().getDecorView();
        messages = (TextView) root.findViewWithTag("messages");
        editView = (BQMMEditView) root.findViewWithTag("edit");
        BQMMKeyboard keyboard = (BQMMKeyboard) root.findViewWithTag("keyboard");
        BQMM.getInstance().setKeyboard(keyboard, null);
        BQMM.getInstance().setEditView(editView);
        BQMM.getInstance().setSendButton((BQMMSendButton) root.findViewWithTag("send"));
        keyboard.initKeyboard();
        keyboard.setKeyBoardListener(new KeyboardListener() {
            @Override
            public void onEmojiClicked(Emoji emoji) {
                // Emoji-kind items go into the edit box to be sent later with the text. Others are
                // sent at once through the send listener registered at the moment of the tap,
                // which is the one set below.
                if (emoji.isEmoji()) {
                    editView.addEmoji(emoji);
                } else {
                    BQMM.getInstance().getBqmmSendMsgListener().onSendFace(emoji);
                }
            }

            @Override
            public void onEmojiLongPressed(Emoji emoji) {
            }

            @Override
            public void onBackspaceClicked() {
                // Only a key-down event is dispatched, which the edit box treats as one delete
                // before the cursor.
                editView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            }

            @Override
            public void onTextInput(String text) {
                editView.addEmoji(text);
            }
        });
        BQMM.getInstance().setBqmmSendMsgListener(new IBqmmSendMessageListener() {
            @Override
            public void onSendFace(Emoji emoji) {
                show("sticker [" + emoji.getEmoCode() + "]");
            }

            @Override
            public void onSendMixedMessage(List<Object> content, boolean isMixedMessage) {
                StringBuilder text = new StringBuilder();
                // Parts are joined in order, emoji as [code] and the rest by toString. For
                // example, "Hi " followed by an emoji with code c gives "Hi [c]".
                for (Object part : content) {
                    text.append(part instanceof Emoji ? "[" + ((Emoji) part).getEmoCode() + "]" : part);
                }
                // The flag picks the prefix, so plain text is logged as "text:" and text with
                // emoji as "mixed:".
                show((isMixedMessage ? "mixed: " : "text: ") + text);
            }
        });
    }

    private void show(String message) {
        // append adds one line per sent message, so the text view keeps the whole history.
        messages.append("sent " + message + "\n");
        System.out.println("second screen sent " + message);
    }

    public BQMMEditView getEditView() {
        return editView;
    }
}
