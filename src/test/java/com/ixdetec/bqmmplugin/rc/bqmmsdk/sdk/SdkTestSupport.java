package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.BQMMConstant;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.AppPreferences;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The SDK keeps its state in singletons; Robolectric gives each test a new application, so each
 * test drops them first.
 */
public class SdkTestSupport {

    public static Context reset() {
        ReflectionHelpers.setStaticField(BQMM.class, "instance", null);
        ReflectionHelpers.setStaticField(BQMMCore.class, "instance", null);
        ReflectionHelpers.setStaticField(AppPreferences.class, "sInstance", null);
        ReflectionHelpers.setStaticField(EmojiPackageManager.class, "instance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        for (String field : new String[]{"appId", "appSecret", "platformId", "platformKey", "appUid",
                "languageCode", "regionCode", "source", "authSession"}) {
            ReflectionHelpers.setStaticField(LanguageConfig.class, field, null);
        }
        BQMMConstant.BQMM_EDITTYPE = BQMMConstant.BQMM_IM;
        return RuntimeEnvironment.getApplication();
    }

    public static Emoji emoji(String guid, String packageId, String code) {
        Emoji emoji = new Emoji();
        emoji.setGuid(guid);
        emoji.setPackageId(packageId);
        emoji.setEmoCode(code);
        emoji.setEmoText(code);
        return emoji;
    }

    public static File touch(File file) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(1);
        out.close();
        return file;
    }
}
