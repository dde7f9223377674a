/*
 * Renders chat rows for GifMessage and builds their conversation-list summary, following the same
 * steps as the emoji message provider. The one difference is that the row widget gets no fixed
 * sticker size. newView stores a ViewHolder as the view's tag. bindView parses bqmmExtra into a
 * type plus an array or object payload and passes them to BQMMMessageText. getContentSummary
 * renders "emojitype" data as a spannable and otherwise falls back to text cut to 100 characters.
 */
package com.ixdetec.bqmmplugin.rc;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdetec.bqmmplugin.R;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMMMessageHelper;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.BQMMMessageText;

import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表情消息的ItemProvider
 */
@ProviderTag(messageContent = GifMessage.class, showReadState = true)
public class GifMessageItemProvider extends IContainerItemProvider.MessageProvider<GifMessage> {

    private static final String TAG = "GifMessageItemProvider";


    // 设置显示内容布局
    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.bqmm_item_emoji_message, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.emojiText = (BQMMMessageText) view.findViewById(R.id.emoji_text);
        // bindView reads this tag back as its ViewHolder, so rows must be created by this newView.
        view.setTag(viewHolder);
        return view;
    }

    // 绑定并初始化Item布局内容
    @Override
    public void bindView(View v, int position, final GifMessage data, UIMessage message) {
        ViewHolder viewHolder = (ViewHolder) v.getTag();
        String msgType = "";
        JSONArray msgData = null;
        JSONObject webData = null;
        try {
            JSONObject extra = null;
            // A null or malformed extra, a missing key, or msg_data of the wrong kind all end in
            // the catches. Each leaves an empty type, so the row shows only the text.
            extra = new JSONObject(data.getBqmmExtra());
            msgType = extra.getString("txt_msgType");
            if (TextUtils.equals(msgType, "webtype")) {
                webData = extra.getJSONObject("msg_data");
            } else {
                msgData = extra.getJSONArray("msg_data");
            }
        } catch (JSONException e) {
            // With an empty type and null data, the row takes the showMessage path.
            msgType = "";
            msgData = null;
        } catch (NullPointerException e) {
            msgType = "";
            msgData = null;
        }
        // If the text is null and no payload was parsed, the row is not updated at all.
        if (data.getBqmmContent() != null || (msgData != null) || (webData != null)) //容错 没有大表情数据 只显示文字
        {
            // "facetype" and "webtype" clear the bubble background, kept to be restored when the
            // view is reused for another type.
            if (TextUtils.equals(msgType, "facetype") || TextUtils.equals(msgType, "webtype")) {
                if (viewHolder.emojiText.getBackground() != null) {
                    viewHolder.bubble = viewHolder.emojiText.getBackground();
                }
                // Face and web stickers are drawn with no background. The removed bubble was saved
                // just above.
                viewHolder.emojiText.setBackgroundResource(0);
            } else if (viewHolder.emojiText.getBackground() == null) {
                // Puts back the bubble saved by an earlier sticker binding of this row view, or
                // null if none was saved.
                viewHolder.emojiText.setBackgroundDrawable(viewHolder.bubble);
            }
            // webData is non-null here, because a failed object lookup would have reset the type.
            if (TextUtils.equals(msgType, "webtype")) {
                viewHolder.emojiText
                        .showBQMMGif(webData.optString("data_id"), webData.optString("sticker_url"),
                                     webData.optInt("w"), webData.optInt("h"), webData.optInt("is_gif"));
            } else {
                // For example, an "emojitype" extra gives showMessage(text, "emojitype", array),
                // and a failed parse gives showMessage(text, "", null).
                viewHolder.emojiText.showMessage(data.getBqmmContent(), msgType, msgData);
            }
        }
    }

    @Override
    public void onItemClick(View view, int position, GifMessage content, UIMessage message) {
    }

    /**
     * One per row view. bubble holds the background removed for sticker types.
     */
    private static class ViewHolder {
        BQMMMessageText emojiText;
        Drawable bubble;
    }

    //消息盒子显示（在会话列表界面）
    @Override
    public Spannable getContentSummary(GifMessage data) {
        if (data == null) {
            return null;
        }

        // Only extras of type "emojitype" become a rendered spannable. JSON errors and other types
        // fall back to the text.
        if (!TextUtils.isEmpty(data.getBqmmExtra())) {
            try {
                JSONObject extra = new JSONObject(data.getBqmmExtra());
                if (TextUtils.equals(extra.getString("txt_msgType"), "emojitype")) {
                    JSONArray msgData = extra.getJSONArray("msg_data");
                    Spannable content = BQMMMessageHelper.getSpannable(msgData, 20);
                    AndroidEmoji.ensure(content);
                    return content;
                }
            } catch (JSONException e) {
            }
        }
        String text = data.getBqmmContent();
        if (text != null) {
            // Texts longer than 100 characters keep only their first 100.
            if (text.length() > 100) {
                text = text.substring(0, 100);
            }
            return new SpannableString(AndroidEmoji.ensure(text));
        }
        return null;
    }

    //表情转换[] 类型
    public static String parseMsgData(JSONArray msgData) throws JSONException {

        //解析msg_data
        StringBuilder msgContent = new StringBuilder();
        // Each entry is [value, marker]. Only the string "1" adds brackets, so
        // [["ok","1"],["!","0"]] gives "[ok]!".
        for (int i = 0; i < msgData.length(); i++) {
            JSONArray entry = msgData.getJSONArray(i);
            if (entry.get(1).equals("1")) {
                msgContent.append("[").append(entry.get(0)).append("]");
            } else {
                msgContent.append(entry.get(0));
            }
        }
        return msgContent.toString();
    }

}
