package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;

import java.util.List;

/**
 * Sends what the SDK's views produce: a single sticker, or mixed text and emojis.
 */
public interface IBqmmSendMessageListener {
    void onSendFace(Emoji emoji);

    void onSendMixedMessage(List<Object> emojiList, boolean isMixedMessage);
}
