package com.ixdetec.bqmmplugin.rc.bqmmsdk.download;

/**
 * The image downloader; its class names the download log tag (BQMMConstant.IMAGEDOWNLOADER_LOG).
 */
public class ImageDownloader {
}
