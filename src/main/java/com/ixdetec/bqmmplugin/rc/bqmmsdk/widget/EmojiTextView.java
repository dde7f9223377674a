/*
 * Renders one message at a time as spans in a TextView: plain text, unicode emoji spans, BQMM
 * emoji and stickers, and animated web stickers. setMessage wraps the input in an EmojiMessage
 * whose hashCode acts as its identity, and refreshContent puts placeholder spans in place and
 * starts either a web sticker download or an emoji lookup. The async results come back as Messages
 * through MessageHandler, which renders them or falls back to a failure state. Every Message
 * carries the hash that was current when it was created, and the handler ignores any whose hash no
 * longer matches. Animated spans are stopped and restarted as the view attaches, detaches, changes
 * visibility or gets new text.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmplugin.rc.baseframe.utils.KJLoger;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.WebEmoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.WebGifInfo;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.EmojiGroup;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.EmojiLoader;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMMCore;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMMMessageHelper;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiCallback;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.IFetchEmojisByCodeListCallback;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EmojiStatistics;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.AppPreferences;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.EmojiSpanHelper;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.gif.BQMMAnimatedGifDrawable;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.gif.BQMMAnimatedImageSpan;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * an EmojiTextView can show BQMM's stickers and gifs and unicode characters.
 */
public class EmojiTextView extends TextView implements EmojiRequestCallback {

    /**
     * Passed to the unicode emoji span pass on every setText.
     */
    private float unicodeEmojiSpanSizeRatio = 1;

    private Class[] conflictSpanClasses = null;
    /**
     * A value of zero or less means small emoji take the current text size instead.
     */
    private int emojiSize = -1;
    /**
     * Pixel edge for stickers (payload type "2") and for failed big emoji.
     */
    private int stickerSize = 120;

    /**
     * Pixel size worked out by setWebSticker; used for the web placeholder and the animated web
     * drawable.
     */
    private int webWidth, webHeight;
    private EmojiMessage messageInfo;
    /**
     * Boxed so setText can tell when it runs from the TextView constructor: subclass field
     * initializers have not run yet then, so this is still null, and setText checks for that.
     */
    private Boolean attachedToWindow = false;
    /**
     * While true, refreshContent shows only the placeholder and skips loading; a later
     * onEmojiRequestResult carrying the current hash refreshes again and loads then, if scrolling
     * has been cleared.
     */
    private boolean scrolling = false;
    private Drawable loadingDrawable;
    private Drawable loadFailDrawable;
    /**
     * Placeholder spans of the current text; message 113 clears their pending flag.
     */
    private List<EmojiDrawableSpan> emojiSpans = new ArrayList<>();
    /**
     * Static, so shared by every instance: marks request ids (message hashes) that
     * onEmojiRequestResult already acted on, so each id refreshes once until a render or a failure
     * removes the mark.
     */
    private static SparseArray<Boolean> handledRequests = new SparseArray<>();

    /**
     * Bound to the Looper of the thread that constructs the view, so loader callbacks that post
     * here are handled on that thread.
     */
    final Handler msgHandler = new MessageHandler(this);
    TextTransformer setTextListener;
    private boolean showPlaceHolder = true;
    /**
     * Code of the last Emoji placed by renderMessage; cleared by each refreshContent.
     */
    private String emoCode;
    private boolean animatedSpanPresent = false;

    public EmojiTextView(Context context) {
        this(context, null);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmojiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        attachedToWindow = false;
        loadingDrawable = ResourceUtils.getDrawable("bqmm_emoji_loading", null);
        loadFailDrawable = ResourceUtils.getDrawable("bqmm_emoji_loading", null);
    }

    public String getEmoCode() {
        return emoCode;
    }

    public boolean isAnimatedSpanPresent() {
        return animatedSpanPresent;
    }

    public boolean isShowPlaceHolder() {
        return showPlaceHolder;
    }

    public void setShowPlaceHolder(boolean showPlaceHolder) {
        this.showPlaceHolder = showPlaceHolder;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedToWindow = true;
        startAnimations();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attachedToWindow = false;
        stopAnimations();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == INVISIBLE || visibility == GONE) {
            stopAnimations();
        } else if (visibility == VISIBLE) {
            startAnimations();
        }
    }

    @Override
    public void setText(CharSequence text, BufferType bufferType) {
        // Runs while getText still returns the old text, so the old animated spans stop before
        // they are replaced.
        stopAnimations();
        Spannable s = (text instanceof Spannable) ? (Spannable) text : new SpannableString(text);
        // Applied to every text that reaches the view, including the span strings this class
        // builds itself, and before the transformer so the transformer sees those spans.
        EmojiSpanHelper.applyUnicodeEmojiSpans(s, 0, s.length(), unicodeEmojiSpanSizeRatio, getPaint(), conflictSpanClasses);
        if (setTextListener != null) {
            text = setTextListener.transformText(s);
        } else {
            text = s;
        }
        super.setText(text, bufferType);
        // Animations start here only when attached; otherwise onAttachedToWindow starts them.
        if (attachedToWindow != null && attachedToWindow) {
            startAnimations();
        }
    }

    private BQMMAnimatedImageSpan[] getAnimatedSpans(CharSequence text) {
        if (text instanceof Spanned) {
            Spanned s = (Spanned) text;
            return s.getSpans(0, s.length(), BQMMAnimatedImageSpan.class);
        }
        // Plain strings carry no spans; callers check for null.
        return null;
    }

    /**
     * start all animated spans animations
     */
    private void startSpanAnimations(BQMMAnimatedImageSpan[] spans) {
        for (BQMMAnimatedImageSpan span : spans) {
            span.startDraw();
        }
    }

    /**
     * pause all animated spans animations
     */
    private void stopSpanAnimations(BQMMAnimatedImageSpan[] spans) {
        for (BQMMAnimatedImageSpan span : spans) {
            span.stopDraw();
        }
    }

    /**
     * start all animated spans animations
     */
    private void startAnimations() {
        BQMMAnimatedImageSpan[] spans = getAnimatedSpans(getText());
        if (spans != null) {
            startSpanAnimations(spans);
        }
    }

    /**
     * pause all animated spans animations
     */
    private void stopAnimations() {
        BQMMAnimatedImageSpan[] spans = getAnimatedSpans(getText());
        if (spans != null) {
            stopSpanAnimations(spans);
        }
    }

    public void setUnicodeEmojiSpanSizeRatio(float unicodeEmojiSpanSizeRatio) {
        this.unicodeEmojiSpanSizeRatio = unicodeEmojiSpanSizeRatio;
    }

    /**
     * the spans which should not be replaced
     */
    public void setConflictSpanClasses(final Class[] conflictSpanClasses) {
        this.conflictSpanClasses = conflictSpanClasses;
    }

    @Deprecated
    public void setBigEmojiShowSize(int size) {
        setStickerSize(size);
    }

    /**
     * set the showing size of a sticker
     */
    public void setStickerSize(int stickerSize) {
        this.stickerSize = stickerSize;
    }

    @Deprecated
    public void setSmallEmojiShowSize(int size) {
        setEmojiSize(size);
    }

    /**
     * set the showing size of an emoji
     */
    public void setEmojiSize(int emojiSize) {
        this.emojiSize = emojiSize;
    }

    /**
     * set a sticker (emoji) to show
     */
    public void showEmoji(Emoji emoji) {
        JSONArray array = new JSONArray();
        // Builds the payload [[code, "2"]], where "2" marks the entry as a sticker for
        // setPlaceholderSpans and getEmojiType.
        array.put(emoji.getEmoCode());
        array.put("2");
        JSONArray payload = new JSONArray();
        payload.put(array);
        setFaceMessage(payload);
    }

    /**
     * set a sticker message
     */
    public void setFaceMessage(JSONArray payload) {
        setMessage(BQMMMessageHelper.getMsgCodeString(payload), "facetype", payload);
    }

    /**
     * set a web sticker (emoji)
     */
    public void setWebSticker(String guid, String mainImage, int width, int height, int is_animated) {
        EmojiStatistics.gifViewTracker.record(guid);
        // Scales so the longer side ends between 75 and 110 dp: 200x100 gives ratio 0.55 and
        // 110x55 dp, 50x40 gives ratio 1.5 and 75x60 dp, and 90x60 stays as it is.
        int reqWidth = Math.max(width, height);
        float ratio = 1f;
        if (reqWidth > 110) {
            ratio = 110.0f / reqWidth;
        } else if (reqWidth < 75) {
            ratio = 75.0f / reqWidth;
        }
        webWidth = DensityUtils.dip2px(width * ratio);
        webHeight = DensityUtils.dip2px(height * ratio);
        try {
            JSONArray payload = new JSONArray();
            JSONObject o = new JSONObject();
            o.put("url", mainImage);
            o.put("guid", guid);
            o.put("isGif", is_animated == 1);
            o.put("packageId", "websticker_main_package");
            payload.put(o);
            setMessage(mainImage, "webtype", payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showWebEmoji(WebEmoji emoji) {
        if (emoji == null) {
            showFailedState();
            return;
        }
        emoji.setWebEmoji(true);
        emoji.setIsEmoji(false);
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        String defaultStr = "bqmmGif";
        spannable.append(defaultStr);
        animatedSpanPresent = true;
        // The drawable receives the current message hash as a string along with this view;
        // onEmojiRequestResult accepts exactly such a numeric string equal to that hash.
        BQMMAnimatedGifDrawable animatedGifDrawable = new BQMMAnimatedGifDrawable(emoji, String.valueOf(messageInfo.hashCode()), this, webWidth, webHeight);
        // One animated span covers the whole placeholder word "bqmmGif".
        spannable.setSpan(new BQMMAnimatedImageSpan(animatedGifDrawable, new BQMMAnimatedImageSpan.ViewInvalidateListener(EmojiTextView.this)), spannable.length() - defaultStr.length(), spannable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Clearing the mark lets a later onEmojiRequestResult for this hash refresh again.
        removeHandledRequest(messageInfo.hashCode());
        setText(spannable);
    }

    /**
     * set an emoji message
     */
    public void setEmojiMessage(JSONArray payload) {
        setMessage(BQMMMessageHelper.getMsgCodeString(payload), "emojitype", payload);
    }

    /**
     * set a message with String message and an special type
     */
    public void setMessage(String str, String type, JSONArray payload) {
        EmojiMessage oldMessage = messageInfo;
        // If parsing fails, the previous message stays current and nothing is redrawn.
        try {
            messageInfo = new EmojiMessage(str, type, payload);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        if (TextUtils.equals(type, "facetype")) {
            if (messageInfo.emojiCodeList != null && messageInfo.emojiCodeList.size() > 0) {
                String emoCode = messageInfo.emojiCodeList.get(0);
                if (emoCode != null) {
                    // Counted on every call, before the duplicate check below, so setting the same
                    // sticker again still records a view.
                    EmojiStatistics.stickerViewTracker.record(emoCode);
                }
            }
        }
        // Equal hashes count as the same message, so setting it again (for example when a list row
        // is rebound) keeps the rendered content without reloading.
        if (oldMessage != null && messageInfo.hashCode() == oldMessage.hashCode()) {
            return;
        }
        refreshContent();
    }

    private void refreshContent() {
        emoCode = null;
        // The placeholder comes first, so the view shows the message's layout while the load runs.
        if (isShowPlaceHolder()) {
            showLoadingState();
        }
        if (!scrolling) {
            if (messageInfo.getType() == "webtype") {
                loadWebSticker();
            } else {
                loadEmojiCodes();
            }
        }
    }

    private void loadWebSticker() {
        try {
            String downloadUrl = messageInfo.getPayload().getJSONObject(0).getString("url");
            String guid = messageInfo.getPayload().getJSONObject(0).getString("guid");
            boolean isGif = messageInfo.getPayload().getJSONObject(0).getBoolean("isGif");
            String packageId = messageInfo.getPayload().getJSONObject(0).getString("packageId");
            // A cached frame group with at least one image path means the gif is already cached;
            // it is registered with BQMMCore with its frame count and shown at once instead of
            // downloaded.
            EmojiGroup group = (EmojiGroup) AppPreferences.getInstance().getGifValue(packageId, guid);
            if (group != null && group.getImagePaths().size() > 0) {
                WebGifInfo webGif = new WebGifInfo();
                webGif.setGifGuid(guid);
                webGif.setPackageGuid(packageId);
                webGif.setGifFrameCount(group.getCount());
                BQMMCore.getInstance().addWebGifInfo(webGif);
                WebEmoji emoji = new WebEmoji();
                emoji.setGuid(guid);
                emoji.setMainImage(downloadUrl);
                emoji.setIs_animated(isGif);
                emoji.setPackageId(packageId);
                showWebEmoji(emoji);
            } else {
                Log.d("websticker", "downloadUrl:" + downloadUrl);
                WebEmoji emoji = new WebEmoji();
                emoji.setMainImage(downloadUrl);
                emoji.setGuid(guid);
                emoji.setIs_animated(isGif);
                emoji.setPackageId(packageId);
                List<WebEmoji> emojis = new ArrayList<>();
                emojis.add(emoji);
                // The download result is posted as message 114 so showWebEmoji runs on the
                // handler's thread; only the first downloaded emoji is used.
                EmojiLoader.getInstance().loadWebEmojis(emojis, new EmojiCallback() {
                    @Override
                    public void onDownloaded(List<WebEmoji> emoji) {
                        final Message msg = createMessage(114);
                        msg.obj = emoji.get(0);
                        getMsgHandler().sendMessage(msg);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadEmojiCodes() {
        if (messageInfo.getEmojiCodeList() != null) {
            // Captured before the async call so the result is parsed against the code of the
            // message that made the request.
            final String emojiCode = messageInfo.emojiCode;
            BQMM.getInstance().fetchEmojisByCodeList(messageInfo.getEmojiCodeList(), new IFetchEmojisByCodeListCallback() {
                @Override
                public void onSuccess(List<Emoji> fetchedEmojis) {
                    final Message msg = createMessage(112);
                    // A null or empty result leaves msg.obj null, which onEmojisLoaded turns into
                    // the failure state, just as onError does.
                    if (fetchedEmojis != null && fetchedEmojis.size() != 0) {
                        msg.obj = BQMMMessageHelper.parseMixedMsg(emojiCode, fetchedEmojis);
                    }
                    getMsgHandler().sendMessage(msg);
                }

                @Override
                public void onError(Throwable e) {
                    getMsgHandler().sendMessage(createMessage(112));
                }
            });
        } else {
            // A message with no code list, such as plain text, is shown directly.
            setText(messageInfo.getEmojiCode());
        }
    }

    private void removeHandledRequest(int requestId) {
        handledRequests.remove(requestId);
    }

    /**
     * Rebuilds the message text from the payload with one placeholder span per emoji entry: each
     * entry [text, type] appends its text, and type "1" gets a small-emoji span, "2" a sticker
     * span, and anything else stays plain. For example [["hi","0"],["ab","1"]] yields "hiab" with
     * a small span over 2..4. All spans of a kind share one drawable, so its bounds are set once
     * before the loop.
     */
    private void setPlaceholderSpans(Drawable drawable, Drawable webDrawable) {
        emojiSpans.clear();
        SpannableStringBuilder sb = new SpannableStringBuilder();
        JSONArray jsonArray = messageInfo.getPayload();
        if (emojiSize > 0) {
            drawable.setBounds(0, 0, emojiSize, emojiSize);
        } else {
            int eSize = (int) getTextSize();
            drawable.setBounds(0, 0, eSize, eSize);
        }
        if (TextUtils.equals(messageInfo.getType(), "webtype")) {
            webDrawable.setBounds(0, 0, webWidth, webHeight);
            sb.append("webSticker");
            EmojiDrawableSpan span = new EmojiDrawableSpan(webDrawable);
            // The pending flag is cleared by message 113.
            span.setPending(true);
            sb.setSpan(span, 0, sb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            emojiSpans.add(span);
        } else {
            webDrawable.setBounds(0, 0, stickerSize, stickerSize);
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONArray emojiArray = jsonArray.getJSONArray(i);
                    sb.append(emojiArray.get(0).toString());
                    String type = emojiArray.getString(1);
                    if (TextUtils.equals(type, "1")) {
                        EmojiDrawableSpan span = new EmojiDrawableSpan(drawable);
                        span.setPending(true);
                        sb.setSpan(span, sb.length() - emojiArray.get(0).toString().length(), sb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        emojiSpans.add(span);
                    } else if (TextUtils.equals(type, "2")) {
                        EmojiDrawableSpan span = new EmojiDrawableSpan(webDrawable);
                        span.setPending(true);
                        sb.setSpan(span, sb.length() - emojiArray.get(0).toString().length(), sb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        emojiSpans.add(span);
                    }
                }
            } catch (JSONException e) {
                // A malformed entry stops the loop; the text built so far is still set.
                KJLoger.debug("JSONException when getMsgEmojiCodes");
            }
        }
        setText(sb);
    }

    private void showLoadingState() {
        setPlaceholderSpans(loadingDrawable, loadFailDrawable);
        // Clears the pending flags 50 ms later; showFailedState clears them at once.
        getMsgHandler().sendMessageDelayed(createMessage(113), 50);
    }

    private void showFailedState() {
        setPlaceholderSpans(ResourceUtils.getDrawable("bqmm_emoji_eo_fail_default", null), ResourceUtils.getDrawable("bqmm_emoji_loadfail", null));
        // Lets a later onEmojiRequestResult for this hash retry the load.
        removeHandledRequest(messageInfo.hashCode());
        getMsgHandler().sendMessage(createMessage(113));
    }

    /**
     * Builds the final text from the parsed mix: strings are appended as they are, and each Emoji
     * becomes "[code]" under a span. An Emoji with both a guid and an image path gets an animated
     * span; any other gets a static failure image sized by its payload entry. For example ["hi ",
     * emoji x1] gives "hi [x1]" with the span over 3..7.
     */
    private void renderMessage(List<Object> mixedMsgs) {
        emojiSpans.clear();
        SpannableStringBuilder sb = new SpannableStringBuilder();
        for (int i = 0; i < mixedMsgs.size(); i++) {
            if (mixedMsgs.get(i) instanceof Emoji) {
                Emoji emoji = (Emoji) mixedMsgs.get(i);
                emoCode = emoji.getEmoCode();
                String defaultStr = "[" + emoji.getEmoCode() + "]";
                sb.append(defaultStr);
                int showSize;
                if (emojiSize > 0) {
                    showSize = emojiSize;
                } else {
                    showSize = (int) getTextSize();
                }
                if (!TextUtils.isEmpty(emoji.getGuid()) && !TextUtils.isEmpty(emoji.getPathofImage())) {
                    animatedSpanPresent = true;
                    BQMMAnimatedGifDrawable animatedGifDrawable = new BQMMAnimatedGifDrawable(emoji, String.valueOf(messageInfo.hashCode()), showSize, stickerSize, this);
                    sb.setSpan(new BQMMAnimatedImageSpan(animatedGifDrawable, new BQMMAnimatedImageSpan.ViewInvalidateListener(EmojiTextView.this)), sb.length() - defaultStr.length(), sb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    Drawable drawable = ResourceUtils.getDrawable("bqmm_emoji_eo_fail_default", null);
                    if (drawable != null) {
                        String type;
                        try {
                            // Index i of the mixed list is used as the payload index; a JSON error
                            // falls back to the small size.
                            type = getEmojiType(i);
                        } catch (JSONException e) {
                            type = "smallEmoji";
                            e.printStackTrace();
                        }
                        if (type.equals("smallEmoji")) {
                            drawable.setBounds(0, 0, showSize, showSize);
                        } else if (type.equals("bigEmoji")) {
                            drawable.setBounds(0, 0, stickerSize, stickerSize);
                        }
                        sb.setSpan(new ImageSpan(drawable), sb.length() - defaultStr.length(), sb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
            } else {
                sb.append(mixedMsgs.get(i).toString());
            }
        }
        removeHandledRequest(messageInfo.hashCode());
        setText(sb);
    }

    /**
     * Maps the second element of payload entry entryIndex: "1" to smallEmoji, "2" to bigEmoji, and
     * anything else, a missing entry or an empty payload to textType. Throws JSONException when
     * the entry is not an array.
     */
    private String getEmojiType(int entryIndex) throws JSONException {
        JSONArray array = messageInfo.getPayload();
        if (array != null && array.length() > 0) {
            if (array.length() > entryIndex) {
                JSONArray jsonArray = array.getJSONArray(entryIndex);
                if (jsonArray.get(1).equals("1")) {
                    return "smallEmoji";
                } else if (jsonArray.get(1).equals("2")) {
                    return "bigEmoji";
                } else {
                    return "textType";
                }
            } else {
                return "textType";
            }
        } else {
            return "textType";
        }
    }

    private Message createMessage(int what) {
        Message msg = new Message();
        msg.what = what;
        // Stamps the hash of the message current at creation; MessageHandler drops the message if
        // the current hash differs when it is handled.
        msg.arg1 = messageInfo.hashCode();
        return msg;
    }

    private Handler getMsgHandler() {
        return msgHandler;
    }

    /**
     * Normalized form of one message: resolved type, joined code string, code list and payload.
     */
    class EmojiMessage {
        private String type;
        private String emojiCode;
        private List<String> emojiCodeList;
        private JSONArray payload;

        @Override
        public int hashCode() {
            // Sums the hashes of type, code string and payload, with null fields adding 0; the
            // class treats equal sums as the same message, and the result doubles as the request
            // id.
            int result = 0;
            if (type != null) {
                result = result + type.hashCode();
            }
            if (emojiCode != null) {
                result = result + emojiCode.hashCode();
            }
            if (payload != null) {
                result = result + payload.hashCode();
            }
            return result;
        }

        public EmojiMessage(String str, String type, JSONArray payload) throws JSONException {
            // Web messages keep only the payload; the code and the code list stay null.
            if (TextUtils.equals(type, "webtype")) {
                this.payload = payload;
            } else {
                if (TextUtils.equals(type, "facetype")) {
                    // A face message is rebuilt from the first entry's code as [[code, "2"]],
                    // whatever type the input entry had.
                    Object code = payload.getJSONArray(0).get(0);
                    JSONArray jsonArray = new JSONArray();
                    payload = new JSONArray();
                    jsonArray.put(code);
                    jsonArray.put("2");
                    payload.put(jsonArray);
                }
                if (payload != null) {
                    this.payload = payload;
                    emojiCodeList = BQMMMessageHelper.getMsgEmojiCodes(payload);
                    emojiCode = BQMMMessageHelper.getMsgCodeString(payload);
                } else {
                    // With no payload the string becomes one text entry [[str, "0"]] and the code
                    // list stays null, so loadEmojiCodes shows it as plain text.
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(str);
                    jsonArray.put("0");
                    JSONArray jsonArray2 = new JSONArray();
                    jsonArray2.put(jsonArray);
                    this.payload = jsonArray2;
                    emojiCode = str;
                }
            }
            // An emojitype message whose code list is null or empty resolves to textType.
            boolean isMixedMessage = !TextUtils.equals(type, "facetype") && emojiCodeList != null && emojiCodeList.size() > 0;
            this.type = resolveType(type, isMixedMessage);
        }

        private String resolveType(String messageType, boolean isMixedMessage) {
            String realType;
            if (messageType.equals("webtype")) {
                realType = "webtype";
            } else if (messageType.equals("facetype")) {
                realType = "facetype";
            } else if (messageType.equals("emojitype") && isMixedMessage) {
                realType = "emojitype";
            } else {
                realType = "textType";
            }
            return realType;
        }

        public String getType() {
            return type;
        }

        public List<String> getEmojiCodeList() {
            return emojiCodeList;
        }

        public String getEmojiCode() {
            return emojiCode;
        }

        public JSONArray getPayload() {
            return payload;
        }
    }

    /**
     * handle the gifs and stickers
     */
    private static class MessageHandler extends Handler {
        /**
         * Weak, so queued messages do not keep a detached view alive.
         */
        WeakReference<EmojiTextView> outer;

        MessageHandler(EmojiTextView outer) {
            this.outer = new WeakReference<>(outer);
        }

        @Override
        public void handleMessage(Message msg) {
            EmojiTextView outer = this.outer.get();
            if (outer == null || outer.messageInfo.hashCode() != msg.arg1) {
                return;
            }
            switch (msg.what) {
                // 112: the emoji lookup finished; obj is the parsed mix or null.
                case 112:
                    outer.onEmojisLoaded((List<Object>) msg.obj);
                    break;
                // 113: placeholders are in place, so clear their pending flags and redraw.
                case 113:
                    for (EmojiDrawableSpan drawableSpan : outer.emojiSpans) {
                        drawableSpan.setPending(false);
                    }
                    outer.postInvalidate();
                    break;
                // 114: the web sticker download finished.
                case 114:
                    outer.showWebEmoji((WebEmoji) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    private void onEmojisLoaded(List<Object> result) {
        // A null or empty result means the lookup failed or found nothing.
        if (result == null || result.size() == 0) {
            showFailedState();
        } else {
            renderMessage(result);
        }
    }

    @Override
    public void onEmojiRequestResult(String requestId) {
        try {
            // Only numeric ids equal to the current message hash count: "12345" triggers a refresh
            // if the hash is 12345 and that id is not yet marked. Non-numeric ids are ignored.
            int id = Integer.parseInt(requestId);
            if (messageInfo != null && id == messageInfo.hashCode()) {
                if (handledRequests.get(id) == null) {
                    refreshContent();
                    handledRequests.put(id, true);
                }
            }
        } catch (NumberFormatException ie) {
            // not a request id, ignore
        }
    }

    public void setOnSetTextListener(TextTransformer textTransformer) {
        this.setTextListener = textTransformer;
    }

    /**
     * transform the text before it is set
     */
    public interface TextTransformer {
        public CharSequence transformText(CharSequence text);
    }
}
