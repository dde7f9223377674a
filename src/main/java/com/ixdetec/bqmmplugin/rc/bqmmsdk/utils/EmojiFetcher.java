package com.ixdetec.bqmmplugin.rc.bqmmsdk.utils;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.task.DownloadManager;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.task.EmojiTask;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMMCore;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiDownloadCallback;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.IFetchEmojisByCodeListCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.auth.ResultCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.emoticon.EmoticonBatchApi;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResult;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.Emoticon;
import com.ixdetec.bqmmplugin.rc.sop.error.ApiException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Finds emojis by their codes, locally or from the server, with their files downloaded.
 */
public class EmojiFetcher {

    /**
     * The stored emojis with those codes and their files, plus the others fetched from the server
     * in one request and delivered once their files are downloaded. Codes the server does not know
     * are left out.
     * With nothing to fetch (an empty list included) the stored ones are delivered at once,
     * without a request.
     */
    public static void fetchByCodes(List<String> codes, final IFetchEmojisByCodeListCallback callback) {
        final List<Emoji> found = new ArrayList<>();
        // A stored emoji whose image file is not on the device (a preload's) is fetched like one
        // not stored.
        for (Emoji stored : BQMMCore.getInstance().findEmojisByCodes(codes)) {
            if (stored.getPathofImage() != null && new File(stored.getPathofImage()).exists()) {
                found.add(stored);
            }
        }
        List<String> missing = new ArrayList<>();
        for (String code : codes) {
            if (code != null && !missing.contains(code) && !hasCode(found, code)) {
                missing.add(code);
            }
        }
        if (missing.isEmpty()) {
            callback.onSuccess(found);
            return;
        }
        new EmoticonBatchApi().fetchEmoticons(missing, new ResultCallback<Emoticon>() {
            @Override
            public void onSuccess(ApiResult<Emoticon> result) {
                if (result.getId() != 0) {
                    callback.onError(new ApiException("error_code " + result.getId() + " when fetching emojis by code"));
                    return;
                }
                List<Emoticon> emoticons = result.getList();
                if (emoticons == null || emoticons.isEmpty()) {
                    emoticons = new ArrayList<>();
                    emoticons.add(result.getData());
                }
                EmojiTask task = new EmojiTask();
                task.setEmojis(EmojiConverter.toEmojiList(emoticons));
                task.setGuid(UUID.randomUUID().toString());
                DownloadManager.getInstance().registerEmojiCallback(task, new EmojiDownloadCallback() {
                    @Override
                    public void onDownloaded(List<Emoji> emojis) {
                        List<Emoji> all = new ArrayList<>(found);
                        all.addAll(emojis);
                        callback.onSuccess(all);
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                callback.onError(e);
            }
        });
    }

    private static boolean hasCode(List<Emoji> emojis, String code) {
        for (Emoji emoji : emojis) {
            if (code.equals(emoji.getEmoCode())) {
                return true;
            }
        }
        return false;
    }
}
