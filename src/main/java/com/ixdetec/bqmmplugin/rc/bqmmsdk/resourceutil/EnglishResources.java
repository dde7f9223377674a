/*
 * Supplies the English wording for the SDK's interface strings by assigning the text fields
 * inherited from StringResources, one field per string, in the constructor.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil;

/**
 * This class implement English resources
 */
public class EnglishResources extends StringResources
{
    /**
     * Sets the same 29 fields as the Chinese set. Here downloadedStickers and downloadedPackList
     * share the text "Downloaded Stickers", and remove reads "Delete". A field left unassigned
     * keeps the base class value, so a new string must be added to both language classes.
     */
    public EnglishResources()
    {
        this.pageLoadFailed = "Loading failed, please check your network and connect later";
        this.reload = "Reload";
        this.clickToRefresh = "Try Again";
        this.getPackInfoFailed = "Failed to get sticker pack";
        this.keyboardInitFailed = "Initialize failed, please check your network and connect later";
        this.noData = "Oops, no data. Touch to retry.";
        this.loading = "Loading";
        this.checkNetwork = "Please check your network and connect later";
        this.download = "Download";
        this.downloading = "Downloading";
        this.zeroPercent = "0 %";
        this.downloadComplete = "Download Completed";
        this.downloaded = "Downloaded";
        this.downloadedStickers = "Downloaded Stickers";
        this.favoredStickers = "Favored Stickers";
        this.downloadedPackList = "Downloaded Stickers";
        this.remove = "Delete";
        this.longPressPreview = "Long Press to Preview";
        this.copyright = "Copyright © Emotiva";
        this.serviceTerms = "Service Terms";
        this.stickerStore = "Sticker Store";
        this.myStickers = "My Stickers";
        this.stickerCloud = "Sticker Cloud";
        this.sort = "Sort";
        this.done = "Done";
        this.dragToSort = "Hold and drag to sort";
        this.deleting = "deleting...";
        this.notDownloaded = "You haven't downloaded any package";
        this.notEnoughStorage = "Not Enough Storage";
    }
}
