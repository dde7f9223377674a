package com.ixdetec.bqmmplugin.rc.bqmmsdk.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.SdkTestSupport;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard.IBQMMUnicodeEmojiProvider;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.EmojiTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmojiSpanHelperTest {

    @Test
    public void theProvidersEmojiImagesReplaceEmojiTextButNotCoveredRanges() {
        Context context = SdkTestSupport.reset();
        BQMM.getInstance().initConfig(context, "stub-app-id", "stub-app-secret");
        EmojiTextView view = new EmojiTextView(context);
        view.setTextSize(20);
        view.setUnicodeEmojiSpanSizeRatio(1.5f);
        view.setConflictSpanClasses(new Class[]{UnderlineSpan.class});
        String smile = "\uD83D\uDE04";
        String text = "a" + smile + "\u00e9" + smile + "b";

        // Without a provider the emoji stay text.
        view.setText(text);
        assertEquals(0, spans(view).length);

        BQMM.getInstance().setUnicodeEmojiProvider(new IBQMMUnicodeEmojiProvider() {
            @Override
            public Drawable getUnicodeEmojiDrawable(String emoji) {
                return emoji.equals("\uD83D\uDE04") ? new ColorDrawable(0xffffcc00) : null;
            }
        });
        view.setText(text);
        assertEquals(2, spans(view).length);
        SpannableString marked = new SpannableString(text);
        marked.setSpan(new UnderlineSpan(), 4, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(marked);
        ImageSpan[] spans = spans(view);
        assertEquals(1, spans.length);
        Spanned shown = (Spanned) view.getText();
        assertEquals(1, shown.getSpanStart(spans[0]));
        assertEquals(3, shown.getSpanEnd(spans[0]));
        assertEquals(Math.round(view.getTextSize() * 1.5f), spans[0].getDrawable().getBounds().width());
    }

    private static ImageSpan[] spans(EmojiTextView view) {
        CharSequence text = view.getText();
        return text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), ImageSpan.class) : new ImageSpan[0];
    }
}
