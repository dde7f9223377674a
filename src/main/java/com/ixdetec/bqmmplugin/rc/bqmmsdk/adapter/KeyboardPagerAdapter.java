package com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard.EmojiFragment;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard.FaceDataListener;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard.FaceFragment;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard.KeyboardListener;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard.PackageDataListener;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard.PackageDownloadListener;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard.PreloadFragment;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard.TopPageListener;

import java.util.List;
import java.util.Map;

/**
 * One keyboard page per package, in list order: tab type "0" is the recommend page, "1" a
 * preloaded package, and any other package a sticker or emoji page. Pages are rebuilt on every
 * notifyDataSetChanged, since a reload can add or remove tabs.
 */
public class KeyboardPagerAdapter extends FragmentStatePagerAdapter {

    private List<EmojiPackage> packages;
    private List<EmojiPackage> recommendPackages;
    private KeyboardListener keyboardListener;
    private PackageDownloadListener packageDownloadListener;
    private FaceDataListener faceDataListener;
    private TopPageListener topPageListener;
    private PackageDataListener packageDataListener;
    private Map<String, List<Emoji>> faceData;
    private Map<String, List<Emoji>> preloadData;
    private int primaryPosition = -1;

    /**
     * The support library adapter has no behavior argument: it already marks only the current
     * page as visible to the user, which is what behavior 1 asks for. The context is not needed.
     */
    public KeyboardPagerAdapter(FragmentManager fm, int behavior, Context context) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        EmojiPackage emojiPackage = packages.get(position);
        if ("0".equals(emojiPackage.getTab_type())) {
            EmojiFragment fragment = new EmojiFragment(position);
            fragment.setListener(packageDownloadListener);
            fragment.setPackages(recommendPackages);
            return fragment;
        } else if ("1".equals(emojiPackage.getTab_type())) {
            PreloadFragment fragment = new PreloadFragment();
            fragment.setPackage(emojiPackage);
            fragment.setPreloadData(preloadData);
            fragment.setKeyboardListener(keyboardListener);
            return fragment;
        }
        FaceFragment fragment = new FaceFragment();
        fragment.setPackage(emojiPackage);
        fragment.setFaceData(faceData);
        fragment.setKeyboardListener(keyboardListener);
        fragment.setFaceDataListener(faceDataListener);
        fragment.setPackageDataListener(packageDataListener);
        return fragment;
    }

    /**
     * The package shown on the page at position; the tab strip draws its tab from it.
     */
    public EmojiPackage getPackage(int position) {
        return packages.get(position);
    }

    @Override
    public int getCount() {
        return packages == null ? 0 : packages.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Reports the shown page to the top page listener whenever it changes, including the first
     * page and the page shown after a reload.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (position != primaryPosition) {
            primaryPosition = position;
            if (topPageListener != null) {
                topPageListener.onTopPageChanged(position, getCount());
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        primaryPosition = -1;
        super.notifyDataSetChanged();
    }

    public void setKeyboardListener(KeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    public void setPackages(List<EmojiPackage> packages) {
        this.packages = packages;
    }

    public void setPackageDownloadListener(PackageDownloadListener packageDownloadListener) {
        this.packageDownloadListener = packageDownloadListener;
    }

    public void setFaceDataListener(FaceDataListener faceDataListener) {
        this.faceDataListener = faceDataListener;
    }

    public void setTopPageListener(TopPageListener topPageListener) {
        this.topPageListener = topPageListener;
    }

    public void setPackageDataListener(PackageDataListener packageDataListener) {
        this.packageDataListener = packageDataListener;
    }

    public void setRecommendPackages(List<EmojiPackage> recommendPackages) {
        this.recommendPackages = recommendPackages;
    }

    /**
     * Kept for pages built later; pages already built keep the data they were given.
     */
    public void setFaceData(Map<String, List<Emoji>> faceData) {
        this.faceData = faceData;
    }

    public void setPreloadData(Map<String, List<Emoji>> preloadData) {
        this.preloadData = preloadData;
    }
}
