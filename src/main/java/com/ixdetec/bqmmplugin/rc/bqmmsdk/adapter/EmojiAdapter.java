/*
 * Feeds an adapter view with one cell per Unicode emoji. Each row view comes from
 * KeyboardItemViewFactory; its tag first holds a map from view names to ids and is then swapped
 * for a holder, so reused rows skip the lookups. A cell shows a delete image when the emoji's code
 * is "delete_flag", and otherwise shows the code as text after AndroidEmoji has processed it.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.views.KeyboardItemViewFactory;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.ResourceUtils;

import io.rong.imkit.emoticon.AndroidEmoji;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class EmojiAdapter extends BaseAdapter {

    private Context context;
    private List<Emoji> emojis;

    /**
     * The collection is stored as given, not copied, and must actually be a List, because the cast
     * fails otherwise and getItem indexes into it.
     */
    public EmojiAdapter(Context context, Collection<Emoji> emojis) {
        this.context = context;
        this.emojis = (List<Emoji>) emojis;
    }

    @Override
    public int getCount() {
        return emojis.size();
    }

    @Override
    public Object getItem(int position) {
        return emojis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds both child views of a cell; only one of them is visible at a time, depending on
     * whether the cell is the delete marker.
     */
    private static class UnicodeViewHolder {
        TextView unicodeText;
        ImageView unicodeImage;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        UnicodeViewHolder viewHolder = null;
        if (null == convertView) {
            convertView = KeyboardItemViewFactory.createUnicodeItem(context);
            // A fresh view's tag is the factory's name-to-id map. It is read once here and then
            // replaced by the holder, so a recycled view's tag is always the holder.
            Map<String, Integer> map = (Map<String, Integer>) convertView.getTag();
            viewHolder = new UnicodeViewHolder();
            viewHolder.unicodeText = (TextView) convertView.findViewById(map.get("keyboardUnicodeEmojiItemview"));
            viewHolder.unicodeImage = (ImageView) convertView.findViewById(map.get("keyboardUnicodeImageview"));

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (UnicodeViewHolder) convertView.getTag();
        }
        if (emojis.get(position).getEmoCode().equals("delete_flag")) {
            //删除按钮
            viewHolder.unicodeImage.setVisibility(View.VISIBLE);
            // Both visibilities are set on every bind because a holder can move between delete
            // cells and emoji cells.
            viewHolder.unicodeText.setVisibility(View.GONE);
            viewHolder.unicodeImage.setImageDrawable(ResourceUtils.getDrawable("bqmm_emoji_delete_img", null));
        } else {
            viewHolder.unicodeImage.setVisibility(View.GONE);
            viewHolder.unicodeText.setVisibility(View.VISIBLE);

            String unicode = emojis.get(position).getEmoCode();
            // AndroidEmoji.ensure works on the builder, and the builder is what gets displayed,
            // not the raw code string.
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(unicode);
            AndroidEmoji.ensure(spannableStringBuilder);
            viewHolder.unicodeText.setText(spannableStringBuilder);
        }
        return convertView;

    }

}
