/*
 * Builds, entirely in code, the screen that presents one package: a header on top and, filling the
 * rest, a frame that stacks the package content beneath a full-size web view that starts hidden.
 * All work happens in the single constructor, which creates each child, gives it layout rules and
 * adds it to its parent; there are no other methods and no shared state. The public final fields
 * keep references to the parts other code may fill or show, such as the title, description, icon,
 * download button, preview text, spinner, error panel and web view. Views that serve as anchors
 * for RelativeLayout rules get a generated id before any rule reads it.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.ViewIdGenerator;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.text.TextStrings;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.DownloadButton;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.EmojiTextView;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.ResourceUtils;

/**
 * Vertical LinearLayout with exactly two children, the header and the frame; every field is
 * assigned once in the constructor and never reassigned.
 */
public class PackageDetailView extends LinearLayout {

    public final View headerView;
    public final RelativeLayout contentLayout;
    public final RelativeLayout errorLayout;
    public final ProgressBar progressBar;
    public final TextView titleView;
    public final TextView descriptionView;
    public final ImageView newBadge;
    public final ImageView iconView;
    public final DownloadButton downloadButton;
    public final EmojiTextView previewView;
    public final RelativeLayout footerLayout;
    public final RelativeLayout bottomLayout;
    public final WebView webView;

    public PackageDetailView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        setOrientation(VERTICAL);

        headerView = ViewFactory.createHeaderView(context);
        addView(headerView);

        // A FrameLayout draws its children in the order they were added, so the web view added
        // last covers the package content whenever it is made visible.
        FrameLayout framelayout = new FrameLayout(context);
        framelayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The 14 side padding applies to the content and preview inside this layout, but not to
        // the web view, which is this layout's sibling in the frame.
        relativeLayout.setPadding(DensityUtils.dip2px(14), 0, DensityUtils.dip2px(14), 0);

        // Wraps its height to its children, the footer and the error panel, rather than filling
        // the frame.
        contentLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(layoutParams);

        footerLayout = new RelativeLayout(context);
        // The generated id lets the preview layout's ABOVE rule name this footer.
        footerLayout.setId(ViewIdGenerator.generateId());
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        footerLayout.setLayoutParams(layoutParams);
        // The footer starts GONE, so at first only the error panel and the preview appear in the
        // content area.
        footerLayout.setVisibility(GONE);

        bottomLayout = new RelativeLayout(context);
        // Its id is the anchor for the divider's ABOVE rule, so it must be set before that rule is
        // built.
        bottomLayout.setId(ViewIdGenerator.generateId());
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pinned to the bottom of the footer, with 10 of padding above and below the row.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLayout.setLayoutParams(layoutParams);
        bottomLayout.setPadding(0, DensityUtils.dip2px(10), 0, DensityUtils.dip2px(10));

        // Centered 25 by 25 spinner in the bottom row; it is added first, so the icon, button and
        // texts added after it draw over it wherever they overlap.
        progressBar = new ProgressBar(context);
        layoutParams = new RelativeLayout.LayoutParams(DensityUtils.dip2px(25), DensityUtils.dip2px(25));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.setMargins(0, DensityUtils.dip2px(20), 0, DensityUtils.dip2px(20));
        progressBar.setLayoutParams(layoutParams);
        bottomLayout.addView(progressBar);

        iconView = new ImageView(context);
        // The id must exist now because the text column's RIGHT_OF rule reads getId(); setting it
        // later would leave that rule pointing at View.NO_ID.
        iconView.setId(ViewIdGenerator.generateId());
        layoutParams = new RelativeLayout.LayoutParams(DensityUtils.dip2px(55), DensityUtils.dip2px(55));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.setMargins(0, DensityUtils.dip2px(5), 0, DensityUtils.dip2px(5));
        iconView.setLayoutParams(layoutParams);
        bottomLayout.addView(iconView);

        // Fixed 65 by 35 button pinned to the right edge and centered vertically; its id anchors
        // the text column's LEFT_OF rule.
        downloadButton = new DownloadButton(context);
        downloadButton.setId(ViewIdGenerator.generateId());
        downloadButton.setBackgroundDrawable(DrawableFactory.createItemBackground(context));
        downloadButton.setGravity(Gravity.CENTER);
        downloadButton.setPadding(0, 0, 0, 0);
        downloadButton.setTextColor(0xff36cab6);
        downloadButton.setTextCoverColor(ResourceUtils.getColor("bqmm_download_button_text_color_downloading", 0xffffffff));
        downloadButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        layoutParams = new RelativeLayout.LayoutParams(DensityUtils.dip2px(65), DensityUtils.dip2px(35));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        downloadButton.setLayoutParams(layoutParams);
        bottomLayout.addView(downloadButton);

        // The text column sits right of the icon and left of the button, so those two rules bound
        // both of its edges and long text is cut short instead of running under the button.
        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(VERTICAL);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        layoutParams.addRule(RelativeLayout.LEFT_OF, downloadButton.getId());
        // The 2 right margin keeps a small gap between the texts and the button.
        layoutParams.setMargins(0, 0, DensityUtils.dip2px(2), 0);
        textLayout.setLayoutParams(layoutParams);

        titleView = new TextView(context);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleView.setLayoutParams(layoutParams);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(0xff303030);
        // Single line with END ellipsizing, so an over-long title is cut with an ellipsis at its
        // end.
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.START);
        titleView.setSingleLine(true);
        textLayout.addView(titleView);

        descriptionView = new TextView(context);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        descriptionView.setTextColor(0xffbcbcbc);
        descriptionView.setEllipsize(TextUtils.TruncateAt.END);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Up to two lines; text that needs more is cut with an ellipsis at the end of the second
        // line.
        descriptionView.setMaxLines(2);
        descriptionView.setGravity(Gravity.START);
        descriptionView.setLayoutParams(layoutParams);
        textLayout.addView(descriptionView);

        bottomLayout.addView(textLayout);
        footerLayout.addView(bottomLayout);

        final TextView lineView = new TextView(context);
        lineView.setId(ViewIdGenerator.generateId());
        // Height 2 is in raw pixels and is not scaled by density, so the divider stays two pixels
        // thick on every screen.
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
        // ABOVE bottomLayout places the divider directly on top of the bottom row.
        layoutParams.addRule(RelativeLayout.ABOVE, bottomLayout.getId());
        lineView.setBackgroundColor(0xffbcbcbc);
        lineView.setLayoutParams(layoutParams);

        newBadge = new ImageView(context);
        layoutParams = new RelativeLayout.LayoutParams(DensityUtils.dip2px(40), DensityUtils.dip2px(40));
        // Placed directly below the divider, so this 40 by 40 badge overlaps the top-left corner
        // of the bottom row, where the icon sits.
        layoutParams.addRule(RelativeLayout.BELOW, lineView.getId());
        newBadge.setLayoutParams(layoutParams);
        newBadge.bringToFront();
        // Hidden until other code shows it.
        newBadge.setVisibility(View.GONE);
        newBadge.setImageDrawable(DrawableFactory.loadAssetDrawable("bqmm_new3x.png", context));

        // The badge and divider are added after the bottom row, so they draw on top of it.
        footerLayout.addView(newBadge);
        footerLayout.addView(lineView);
        contentLayout.addView(footerLayout);

        // Fixed 82-high panel pinned to the bottom of the content; its visibility is left
        // unchanged here, so it starts visible while the footer starts gone.
        errorLayout = new RelativeLayout(context);
        errorLayout.setId(ViewIdGenerator.generateId());
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(82));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        errorLayout.setLayoutParams(layoutParams);
        // The alpha byte is 00, so this background is fully transparent despite its gray color
        // bits.
        errorLayout.setBackgroundColor(0x00bcbcbc);

        TextView lineView2 = new TextView(context);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 2);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, errorLayout.getId());
        lineView2.setBackgroundColor(0xffbcbcbc);
        lineView2.setLayoutParams(layoutParams);
        errorLayout.addView(lineView2);

        // Centered horizontal row holding the error image and, 5 to its right, the failure
        // message.
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        linearLayout.setLayoutParams(layoutParams);

        ImageView errorView = new ImageView(context);
        errorView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams1.gravity = Gravity.CENTER;
        errorView.setLayoutParams(layoutParams1);
        errorView.setBackgroundDrawable(DrawableFactory.loadAssetDrawable("bqmm_emoji_detail_error.png", context));
        linearLayout.addView(errorView);

        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        layoutParams1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams1.gravity = Gravity.CENTER_VERTICAL;
        layoutParams1.setMargins(DensityUtils.dip2px(5), 0, 0, 0);
        textView.setLayoutParams(layoutParams1);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setText(ResourceUtils.getString("bqmm_failed_get_package_text", TextStrings.failedGetPackage, new Object[0]));
        textView.setTextColor(ResourceUtils.getColor("bqmm_failed_get_package_text_color", 0xffbcbcbc));
        linearLayout.addView(textView);

        errorLayout.addView(linearLayout);
        contentLayout.addView(errorLayout);

        relativeLayout.addView(contentLayout);

        // Fills the padded layout and centers the preview text; it is added after the content, so
        // it draws over the content wherever they overlap.
        RelativeLayout previewLayout = new RelativeLayout(context);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ABOVE, footerLayout.getId());
        previewLayout.setLayoutParams(layoutParams);

        previewView = new EmojiTextView(context);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        previewView.setLayoutParams(layoutParams);

        previewLayout.addView(previewView);

        relativeLayout.addView(previewLayout);

        framelayout.addView(relativeLayout);

        webView = new WebView(context);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        webView.setLayoutParams(layoutParams);

        // Starts GONE, so the frame shows the package content until other code makes the web view
        // visible.
        webView.setVisibility(GONE);

        // Both overloads return true, so the WebView never follows a link by itself; http and
        // https links are reloaded in this same view through loadUrl, and links with any other
        // scheme are dropped.
        webView.setWebViewClient(new WebViewClient() {
            // Newer platform levels call this request overload; the scheme must equal "http" or
            // "https" exactly, and String.matches is case-sensitive.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (request.getUrl().getScheme().matches("https?")) {
                    view.loadUrl(request.getUrl().toString());
                }
                return true;
            }

            // Older platform levels call this String overload instead, with the same outcome for
            // each scheme.
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.matches("^https?:.*")) {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        // JavaScript, file access, database and DOM storage are switched on for pages shown here;
        // LOAD_DEFAULT uses cached resources unless they have expired and otherwise goes to the
        // network, and with overview mode off pages are not zoomed out to fit the screen width.
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setAllowFileAccess( true );
        webSetting.setDatabaseEnabled( true );
        webSetting.setDomStorageEnabled( true );
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSetting.setLoadWithOverviewMode(false);
        framelayout.addView(webView);

        // The frame goes under the header in this vertical layout and, being added second with
        // MATCH_PARENT height, takes the rest of the height.
        addView(framelayout);
    }
}
