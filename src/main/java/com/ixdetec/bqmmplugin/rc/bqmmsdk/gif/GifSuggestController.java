/*
 * Drives GIF suggestions for a RongExtension input field: typing runs a keyword search,
 * showTrending loads popular GIFs, and results appear in a GifPopup above the field. One shared
 * instance is used. bindExtension must come before attachListeners, showTrending or searchFor, and
 * setGifSender must come before any GIF is tapped. Requests start only while both gifPanelEnabled
 * and inputPanelEnabled are true, and pages of 20 arrive through callbacks that post to a
 * main-thread handler. requestId ties each result to the request that made it, so clearing the
 * field, tapping a GIF or starting a new query discards pages still in flight.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.gif;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.BQMMGif;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.GifSuggestionSwitch;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.ResultCallback;

import io.rong.imkit.RongExtension;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.List;

public class GifSuggestController implements GifSuggestionSwitch {

    /**
     * Event codes handled by dispatchEvent; EVENT_INPUT_CHANGED has no case there and falls to the
     * default branch.
     */
    private static final int EVENT_IME_CHANGED = 10001;
    private static final int EVENT_INPUT_CHANGED = 10002;
    private static final int EVENT_EDITTEXT_EMPTY = 10003;
    private static final int EVENT_GIF_CLICK = 10004;
    private static final int EVENT_SHOW_GIFPANEL = 10005;

    /**
     * Handler message codes; WHAT_GIFS_LOADED carries the page in arg1, the request id in arg2 and
     * the list in obj.
     */
    private static final int WHAT_GIFS_LOADED = 101;
    private static final int WHAT_GIF_DISMISS = 102;

    private static GifSuggestController instance = null;

    private WeakReference<RongExtension> extensionRef;
    private GifPopup gifPopup;
    private GifSelectListener gifSender;

    private boolean gifPanelEnabled = false;
    private boolean inputPanelEnabled = false;
    private boolean trendingMode = true;

    private String searchKey = null;
    /**
     * requestId grows with each new query or cancel. pageIndex counts the pages shown for the
     * current query, with 0 meaning none yet. hasMore turns false once a page returns fewer than
     * 20. loading blocks a second load-more while one is pending.
     */
    private int requestId = 0;
    private int pageIndex = 0;
    private boolean hasMore = true;
    private boolean loading = false;

    public static GifSuggestController getInstance() {
        if (instance == null) {
            // Built lazily from BQMM's application context, so BQMM must already provide it on the
            // first call.
            instance = new GifSuggestController(
                    BQMM.getInstance().getApplicationContext());
        }
        return instance;
    }

    private GifSuggestController(Context context) {
        // A height of 95dp fits an 80dp sticker plus 7.5dp of padding above and below.
        gifPopup = new GifPopup(context, DensityUtils.dip2px(95f));
        gifPopup.setLoadMoreListener(new GifPopup.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more stops while a page is pending, after a short page, or once pageIndex
                // passes 5. Pages 2 to 6 can follow the first, so each query gets at most 6 pages
                // of 20, which is 120 GIFs.
                if (loading || !hasMore || pageIndex > 5) {
                    return;
                }
                if (trendingMode) {
                    loadTrending();
                } else {
                    loadSearch();
                }
            }
        });

        gifPopup.getAdapter().setClickListener(new GifAdapter.OnGifClickListener() {
            @Override
            public void onGifClick(BQMMGif gif) {
                RongExtension extension = extensionRef.get();
                if(extension != null){
                    // Reports the current text and sticker id, hands the GIF to the sender, then
                    // clears the field. Clearing fires the text watcher with empty text, which
                    // disables both panels.
                    BQMM.getInstance().reportGifSending(extension.getInputEditText().getText(), gif.getSticker_id());
                    gifSender.onGifSelected(gif);
                    EditText editText = extension.getInputEditText();
                    if(editText != null){
                        editText.setText("");
                    }
                }
                // Runs even when the extension is gone, so the popup still closes.
                dispatchEvent(EVENT_GIF_CLICK);

            }
        });
    }

    public void bindExtension(RongExtension extension) {
        extensionRef = new WeakReference<RongExtension>(extension);
    }

    @SuppressLint("ObsoleteSdkInt")
    public void attachListeners() {
        RongExtension extension = extensionRef.get();
        if (extension == null) return;

        final EditText editText = extension.getInputEditText();
        if (editText == null) {
            return;
        }

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change first dispatches EVENT_INPUT_CHANGED, which dispatchEvent ignores.
                // Non-empty text starts a search, which only runs while both panels are still
                // enabled.
                dispatchEvent(EVENT_INPUT_CHANGED);
                if (s.length() != 0) {
                    GifSuggestController.this.searchFor(s.toString());
                } else {
                    dispatchEvent(EVENT_EDITTEXT_EMPTY);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The layout-change listener exists only from Honeycomb on, so older systems never report
        // the keyboard closing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            editText.getRootView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                    if(BQMM.getInstance().getEditView()==null) return;
                    int[] location = new int[2];
                    BQMM.getInstance().getEditView().getLocationOnScreen(location);

                    // For example, with a screen height of 1920, a field top of 1800 and a height
                    // of 90, 1920 - 1800 - 90 = 30, which is below 40.
                    if (DensityUtils.getScreenH() - location[1] - BQMM.getInstance().getEditView().getMeasuredHeight() < 40) {//输入框贴近屏幕底部时视为输入法已收起
                        dispatchEvent(EVENT_IME_CHANGED);
                    }
                }
            });
        }
    }

    private void dispatchEvent(int event) {
        switch (event) {
            case EVENT_GIF_CLICK:
            case EVENT_EDITTEXT_EMPTY:
                // A page still in flight is dropped, so it can't show the popup again.
                requestId++;
                // With both flags off the popup closes, and typing no longer searches until
                // showTrending turns them back on.
                this.setInputPanelEnabled(false);
                this.setGifPanelEnabled(false);
                break;
            case EVENT_SHOW_GIFPANEL:
                this.setInputPanelEnabled(true);
                this.setGifPanelEnabled(true);
                break;
            case EVENT_IME_CHANGED:
                // Turning off only the input panel is enough to close the popup and block new
                // searches.
                this.setInputPanelEnabled(false);
                break;
            default:
                break;
        }
    }

    public GifSuggestionSwitch setGifPanelEnabled(boolean value) {
        gifPanelEnabled = value;
        if (!value && gifPopup.isShowing()) {
            // Dismissal is posted to the main-thread handler, so it runs on the UI thread after
            // any messages already queued.
            handler.sendEmptyMessage(WHAT_GIF_DISMISS);
        }
        return this;
    }

    public GifSuggestionSwitch setInputPanelEnabled(boolean value) {
        inputPanelEnabled = value;
        if (!value && gifPopup.isShowing()) {
            handler.sendEmptyMessage(WHAT_GIF_DISMISS);
        }
        return this;
    }

    public void showTrending() {
        // Both panels are enabled first, so the check below fails only when the extension or its
        // field is gone.
        dispatchEvent(EVENT_SHOW_GIFPANEL);
        RongExtension extension = extensionRef.get();
        if (gifPanelEnabled && inputPanelEnabled && extension != null) {
            EditText editText = extension.getInputEditText();
            if (editText == null) {
                return;
            }

            // A new request id and page 0 make the first page replace the popup contents and make
            // older results be discarded.
            requestId++;
            pageIndex = 0;
            gifPopup.setAnchor(editText);
            trendingMode = true;
            loadTrending();
        }
    }

    public void searchFor(String query) {
        RongExtension extension = extensionRef.get();
        if (gifPanelEnabled && inputPanelEnabled && extension != null) {
            EditText editText = extension.getInputEditText();
            if (editText == null) {
                return;
            }

            requestId++;
            pageIndex = 0;
            gifPopup.setAnchor(editText);
            trendingMode = false;
            searchKey = query;
            // An empty query still resets the page and request id but loads nothing, so results
            // for the previous text are dropped.
            if (!TextUtils.isEmpty(query)) {
                GifSuggestController.this.loadSearch();
            }
        }
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_GIFS_LOADED:
                    // results of an outdated request are ignored
                    if (msg.arg2 != requestId) {
                        return;
                    }
                    // Page 0 opens the popup with fresh contents; later pages are appended.
                    if (pageIndex == 0) {
                        gifPopup.showGifs((Collection<BQMMGif>) (msg.obj));
                    } else {
                        gifPopup.appendGifs((Collection<BQMMGif>) (msg.obj));
                    }
                    pageIndex++;
                    loading = false;
                    break;
                case WHAT_GIF_DISMISS:
                    gifPopup.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    private void loadTrending() {
        loading = true;
        final int currentRequestId = requestId;
        final int nextPage = pageIndex + 1;
        // Asks for page pageIndex + 1 with 20 per page. hasMore is set in the callback before the
        // message is posted. An error only clears loading, so load-more can try again.
        BQMM.trendingGifsAt(nextPage, 20, new ResultCallback<BQMMGif>() {
            @Override
            public void onSuccess(List<BQMMGif> response) {
                Message message = Message.obtain();
                message.what = WHAT_GIFS_LOADED;
                message.arg1 = nextPage;
                message.obj = response;
                message.arg2 = currentRequestId;
                hasMore = response.size() >= 20;
                handler.sendMessage(message);
            }

            @Override
            public void onError(String error) {
                loading = false;
            }
        });
    }

    private void loadSearch() {
        loading = true;
        final int currentRequestId = requestId;
        final int nextPage = pageIndex + 1;
        // Same paging as loadTrending, using the searchKey stored by searchFor.
        BQMM.searchGifsWithKey(searchKey, nextPage, 20, new ResultCallback<BQMMGif>() {
            @Override
            public void onSuccess(List<BQMMGif> response) {
                Message message = Message.obtain();
                message.what = WHAT_GIFS_LOADED;
                message.arg1 = nextPage;
                message.obj = response;
                message.arg2 = currentRequestId;
                hasMore = response.size() >= 20;
                handler.sendMessage(message);
            }

            @Override
            public void onError(String error) {
                loading = false;
            }
        });
    }

    /**
     * The sender is called directly on each tap, so it must be set before any GIF can be tapped.
     */
    public void setGifSender(GifSelectListener gifSender) {
        this.gifSender = gifSender;
    }

}
