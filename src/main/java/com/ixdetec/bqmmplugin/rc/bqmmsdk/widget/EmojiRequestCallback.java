package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget;

/**
 * a TextView or ImageView can load sticker message when implement this interface.
 */
public interface EmojiRequestCallback {
	/**
	 * EmojiTextView expects the integer form of a message hashCode and ignores other strings.
	 */
	public void onEmojiRequestResult(String requestId);
}
