/*
 * Decides in onCreate, from the intent extras, which single mode to show. A video gets a
 * VideoPlayerView; a landing page, a GIF or a sticker share a PackageDetailView. Sticker mode
 * chains two server calls, first from code to package id and then from package id to package
 * detail. It then fills the footer with the package and a download binder, or shows the error
 * strip if either call fails. The callbacks touch views through runOnUiThread. onPause pauses a
 * playing video and onDestroy unbinds the download binder.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventReporter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.EmojiConverter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.ImageLoader;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.views.PackageDetailView;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.views.VideoPlayerView;
import com.ixdetec.bqmmplugin.rc.sop.api.auth.ResultCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.emoticon.EmoticonByCodeApi;
import com.ixdetec.bqmmplugin.rc.sop.api.emoticon2.EmoticonPackageLoader;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResult;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.Emoticon;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.EmoticonPackage;

import java.util.Collections;

/**
 * Detail screen opened from a message. Its extras select what it shows: a sticker by code
 * ("Emoji_Detail_Code"), a GIF ("gif_url", "gif_id"), a landing page ("url") or a video
 * ("video_url", "video_title", "video_width", "video_height"); a promotion also carries
 * "emoji_code".
 */
public class EmojiDetail extends Activity {

    private PackageDetailView detailView;
    private VideoPlayerView playerView;
    /**
     * Set only once a package has been shown in sticker mode.
     */
    private PackageDownloadBinder downloadBinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String videoUrl = intent.getStringExtra("video_url");
        // A video extra wins over every other extra. In video mode detailView is never built.
        if (videoUrl != null) {
            showVideo(intent, videoUrl);
            return;
        }
        detailView = new PackageDetailView(this);
        detailView.errorLayout.setVisibility(View.GONE);
        setContentView(detailView);
        String code = intent.getStringExtra("Emoji_Detail_Code");
        // The modes are checked in this order: url, then GIF, then code. With none of them the
        // detail view stays empty.
        if (intent.getStringExtra("url") != null) {
            detailView.webView.setVisibility(View.VISIBLE);
            detailView.webView.loadUrl(intent.getStringExtra("url"));
        } else if (intent.getStringExtra("gif_url") != null) {
            // The message gives no size, so the GIF is shown at the largest web sticker size.
            detailView.previewView.setWebSticker(intent.getStringExtra("gif_id"), intent.getStringExtra("gif_url"),
                    110, 110, 1);
        } else if (code != null) {
            showSticker(code);
        }
    }

    /**
     * The sticker large, and below it the package it belongs to with its download button. When
     * the package can't be found the error strip shows instead.
     */
    private void showSticker(String code) {
        Emoji emoji = new Emoji();
        emoji.setEmoCode(code);
        // The sticker is shown at 140dp.
        detailView.previewView.setStickerSize(DensityUtils.dip2px(140));
        detailView.previewView.showEmoji(emoji);

        detailView.footerLayout.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the footer's layout steady until showPackage reveals
        // them.
        detailView.iconView.setVisibility(View.INVISIBLE);
        detailView.downloadButton.setVisibility(View.INVISIBLE);
        new EmoticonByCodeApi().fetchEmoticon(code, new ResultCallback<Emoticon>() {
            @Override
            public void onSuccess(ApiResult<Emoticon> result) {
                // The emoticon may arrive as a single object or as the first item of a list.
                Emoticon emoticon = result.getData() != null ? result.getData() : result.getList().get(0);
                // A non-zero result id and a missing package id both go through onError, so either
                // one ends in the error strip.
                if (result.getId() != 0 || TextUtils.isEmpty(emoticon.getPackage_id())) {
                    onError(new Exception("no package for the code"));
                    return;
                }
                loadPackage(emoticon.getPackage_id());
            }

            @Override
            public void onError(Throwable e) {
                showPackageError();
            }
        });
    }

    private void loadPackage(String packageGuid) {
        new EmoticonPackageLoader().loadPackage(packageGuid, new ResultCallback<EmoticonPackage>() {
            @Override
            public void onSuccess(ApiResult<EmoticonPackage> result) {
                if (result.getId() != 0) {
                    onError(new Exception("error code " + result.getId()));
                    return;
                }
                // The single package is wrapped in a list for the converter, and the one result is
                // taken back out.
                final EmojiPackage emojiPackage = EmojiConverter.convertPackages(EmojiDetail.this,
                        Collections.singletonList(result.getData())).get(0);
                // Views are only changed on the UI thread, because this callback may arrive on
                // another thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPackage(emojiPackage);
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                showPackageError();
            }
        });
    }

    private void showPackage(EmojiPackage emojiPackage) {
        detailView.progressBar.setVisibility(View.GONE);
        detailView.iconView.setVisibility(View.VISIBLE);
        detailView.downloadButton.setVisibility(View.VISIBLE);
        ImageLoader.with(detailView.iconView).load(emojiPackage.getCover());
        detailView.titleView.setText(emojiPackage.getName());
        detailView.descriptionView.setText(emojiPackage.getDescription());
        // Connects the download button to this package and reports downloads under the
        // preview-page event.
        downloadBinder = new PackageDownloadBinder(this, detailView.downloadButton, emojiPackage,
                EventReporter.EventName.downloadPackageOnEmojiPreviewPage);
    }

    private void showPackageError() {
        // Hops to the UI thread because both lookup callbacks call this from wherever they run.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                detailView.footerLayout.setVisibility(View.GONE);
                detailView.errorLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The player's full-screen toggle hides the title band and the system bars, and brings them
     * back; its close button closes the screen.
     */
    private void showVideo(Intent intent, String videoUrl) {
        // A width or height missing from the intent is passed as -1.
        playerView = new VideoPlayerView(this, intent.getIntExtra("video_width", -1),
                intent.getIntExtra("video_height", -1), intent.getStringExtra("video_title"));
        playerView.setOnCloseListener(new VideoPlayerView.VideoPlayerListener() {
            @Override
            public void onClose() {
                finish();
            }

            @Override
            public void onPlay(int position) {
                // The controls hide while playing and come back on pause.
                playerView.hideControls();
            }

            @Override
            public void onPause(int position) {
                playerView.showControls();
            }
        });
        setContentView(playerView);
        playerView.playVideo(videoUrl, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playerView != null) {
            // playerView is null outside video mode, so only a video is paused.
            playerView.pauseVideo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downloadBinder != null) {
            downloadBinder.unbind();
        }
    }
}
