/*
 * Turns bracketed emoji codes into image spans while the user edits text. addEmoji(Emoji) and
 * addFace record the emoji in emojiList and insert "[code]" at the cursor. onTextChanged then
 * reads the codes in the inserted range, removes any old emoji spans there and puts a sized
 * EmojiDrawableSpan over each code whose emoji has a guid, after which unicode emoji spans are
 * applied. onSelectionChanged widens a selection that cuts into a single emoji span so the whole
 * code is selected, and deleteEmoji treats emojiList as a stack of inserted codes.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.EditText;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMMCore;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMMMessageHelper;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.BQMMBitmapCache;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.EmojiSpanHelper;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.gif.BQMMAnimatedImageSpan;

import java.util.ArrayList;
import java.util.List;

public class BQMMEditView extends EditText implements
        MenuItem.OnMenuItemClickListener {

    /**
     * Emojis in the order addEmoji(Emoji) and addFace inserted them, and deleteEmoji pops from the
     * end; text the user deletes by hand is not removed from it, so the list and the text can
     * differ.
     */
    private List<Emoji> emojiList = new ArrayList<Emoji>();
    /**
     * Pixel size of small-emoji spans; a new size reaches only spans built afterwards, because
     * each existing span keeps the drawable bounds it was given.
     */
    private int emojiSize;
    private int faceSize;

    /**
     * Handed unchanged to EmojiSpanHelper.applyUnicodeEmojiSpans on every non-empty text change.
     */
    private float unicodeEmojiSpanSizeRatio = 1;
    /**
     * Null by default; handed unchanged to EmojiSpanHelper.applyUnicodeEmojiSpans.
     */
    private Class[] conflictSpanClasses = null;
    public BQMMEditView(Context context) {
        super(context);
        initSizes();
    }

    public BQMMEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSizes();
    }

    public BQMMEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSizes();
    }
    /**
     * Each constructor calls this after super, so getTextSize already reflects the XML attributes;
     * a text size of 0 or less falls back to dip2px(10), and faces default to dip2px(100).
     */
    private void initSizes() {
        emojiSize = (int) (getTextSize() <= 0 ? DensityUtils.dip2px(10) : getTextSize());
        faceSize = DensityUtils.dip2px(100);
    }

    public void setBQMMEditViewEmojiSize(int unit, float size){
        Context c = getContext();
        Resources r;

        // Without a context the system resources still supply display metrics for the conversion.
        if (c == null)
            r = Resources.getSystem();
        else
            r = c.getResources();

        emojiSize = (int) convertDimension(unit, size, r.getDisplayMetrics());
        invalidate();
    }

    public void setBQMMEditViewFaceSize(int unit, float size){
        Context c = getContext();
        Resources r;

        if (c == null)
            r = Resources.getSystem();
        else
            r = c.getResources();

        faceSize = (int) convertDimension(unit, size, r.getDisplayMetrics());
        invalidate();
    }

    /**
     * Converts the size to pixels like TypedValue.applyDimension for these units, and an unknown
     * unit gives 0. Example: 20 dip at density 2.0 gives 40 px; 36 pt at xdpi 320 gives 36 * 320 /
     * 72 = 160 px.
     */
    private float convertDimension(int unit, float size, DisplayMetrics metrics) {
        switch (unit) {
            case TypedValue.COMPLEX_UNIT_PX:
                return size;
            case TypedValue.COMPLEX_UNIT_DIP:
                return size * metrics.density;
            case TypedValue.COMPLEX_UNIT_SP:
                return size * metrics.scaledDensity;
            case TypedValue.COMPLEX_UNIT_PT:
                return size * metrics.xdpi * (1.0f / 72);
            case TypedValue.COMPLEX_UNIT_IN:
                return size * metrics.xdpi;
            case TypedValue.COMPLEX_UNIT_MM:
                return size * metrics.xdpi * (1.0f / 25.4f);
        }
        return 0;
    }



    /**
     * Same "[code]" form that toBracketCode inserts, so deleteEmoji searches for exactly the text
     * that was added.
     */
    private String wrapCode(String code) {
        return "[" + code + "]";
    }

    public void addEmoji(Emoji emoji) {
        emojiList.add(emoji);
        // The insert fires onTextChanged, which builds the image span over the new code.
        insertAtSelection(toBracketCode(emoji.getEmoCode()), this);
    }

    public void addFace(Emoji face) {
        emojiList.add(face);
        insertAtSelection(toBracketCode(face.getEmoCode()), this);
    }

    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // A bare cursor has nothing to widen.
        if (selStart == selEnd)
            return;
        EmojiDrawableSpan[] bqmmSpans =
                getText().getSpans(selStart, selEnd, EmojiDrawableSpan.class);
        BQMMAnimatedImageSpan[] animatedImageSpans = getText().getSpans(
                selStart, selEnd, BQMMAnimatedImageSpan.class);
        // Only expand the selection when it touches exactly one emoji span
        if (bqmmSpans.length + animatedImageSpans.length > 1
                || bqmmSpans.length + animatedImageSpans.length == 0)
            return;
        int start = selStart, end = selEnd;
        // A span that straddles the selection start pulls start back to the span start, and one
        // that straddles the end pushes end out. Example: a span over 3..9 with selection 5..12
        // gives 3..12.
        for (EmojiDrawableSpan span : bqmmSpans) {
            int spanStart = getText().getSpanStart(span);
            int spanEnd = getText().getSpanEnd(span);
            if (spanStart < start && spanEnd > start)
                start = spanStart;
            if (spanEnd > end && spanStart < end)
                end = spanEnd;
        }
        for (BQMMAnimatedImageSpan span : animatedImageSpans) {
            int spanStart = getText().getSpanStart(span);
            int spanEnd = getText().getSpanEnd(span);
            if (spanStart < start && spanEnd > start)
                start = spanStart;
            if (spanEnd > end && spanStart < end)
                end = spanEnd;
        }
        // After widening, the range no longer cuts into the span, so the call this triggers leaves
        // the selection as it is.
        setSelection(start, end);
    }

    /**
     * Removes the code of the last added emoji from the text.
     */
    public void deleteEmoji() {
        // Nothing recorded means nothing to delete.
        if (emojiList.size() <= 0)
            return;
        // Only the last occurrence of the code is removed, and setText rebuilds the whole text.
        String code = wrapCode(emojiList.get(emojiList.size() - 1).getEmoCode());
        // The entry is dropped even when its code is no longer in the text, in which case the text
        // is set back unchanged.
        emojiList.remove(emojiList.size() - 1);
        String text = getText().toString();
        int at = text.lastIndexOf(code);
        setText(at < 0 ? text : text.substring(0, at) + text.substring(at + code.length()));
    }

    /**
     * Replaces the selection with str. The selected range is deleted first, then the selection end
     * is read again, since it now equals the old start, and str goes there. Example: "abcdefg"
     * with 2..5 selected becomes "abfg" and str is inserted at 2.
     */
    private void insertAtSelection(CharSequence str, EditText editText) {
        int start = Selection.getSelectionStart(editText.getText());
        int end = Selection.getSelectionEnd(editText.getText());
        if (start != end)
            editText.getText().replace(start, end, "");
        end = Selection.getSelectionEnd(editText.getText());
        editText.getText().insert(end, str);
    }

    /**
     * Builds the same "[code]" as wrapCode.
     */
    private StringBuilder toBracketCode(String emoCode) {
        StringBuilder str = new StringBuilder();
        str.append("[").append(emoCode).append("]");
        return str;
    }

    /**
     * Returns the live list, so changes made by the caller also change what deleteEmoji removes.
     */
    public List<Emoji> getEmojiList() {
        return emojiList;
    }

    public void setEmojiList(List<Emoji> emojiList) {
        // Keeps the given reference, so later addEmoji(Emoji) and addFace calls append to the
        // caller's list.
        this.emojiList = emojiList;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start,
                                 int lengthBefore, int lengthAfter) {
        // A pure deletion has lengthAfter 0 and builds no spans.
        if (lengthAfter != 0){
            CharSequence insertedText = text.subSequence(start, start + lengthAfter);
            List emojis = BQMMCore.getInstance().findEmojisByCodes(
                    BQMMMessageHelper.findCodesFromMixedMsg(insertedText.toString()));
            // Old spans in the range are removed first, so re-inserted text keeps no stale image.
            for (EmojiDrawableSpan span : getText().getSpans(start,
                    start + lengthAfter, EmojiDrawableSpan.class)) {
                getText().removeSpan(span);
            }
            for (BQMMAnimatedImageSpan span : getText().getSpans(start,
                    start + lengthAfter, BQMMAnimatedImageSpan.class)) {
                getText().removeSpan(span);
            }
            List emojiObjectList = BQMMMessageHelper.parseMixedMsg(
                    insertedText.toString(), emojis);
            // startIndex walks the inserted text in step with the parsed pieces: an Emoji covers
            // its code plus the two brackets, and any other piece covers its string length.
            // Example: "hi[abc]" inserted at 10 moves past "hi" to 12, then gives the emoji the
            // range 12..17.
            int startIndex = start;
            for (Object object : emojiObjectList) {
                if (object instanceof Emoji) {
                    Emoji emoji = (Emoji) object;
                    int endIndex = startIndex + emoji.getEmoCode().length() + 2;
                    // An emoji without a guid stays plain text, but startIndex still moves past
                    // its code.
                    if (emoji.getGuid() != null) {
                        // A small emoji uses emojiSize and a face uses faceSize; the drawable
                        // bounds below scale any cached bitmap to that size.
                        int emojiOrFaceSize = emoji.isEmoji() ? emojiSize : faceSize;
                        try {
                            Bitmap bitmap = BQMMBitmapCache.getInstance().get(emoji.getPathofThumb());
                            // The cache is keyed by thumbnail path. On a miss the bitmap is
                            // decoded sampled to the target size and stored, so a later insert
                            // reuses it even if its target size differs, and setBounds scales it.
                            if (bitmap == null) {
                                bitmap = BQMMBitmapCache.decodeSampledBitmapFromFile(emoji.getPathofThumb(), emojiOrFaceSize, emojiOrFaceSize);
                                BQMMBitmapCache.getInstance()
                                        .put(emoji.getPathofThumb(), bitmap);
                            }
                            BitmapDrawable emojiDrawable = new BitmapDrawable(getResources(), bitmap);
                            emojiDrawable.setBounds(0, 0, emojiOrFaceSize, emojiOrFaceSize);

                            ((Spannable) text).setSpan(new EmojiDrawableSpan(emojiDrawable),
                                    startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } catch (Exception e) {
                            // A failure leaves this code as plain text and parsing carries on with
                            // the next piece.
                            e.printStackTrace();
                        }
                    }
                    startIndex = endIndex;
                } else {
                    startIndex += object.toString().length();
                }
            }

           // Runs over the whole inserted range after the code spans have been set.
           EmojiSpanHelper.applyUnicodeEmojiSpans((Spannable) text, start, lengthAfter,
                   unicodeEmojiSpanSizeRatio, getPaint(), conflictSpanClasses);

        }
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Maps the item id onto the standard text context-menu actions such as cut, copy or paste.
        return onTextContextMenuItem(item.getItemId());
    }

    /**
     * unicode emoji
     */
    public void addEmoji(String emoji) {
        // Inserted as raw text and not recorded in emojiList, so deleteEmoji never removes it;
        // onTextChanged gives it its unicode span.
        insertAtSelection(emoji, this);
    }

    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // The shortcut popup is dismissed whenever the window loses focus.
        if (!hasWindowFocus)
            BQMM.getInstance().dismissShortcutPopupWindow();
    }

    public void setUnicodeEmojiSpanSizeRatio(float unicodeEmojiSpanSizeRatio) {
        this.unicodeEmojiSpanSizeRatio = unicodeEmojiSpanSizeRatio;
    }

    public void setConflictSpanClasses(@Nullable Class[] conflictSpanClasses) {
        this.conflictSpanClasses = conflictSpanClasses;
    }
}
