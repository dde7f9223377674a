/*
 * Turns a static table of Unicode code points into a list of Emoji beans, one per entry, each
 * holding the matching string. An entry is either one Integer code point or an int[] of code
 * points joined into a single string. setEmojiCodePoints swaps the whole table, and buildEmojiList
 * reads whichever table is installed when it is called.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;

import java.util.ArrayList;
import java.util.List;

public class EmojiCodeList {

	private static Object[] emojiCodePoints = new Object[] {
			0x1f604, 0x1f601, 0x1f602, 0x1f60c, 0x1f607, 0x1f609, 0x1f60a,
			0x1f603, 0x1f606, 0x1f60d, 0x1f61a, 0x1f618, 0x1f61c, 0x1f61d,
			0x1f60b, 0x1f60e, 0x1f60f, 0x1f636, 0x1f610, 0x1f612, 0x1f633,
			0x1f61e, 0x1f61f, 0x1f621, 0x1f614, 0x1f623, 0x1f616, 0x1f601,
			0x1f62e, 0x1f631, 0x1f628, 0x1f630, 0x1f62f, 0x1f627, 0x1f625,
			0x1f62a, 0x1f613, 0x1f62d, 0x1f623, 0x1f637, 0x1f634, 0x1f480,
			0x1f47d, 0x1f648, 0x1f649, 0x1f64a, 0x1f412, 0x1f44f, 0x1f44d,
			0x1f44e, 0x1f44a, 0x1f44c, 0x1f4aa, 0x1f64f, 0x1f647, 0x1f645,
			0x1f46f, 0x1f485, 0x1f444, 0x1f484, 0x1f440, 0x1f49d, 0x1f4b0,
			0x1f382, 0x1f37b, 0x1f368, 0x2615, 0x1f4a9, 0x1f47b, 0x2764,
			0x1f494, 0x1f48e, 0x1f451, 0x1f4a3, 0x1f4a2, 0x1f4a6, 0x1f4a8,
			0x1f506, 0x1f3b5, 0x1f48a };

	public static void setEmojiCodePoints(Object[] emojiCodePoints){
		EmojiCodeList.emojiCodePoints = emojiCodePoints;
	}

	/**
	 * Character.toChars gives one char for a code point in the Basic Multilingual Plane and a
	 * surrogate pair for a code point above it, so an int[] of two such higher points becomes four
	 * chars. An entry of any other type, or null, gives an empty string.
	 */
	private static String toCodeString(Object codePoint){

		if(codePoint instanceof Integer){
			return new String(Character.toChars((Integer) codePoint));
		}else if(codePoint instanceof int[]){

			// The total is counted first so that the second loop copies into an array of exactly
			// the right length.
			int totalLength = 0;
			char pointChars[][] = new char[((int[]) codePoint).length][];
			for (int i = 0; i < pointChars.length; i++) {
				pointChars[i] = Character.toChars(((int[]) codePoint)[i]);
				totalLength += pointChars[i].length;
			}
			int offset = 0;
			char[] joined = new char[totalLength];
			for(char[] chars : pointChars){
				for(char c : chars){
					joined[offset++] = c;
				}
			}
			return new String(joined);
		}

		return "";
	}

	/**
	 * The table must be non-null, since the loop reads it directly; the list keeps the table's
	 * order.
	 */
	static List<Emoji> buildEmojiList() {
		List<Emoji> emoList = new ArrayList<Emoji>();
		for (Object codePoint : emojiCodePoints) {
			Emoji emoji = new Emoji();
			emoji.setEmoCode(toCodeString(codePoint));
			emoList.add(emoji);
		}
		return emoList;
	}

}
