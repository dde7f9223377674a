package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;

/**
 * @ClassName: KeyboardListener
 * @Description: BQMMKeyboard中对事件的监听
 */
public interface KeyboardListener {
    /**
     * BQMMKeyboard forwards these only while a listener has been set.
     */
    void onEmojiClicked(Emoji emoji); // 点击

    void onEmojiLongPressed(Emoji emoji); // 长按
    void onBackspaceClicked(); // 删除
    void onTextInput(String content);// 文案
}
