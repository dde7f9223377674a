package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdetec.bqmmplugin.rc.baseframe.ui.LazyFragment;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;

import java.util.List;
import java.util.Map;

/**
 * Keyboard page of one installed package: pages of sticker or emoji grids. The unicode emoji
 * package is shown here too.
 */
public class FaceFragment extends LazyFragment {

    private EmojiPackage emojiPackage;
    private Map<String, List<Emoji>> faceData;
    private KeyboardListener keyboardListener;
    private FaceDataListener faceDataListener;
    private PackageDataListener packageDataListener;

    public void setPackage(EmojiPackage emojiPackage) {
        this.emojiPackage = emojiPackage;
    }

    /**
     * Emojis already loaded, by package guid.
     */
    public void setFaceData(Map<String, List<Emoji>> faceData) {
        this.faceData = faceData;
    }

    public void setKeyboardListener(KeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    public void setFaceDataListener(FaceDataListener faceDataListener) {
        this.faceDataListener = faceDataListener;
    }

    public void setPackageDataListener(PackageDataListener packageDataListener) {
        this.packageDataListener = packageDataListener;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        throw new UnsupportedOperationException("not written yet");
    }

    @Override
    protected void lazyLoad() {
        throw new UnsupportedOperationException("not written yet");
    }

    @Override
    public String getTitle() {
        throw new UnsupportedOperationException("not written yet");
    }

    @Override
    public void prepareAsPreviousPage() {
        throw new UnsupportedOperationException("not written yet");
    }

    @Override
    public void prepareAsNextPage() {
        throw new UnsupportedOperationException("not written yet");
    }
}
