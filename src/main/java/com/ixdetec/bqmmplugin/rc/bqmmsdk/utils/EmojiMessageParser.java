/*
 * Splits a message into plain-text Strings and Emoji objects. A bracketed code whose inner text
 * equals an emoji's code becomes that Emoji, and unknown codes stay in the surrounding text.
 * Example: "hi[smile]![x]" with the code smile gives "hi", the emoji, then "![x]".
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.utils;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.IMessageParser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiMessageParser implements IMessageParser {

	@Override
	public List<Object> parse(String word, List<Emoji> emojis) {

		List<Object> result = new ArrayList<Object>();
		String pattern = "\\[([^\\[\\]]+)\\]";
		int position = 0;
		Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
		Matcher matcher = p.matcher(word);
		while (matcher.find()) {
			// The first emoji in the list with an equal code wins, and the comparison is
			// case-sensitive. Position advances only on a match.
			for (int i = 0; i < emojis.size(); i++) {
				if (matcher.group(1).equals(emojis.get(i).getEmoCode())) {
					if (!word.substring(position, matcher.start()).equals("")) {
						result.add(word.substring(position, matcher.start()));
					}
					
					result.add(emojis.get(i));
					position = matcher.end();
					break;
				}
			}
		}
		if( position < word.length() ) {
			result.add(word.substring(position));
		}
		return result;
	}
}
