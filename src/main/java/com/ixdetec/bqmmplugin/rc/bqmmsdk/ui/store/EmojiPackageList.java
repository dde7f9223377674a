package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import android.app.Activity;
import android.os.Bundle;

/**
 * The sticker store: the list of packages to download, opened with no extras.
 */
public class EmojiPackageList extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        throw new UnsupportedOperationException("not written yet");
    }
}
