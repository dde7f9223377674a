// Stand-in for the IM kit (io.rong.*), which can't be had here. Unicode emoji are already plain
// text that Android draws itself, so there is nothing to replace.
package io.rong.imkit.emoticon;

public class AndroidEmoji {
    public static CharSequence ensure(CharSequence text) {
        return text;
    }
}
