/*
 * Shows one chat message through an inner EmojiTextView, with an optional promotion made of an
 * icon over the text's top-right corner and a two-part tip below it. The show methods set the
 * content and reset the promotion; for a sticker or a GIF a link is then fetched by code or id. A
 * fetch result is applied only while stickerCode or gifId still holds the value it was requested
 * for, so a late reply for an earlier message is dropped. Every tap goes through
 * MessageClickListener, which opens a detail screen for the promotion link, the emoji code or the
 * GIF and then forwards to the caller's listener.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.PromotionLink;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.PromotionLinkHelper;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.ResourceLookup;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.ViewIdGenerator;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMMMessageHelper;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store.EmojiDetail;
import com.ixdetec.bqmmplugin.rc.sop.log.IconPathResolver;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 消息内容控件
 */
public class BQMMMessageText extends RelativeLayout {

    /**
     * Passed straight to the inner text view.
     */
    public void setConflictSpanClasses(@Nullable Class[] conflictSpanClasses) {
        messageTextView.setConflictSpanClasses(conflictSpanClasses);
    }

    public static final String WEBTYPE = "webtype";
    public static final String FACETYPE = "facetype";
    public static final String EMOJITYPE = "emojitype";
    /**
     * Carries the text style; setTextTheme swaps it and applies it to the text view.
     */
    private ContextThemeWrapper themeWrapper;
    private EmojiTextView       messageTextView;
    private final AnimatedEmojiView   promotionIconView;
    private final MessageTipView promotionTipView;
    private       MessageClickListener clickListener;
    private PromotionLink promotionLink;
    /**
     * Code or GIF id the current promotionLink was fetched for; sent as "emoji_code" when the link
     * is opened, and empty when no promotion is shown.
     */
    private String promotionCode = "";
    /**
     * Set together with gifId by showBQMMGif; a click opens the GIF detail only when both are
     * non-empty.
     */
    private String gifUrl = "";
    private String gifId;
    /**
     * First code of the current sticker message, checked by loadPromotion's callback; null while
     * other content is shown.
     */
    private String stickerCode;

    public BQMMMessageText(@NonNull Context context) {
        this(context, (AttributeSet) null);
    }

    public BQMMMessageText(@NonNull Context context, @StyleRes int mmMessageTextStyle) {
        this(context, null, mmMessageTextStyle);
    }

    public BQMMMessageText(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * A style of 0 is replaced by the style resource named "BQMMMessageText", looked up at run
     * time; if the lookup throws, the style stays 0. The text view is built on themeWrapper to
     * take that style, and it gets an id so that the icon and the tip can be placed relative to
     * it.
     */
    private BQMMMessageText(@NonNull Context context, @Nullable AttributeSet attrs, @StyleRes int mmMessageTextStyle) {
        super(context, attrs);
        if (mmMessageTextStyle == 0) {
            try {
                mmMessageTextStyle = ResourceLookup.getResourceId(context, "style", "BQMMMessageText");
            } catch (ClassNotFoundException e) {
            }
        }
        themeWrapper = new ContextThemeWrapper(context, mmMessageTextStyle);
        messageTextView = new EmojiTextView(themeWrapper);
        messageTextView.setId(ViewIdGenerator.generateId());
        messageTextView.setId(ViewIdGenerator.generateId());
        // Every setText on the text view passes through modifyTextBeforeDisplay, so subclasses can
        // change what is shown.
        messageTextView.setOnSetTextListener(new EmojiTextView.TextTransformer() {
            @Override
            public CharSequence transformText(CharSequence text) {
                return BQMMMessageText.this.modifyTextBeforeDisplay(text);
            }
        });
        addView(messageTextView);
        {
            promotionIconView = new AnimatedEmojiView(getContext());
            promotionIconView.disableLoading();
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Together with ALIGN_TOP this overlaps the icon with the text's top-right corner.
            layoutParams.addRule(ALIGN_RIGHT, messageTextView.getId());
            layoutParams.addRule(ALIGN_TOP, messageTextView.getId());
            addView(promotionIconView, layoutParams);
        }
        {
            promotionTipView = new MessageTipView(context);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(BELOW, messageTextView.getId());
            layoutParams.addRule(ALIGN_PARENT_LEFT);
            layoutParams.topMargin = DensityUtils.dip2px(6);
            promotionTipView.setLayoutParams(layoutParams);
            // The tip stays hidden and takes no space until a tip arrives.
            promotionTipView.setVisibility(GONE);
            addView(promotionTipView);
        }
        clickListener = new MessageClickListener(this);
        // super.setOnClickListener installs the internal listener; this class's setOnClickListener
        // only sets its delegate, so callers cannot replace it.
        super.setOnClickListener(clickListener);
    }

    /**
     * With occupySpace the tip keeps its layout space while hidden (INVISIBLE); otherwise it is
     * removed from layout (GONE).
     */
    private void hidePromotion(boolean occupySpace) {
        promotionLink = null;
        promotionCode = "";
        promotionIconView.setVisibility(INVISIBLE);
        promotionTipView.setVisibility(occupySpace ? INVISIBLE : GONE);
    }

    private void loadPromotion(String forCode) {
        if (forCode != null) {
            // Keeps room for the tip while the link is fetched.
            promotionTipView.setVisibility(INVISIBLE);
            PromotionLinkHelper.fetchRecommendLink(forCode, new PromotionLinkHelper.LinkCallback() {
                @Override
                public void onLink(PromotionLink result, String errMsg) {
                    // The view shows another message by now.
                    if (!TextUtils.equals(forCode, stickerCode)) {
                        return;
                    }
                    // Here the views are updated inside the callback itself, while
                    // loadPromotionAsync posts its update to the main thread.
                    promotionLink = result;
                    promotionCode = forCode;
                    showPromotionIcon();
                    showPromotionTip();
                }
            });
        }
    }

    private void loadPromotionAsync(String stickerId) {
        if (stickerId != null) {
            promotionTipView.setVisibility(INVISIBLE);
            PromotionLinkHelper.fetchPresetLink(stickerId, new PromotionLinkHelper.LinkCallback() {
                @Override
                public void onLink(PromotionLink result, String errMsg) {
                    // The view shows another message by now.
                    if (!TextUtils.equals(stickerId, gifId)) {
                        return;
                    }
                    promotionLink = result;
                    promotionCode = stickerId;
                    // The views are updated on the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            showPromotionIcon();
                            showPromotionTip();
                        }
                    });
                }
            });
        }
    }

    private void showPromotionIcon() {
        // The icon is shown only when the link has one, at 25dp square; a name ending in ".gif"
        // selects animated display.
        String iconPackage = promotionLink.getIcon();
        if (iconPackage != null) {
            promotionIconView.setVisibility(VISIBLE);
            int dim = DensityUtils.dip2px(25);
            promotionIconView.setEmojiData(IconPathResolver.resolvePath(iconPackage), iconPackage, dim, dim, iconPackage.endsWith(".gif"), "_indicator_icon_package_");
        }
    }

    private void showPromotionTip() {
        // The tip is a JSON array string whose elements 0 and 1 fill the two tip texts. Fewer than
        // two elements or bad JSON leave the tip hidden as the load left it. The click handler
        // reads other indices of the same array.
        String tip = promotionLink.getTip();
        try {
            JSONArray array = new JSONArray(tip);
            if (array.length() >= 2) {
                String clickText = array.getString(0);
                String whichText = array.getString(1);
                promotionTipView.setClickText(clickText);
                promotionTipView.setWhichText(whichText);
                promotionTipView.setVisibility(VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public void setBigEmojiShowSize(int bigEmojiShowSize) {
        setStickerSize(bigEmojiShowSize);
    }

    public void setStickerSize(int stickerSize) {
        messageTextView.setStickerSize(stickerSize);
    }

    @Deprecated
    public void setSmallEmojiShowSize(int smallEmojiShowSize) {
        setEmojiSize(smallEmojiShowSize);
    }

    public void setEmojiSize(int emojiSize) {
        messageTextView.setEmojiSize(emojiSize);
    }

    /**
     * 设置显示Emoji贴图的占位图片
     *
     * @param showPlaceHolder 显示Emoji贴图的占位图片
     */
    public void setShouldShowPlaceholder(boolean showPlaceHolder) {
        messageTextView.setShowPlaceHolder(showPlaceHolder);
    }

    /**
     * 显示贴图
     *
     * @param emoji 贴图
     */
    public void showEmoji(Emoji emoji) {
        // A single emoji gets no promotion, and clearing both codes makes any pending fetch result
        // be dropped.
        messageTextView.showEmoji(emoji);
        hidePromotion(false);
        stickerCode = null;
        gifId = null;
    }

    /**
     * 显示消息
     *
     * {@link #showMessage(String, String, JSONArray)}
     * @param msgId 未使用
     * @param msgText String类型的消息内容
     * @param msgType 消息内容类型 {@link #WEBTYPE WEBTYPE}/{@link #EMOJITYPE EMOJITYPE}/{@link #FACETYPE FACETYPE}
     * @param msgData JSONArray类型的消息内容
     */
    @Deprecated
    public void showMessage(String msgId, String msgText, String msgType, JSONArray msgData) {
        showMessage(msgText, msgType, msgData);
    }

    /**
     * 显示表情贴纸消息
     *
     * @param msgData JSONArray类型的消息内容
     */
    public void showSticker(JSONArray msgData){
        // The code string derived from msgData is shown as the text of a FACETYPE message.
        showMessage(BQMMMessageHelper.getMsgCodeString(msgData), FACETYPE, msgData);
    }

    public void showBQMMGif(String dataId, String stickerUrl, int stickerWidth, int stickerHeight, int isGif) {
        // gifId is set before the fetch starts so that its callback's check matches.
        this.gifId = dataId;
        this.gifUrl = stickerUrl;
        stickerCode = null;
        hidePromotion(true);
        messageTextView.setWebSticker(dataId, stickerUrl, stickerWidth, stickerHeight, isGif);
        loadPromotionAsync(dataId);
    }
    
    /**
     * Only the text view content changes; the promotion and the stored codes from the previous
     * message stay as they are.
     */
    public void showMessage(JSONArray msgData) {
        messageTextView.setEmojiMessage(msgData);
    }

    /**
     * 显示详情页分享出去的文案消息
     *
     * @param msgText String类型的消息内容
     * @param msgType 消息内容类型 {@link #WEBTYPE WEBTYPE}/{@link #EMOJITYPE EMOJITYPE}/{@link #FACETYPE FACETYPE}
     * @param msgData JSONArray类型的消息内容
     */
    public void showMessage(String msgText, String msgType, JSONArray msgData) {
        messageTextView.setMessage(msgText, msgType, msgData);
        hidePromotion(false);
        stickerCode = null;
        gifId = null;
        gifUrl = "";
        // For FACETYPE the sticker code is the first element of the first inner array, e.g.
        // [["abc", ...]] gives "abc", and its promotion is then fetched.
        if (msgType.equals(FACETYPE) && msgData != null && msgData.length() > 0) {
            try {
                JSONArray emojiGuidArray = msgData.getJSONArray(0);
                stickerCode = emojiGuidArray.optString(0);
                loadPromotion(stickerCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 在一次点击事件之后，直到下次贴图下载完毕之前防止后续事件派发
     * 
     */
    public void setDisableNextListenerUntilSuccess() {
        // Nothing in this class sets it back, so from now on every click reaches the delegate only
        // while the text view has an animated span.
        this.clickListener.requireSuccess = true;
    }

    /**
     * 设置表情大小与TextView文字大小的比例，最后的表情大小为：TextView的文字大小 * ratio
     */
    public void setUnicodeEmojiSpanSizeRatio(float ratio) {
        messageTextView.setUnicodeEmojiSpanSizeRatio(ratio);
    }

    public String getStickerCode() {
        return this.stickerCode;
    }

    public String getGifId() {
        return this.gifId;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The caller's listener runs after the internal click routing.
        clickListener.setDelegate(l);
    }

    public void setScrolling(boolean isScrolling) {
        messageTextView.setScrolling(isScrolling);
    }

    public void setText(CharSequence text) {
        messageTextView.setText(text);
    }

    public void setTextTheme(@StyleRes int styleResId) {
        themeWrapper.setTheme(styleResId);
        // The text view resolved its style when built, so the style is applied to it again.
        messageTextView.setTextAppearance(themeWrapper, styleResId);
    }

    public void setTextColor(@ColorInt int color) {
        messageTextView.setTextColor(color);
    }

    public void setTextSize(int unit, float size) {
        messageTextView.setTextSize(unit, size);
    }

    public void setMovementMethod(MovementMethod movementMethod) {
        messageTextView.setMovementMethod(movementMethod);
    }

    public void setMaxWidth(int maxpixels) {
        messageTextView.setMaxWidth(maxpixels);
    }

    public void setMaxWidthDip(float maxDip) {
        // Converts dp to pixels before setting the limit.
        setMaxWidth(DensityUtils.dip2px(maxDip));
    }

    /**
     * 可以在子类中重写这个函数，自定义文字显示，比如链接
     * @param source 即将显示的文字内容
     * @return 最终显示的文字内容
     */
    public CharSequence modifyTextBeforeDisplay(CharSequence source) {
        // By default the text is shown unchanged.
        return source;
    }

    /**
     * Reads the view's state at click time through a weak reference and does nothing once the view
     * is gone.
     */
    private static class MessageClickListener implements View.OnClickListener {
        private View.OnClickListener delegate;
        private WeakReference<BQMMMessageText> viewRef;
        private boolean requireSuccess = false;

        MessageClickListener(BQMMMessageText messageText) {
            viewRef = new WeakReference<>(messageText);
        }

        void setDelegate(View.OnClickListener listener) {
            delegate = listener;
        }

        @Override
        public void onClick(View v) {
            BQMMMessageText view = viewRef.get();
            if (view == null) {
                return;
            }
            // Routing order: a promotion with a non-empty link wins; otherwise an emoji code opens
            // the emoji detail; otherwise a GIF with both id and url opens EmojiDetail with them.
            final Activity activity = (Activity) view.getContext();
            if (activity != null) {
                PromotionLink pl = view.promotionLink;
                if (pl == null || TextUtils.isEmpty(pl.getLink())) {
                    if (view.messageTextView.getEmoCode() != null) {
                        BQMM.getInstance().startOpenEmojiDetail(activity, view.messageTextView.getEmoCode());
                    } else if (!TextUtils.isEmpty(view.gifId) && !TextUtils.isEmpty(view.gifUrl)) {
                        Intent intent = new Intent(activity, EmojiDetail.class);
                        intent.putExtra("gif_url", view.gifUrl);
                        intent.putExtra("gif_id", view.gifId);
                        activity.startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(activity, EmojiDetail.class);
                    // A "page" link is passed as "url". Any other type is treated as a video, with
                    // the title read from tip index 2 and the width and height from indices 6 and
                    // 7, which default to -1 when absent.
                    if (TextUtils.equals(pl.getLinkType(), "page")) {
                        intent.putExtra("url", pl.getLink());
                    } else {
                        try {
                            JSONArray tip = new JSONArray(pl.getTip());
                            intent.putExtra("video_width", tip.optInt(6, -1));
                            intent.putExtra("video_height", tip.optInt(7, -1));
                            intent.putExtra("video_title", tip.optString(2));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        intent.putExtra("video_url", pl.getLink());
                    }
                    intent.putExtra("emoji_code", view.promotionCode);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                }
            }
            // The delegate runs after the routing; when requireSuccess is set it runs only if an
            // animated span is present.
            if (delegate != null && (!requireSuccess || view.messageTextView.isAnimatedSpanPresent()))
                delegate.onClick(v);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking every touch means the children handle none, so a tap anywhere in the layout
        // reaches MessageClickListener.
        return true;
    }
}
