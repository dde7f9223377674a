/*
 * Binds a DownloadButton to one EmojiPackage. The constructor sets itself as the click listener,
 * paints the downloaded or the download state depending on whether BQMMCore already stores a
 * package with the same guid, and then registers with the EmojiLoader singleton as a download
 * observer. A click starts the download, shows 0% progress and reports the event. Later task
 * updates for the same guid repaint the button on the UI thread. unbind removes the observer, and
 * until it is called this binder keeps receiving updates.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import android.app.Activity;
import android.view.View;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.NetworkUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.EmojiLoader;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.task.DownloadObserver;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.task.DownloadTask;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.text.TextStrings;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMMCore;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventReporter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.FileUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.DownloadButton;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.ResourceUtils;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms.BQMMEventParam;

/**
 * Shows one package's download state on a store button (download, downloading NN%, downloaded)
 * and downloads the package on a click. It follows the download until unbind.
 */
class PackageDownloadBinder extends DownloadObserver implements View.OnClickListener {

    private final Activity activity;
    private final DownloadButton button;
    private final EmojiPackage emojiPackage;
    /**
     * Kept as the event name's string form because EventReporter.countEvent is called with a
     * string.
     */
    private final String downloadEvent;

    PackageDownloadBinder(Activity activity, DownloadButton button, EmojiPackage emojiPackage,
                          EventReporter.EventName downloadEvent) {
        this.activity = activity;
        this.button = button;
        this.emojiPackage = emojiPackage;
        this.downloadEvent = downloadEvent.toString();
        // The listener is set for every binder, but the button stays clickable only in the
        // download state; both other states disable it.
        button.setOnClickListener(this);
        if (isDownloaded()) {
            showDownloaded();
        } else {
            showDownload();
        }
        // Registration happens after the initial state is painted, so any task update that arrives
        // later repaints over it.
        EmojiLoader.getInstance().addDownloadObserver(this);
    }

    /**
     * Undoes the registration made in the constructor; each binder should be unbound once its
     * button is no longer shown for this package.
     */
    void unbind() {
        EmojiLoader.getInstance().removeDownloadObserver(this);
    }

    private boolean isDownloaded() {
        // Matches by guid rather than by object, so a separate EmojiPackage instance for the same
        // package counts as downloaded; this is a linear scan over every stored package.
        for (EmojiPackage stored : BQMMCore.getInstance().getEmojiPackages()) {
            if (emojiPackage.getGuid().equals(stored.getGuid())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // An offline click only shows a toast.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            FileUtils.showToast(activity, TextStrings.networkUnavailable);
            return;
        }
        // Progress is shown at 0 at once, before any task update arrives, and showProgress
        // disables the button so a second click cannot start another download.
        EmojiLoader.getInstance().downloadPackage(emojiPackage);
        showProgress(0);
        BQMMEventParam eventParam = new BQMMEventParam();
        eventParam.setPackageId(emojiPackage.getGuid());
        // The event is reported only after the download is requested; offline clicks return
        // earlier and are not counted.
        EventReporter.countEvent(downloadEvent, eventParam);
    }

    /**
     * Updates come from download threads; the button is changed on the main thread.
     */
    @Override
    public void onTaskUpdated(final DownloadTask task) {
        // The loader reports every task it runs, so updates for other packages are dropped here,
        // before any UI work is posted.
        if (!emojiPackage.getGuid().equals(task.getEmojiPackage().getGuid())) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (task.state == DownloadTask.DownloadState.DOWNLOADING) {
                    // A total of zero or less gives 0 percent, which avoids dividing by zero
                    // before the download's size is known.
                    showProgress(task.getTotalProgress() > 0 ? task.getProgress() / task.getTotalProgress() * 100 : 0);
                } else if (task.state == DownloadTask.DownloadState.DONE) {
                    showDownloaded();
                } else if (task.state == DownloadTask.DownloadState.FAIL) {
                    // A failed download goes back to the enabled download state so the user can
                    // retry; states other than these three leave the button as it is.
                    showDownload();
                }
            }
        });
    }

    private void showDownload() {
        button.setState(0);
        // Unlike showDownloaded, this path calls reset and re-enables the button, which matters
        // when coming back from progress after a failure.
        button.reset();
        button.setEnabled(true);
        button.setCurrentText(TextStrings.download);
        button.setTextColor(ResourceUtils.getColor("bqmm_download_button_text_color_download", 0xff36cab6));
        button.setStockColor(ResourceUtils.getColor("bqmm_download_button_border_color_download", 0xffbcbcbc));
    }

    private void showProgress(float percent) {
        // Disabled while downloading, so clicks are ignored until the task reaches DONE or FAIL.
        button.setEnabled(false);
        button.setState(1);
        button.setProgressText(TextStrings.downloading, percent);
        button.setBackgroundProgressColor(ResourceUtils.getColor("bqmm_recommend_download_button_progress_color", 0));
        button.setBackgroundSecondColor(ResourceUtils.getColor("bqmm_recommend_download_button_progress_background_color", 0));
    }

    private void showDownloaded() {
        button.setState(0);
        // Stays disabled: a downloaded package offers no further click.
        button.setEnabled(false);
        button.setCurrentText(TextStrings.downloaded);
        button.setTextColor(ResourceUtils.getColor("bqmm_download_button_text_color_downloaded", 0xffbcbcbc));
        button.setStockColor(ResourceUtils.getColor("bqmm_download_button_border_color_downloaded", 0xffbcbcbc));
    }
}
