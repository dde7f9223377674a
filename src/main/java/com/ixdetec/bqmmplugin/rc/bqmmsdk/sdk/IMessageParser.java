package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;

import java.util.List;

/**
 * Splits message text into String pieces and the Emoji objects its [code]s name.
 */
public interface IMessageParser {
    List<Object> parse(String content, List<Emoji> emojis);
}
