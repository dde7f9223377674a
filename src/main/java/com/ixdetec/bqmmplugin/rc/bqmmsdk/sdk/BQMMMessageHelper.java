package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.BQMMConstant;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.BQMMBitmapCache;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for the message payload msg_data: a JSON array of [text, type] entries, where type "1"
 * is a small emoji code (written "[code]"), "2" a sticker code and "0" plain text.
 */
public class BQMMMessageHelper {
    private static final Pattern CODE_PATTERN = Pattern.compile("\\[([^\\[\\]]+)\\]");

    /**
     * The msg_data of a single sticker: [[emoCode, "2"]].
     */
    public static JSONArray getFaceMessageData(Emoji emoji) {
        JSONArray entry = new JSONArray();
        entry.put(emoji.getEmoCode());
        entry.put("2");
        JSONArray data = new JSONArray();
        data.put(entry);
        return data;
    }

    /**
     * The plain text of a sticker message, e.g. "[smile]": its text, or its code when it has none.
     */
    public static String getFaceMessageString(Emoji emoji) {
        String text = TextUtils.isEmpty(emoji.getEmoText()) ? emoji.getEmoCode() : emoji.getEmoText();
        return BQMMConstant.EMOJI_CODE_WRAPPER_LEFT + text + BQMMConstant.EMOJI_CODE_WRAPPER_RIGHT;
    }

    /**
     * The message text: emoji ("1") and sticker ("2") entries wrapped in [], as the code parser
     * finds them, all others as they are. Entries that are not arrays are skipped.
     */
    public static String getMsgCodeString(JSONArray msgData) {
        StringBuilder content = new StringBuilder();
        for (int i = 0; i < msgData.length(); i++) {
            JSONArray entry = msgData.optJSONArray(i);
            if (entry == null) {
                continue;
            }
            if ("1".equals(entry.opt(1)) || "2".equals(entry.opt(1))) {
                content.append(BQMMConstant.EMOJI_CODE_WRAPPER_LEFT).append(entry.optString(0))
                        .append(BQMMConstant.EMOJI_CODE_WRAPPER_RIGHT);
            } else {
                content.append(entry.optString(0));
            }
        }
        return content.toString();
    }

    /**
     * The codes of the emoji ("1") and sticker ("2") entries, in order.
     */
    public static List<String> getMsgEmojiCodes(JSONArray msgData) {
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < msgData.length(); i++) {
            JSONArray entry = msgData.optJSONArray(i);
            if (entry == null) {
                continue;
            }
            Object type = entry.opt(1);
            if ("1".equals(type) || "2".equals(type)) {
                codes.add(entry.optString(0));
            }
        }
        return codes;
    }

    /**
     * The message text with each stored small emoji shown as its thumbnail, size dp square.
     * Codes without a stored thumbnail stay as "[code]" text.
     */
    public static Spannable getSpannable(JSONArray msgData, int size) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < msgData.length(); i++) {
            JSONArray entry = msgData.optJSONArray(i);
            if (entry != null && "1".equals(entry.opt(1))) {
                codes.add(entry.optString(0));
            }
        }
        // Before the SDK is started (a conversation list shown before any chat) nothing is stored.
        Context context = BQMM.getInstance().getApplicationContext();
        List<Emoji> emojis = codes.isEmpty() || context == null ? new ArrayList<Emoji>()
                : BQMMCore.getInstance().findEmojisByCodes(codes);
        int px = DensityUtils.dip2px(size);
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        for (int i = 0; i < msgData.length(); i++) {
            JSONArray entry = msgData.optJSONArray(i);
            if (entry == null) {
                continue;
            }
            String text = entry.optString(0);
            if (!"1".equals(entry.opt(1))) {
                builder.append(text);
                continue;
            }
            int start = builder.length();
            builder.append(BQMMConstant.EMOJI_CODE_WRAPPER_LEFT).append(text)
                    .append(BQMMConstant.EMOJI_CODE_WRAPPER_RIGHT);
            Emoji emoji = findByCode(emojis, text);
            if (emoji == null || emoji.getPathofThumb() == null) {
                continue;
            }
            Bitmap bitmap = BQMMBitmapCache.decodeSampledBitmapFromFile(emoji.getPathofThumb(), px, px);
            if (bitmap == null) {
                continue;
            }
            Drawable drawable = new BitmapDrawable(resources, bitmap);
            drawable.setBounds(0, 0, px, px);
            builder.setSpan(new ImageSpan(drawable), start, builder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    private static Emoji findByCode(List<Emoji> emojis, String code) {
        if (emojis == null) {
            return null;
        }
        for (Emoji emoji : emojis) {
            if (code.equals(emoji.getEmoCode())) {
                return emoji;
            }
        }
        return null;
    }

    /**
     * The codes written as "[code]" in the text, in order.
     */
    public static List<String> findCodesFromMixedMsg(String text) {
        List<String> codes = new ArrayList<>();
        Matcher matcher = CODE_PATTERN.matcher(text);
        while (matcher.find()) {
            codes.add(matcher.group(1));
        }
        return codes;
    }

    /**
     * Splits the text into String pieces and the given Emoji objects, with BQMM's message parser.
     */
    public static List<Object> parseMixedMsg(String text, List<Emoji> emojis) {
        return BQMM.getInstance().getMessageParser().parse(text, emojis);
    }
}
