/*
 * Supplies the Chinese wording for the SDK's interface strings by assigning the text fields
 * inherited from StringResources in its constructor, so an instance is ready as soon as it is
 * built.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil;

public class ChineseResources extends StringResources {
    public ChineseResources() {
        this.pageLoadFailed = "页面加载失败，请检查网络后重试";
        this.reload = "重新加载";
        this.clickToRefresh = "点击刷新";
        this.getPackInfoFailed = "获取表情包信息失败";
        this.keyboardInitFailed = "表情键盘初始化失败，请检查网络后重试";
        this.noData = "糟糕，取不到数据勒，点击重试下吧~";
        this.loading = "加载中…";
        this.checkNetwork = "请检查您的网络连接";
        this.download = "下载";
        this.downloading = "下载中";
        this.zeroPercent = "0 %";
        this.downloadComplete = "下载完成";
        this.downloaded = "已下载";
        this.downloadedStickers = "已下载表情";
        this.favoredStickers = "我收藏的表情";
        this.downloadedPackList = "表情下载列表";
        this.remove = "移除";
        this.longPressPreview = "长按表情可预览";
        this.copyright = "Copyright © Emotiva";
        this.serviceTerms = "服务声明";
        this.stickerStore = "表情商店";
        this.myStickers = "我的表情";
        this.stickerCloud = "Emotiva";
        this.sort = "排序";
        this.done = "完成";
        this.dragToSort = "拖动调整表情在键盘中的顺序";
        this.deleting = "删除中...";
        this.notDownloaded = "未下载表情";
        this.notEnoughStorage = "手机存储空间不足";
    }
}
