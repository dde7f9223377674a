/*
 * Checks the recommend flow of EmojiPackageManager. fetchRecommendCategories requests the
 * "recommend" and "preloads" categories, then requests the details of all needed packages in a
 * single batch call. The results are stored in AppPreferences and the database, and appear in the
 * manager's lists once commitPendingChanges runs. The test also checks four more things: a fresh
 * manager rebuilt from storage lists the same packages; a second fetch sends no further requests
 * within the time waited; a preloaded preset is listed only once; and a result holding only
 * preloads leaves no recommendations.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk;

import static com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.AppPreferences;

import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResult;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.EmoticonPackage;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.PackageCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.StickerServer;

@RunWith(RobolectricTestRunner.class)
public class RecommendPackagesTest {

    @Test
    public void recommendAndPreloadsComeFromTheCategoriesWithDetailsInOneBatch() throws Exception {
        Context context = SdkTestSupport.resetWithServer();
        BQMM.getInstance().setThirdPartyInitConfig(context, SdkTestSupport.PLATFORM_ID, SdkTestSupport.PLATFORM_KEY);
        EmojiPackageManager manager = EmojiPackageManager.getInstance();
        final AppPreferences prefs = AppPreferences.getInstance();

        // Runs asynchronously, so the assertions wait until the preferences hold both the
        // recommendations and the showing package ids.
        manager.fetchRecommendCategories();
        waitFor(new SdkTestSupport.Condition() {
            @Override
            public boolean met() {
                return prefs.getRecommendPackages() != null && prefs.getShowingPackageIds().contains("pkg-dogs");
            }
        });
        // Pending changes are committed before the lists are read, so the reads reflect what the
        // fetch stored.
        manager.commitPendingChanges();
        assertEquals("[pkg-birds]", guids(manager.getRecommendPackages()));
        List<EmojiPackage> mine = manager.getPackages();
        // The preset is the preloaded pkg-cats: listed once.
        assertEquals("[pkg-dogs, pkg-cats]", guids(mine));
        // Stickers of the first package come from the batch details; in this case its first
        // sticker is dog_woof.
        assertEquals("dog_woof", mine.get(0).getEmojis().get(0).getEmoCode());
        // The shown preset takes the preload's name and stickers in the same session.
        assertEquals("Cats/4", mine.get(1).getName() + "/" + mine.get(1).getEmojis().size());
        // A single batch request covers both packages, with their guids joined by '$' in the path.
        assertEquals(1, StickerServer.received("/api/v1/package/batch/pkg-cats$pkg-dogs").size());
        // They are stored, so the next start lists them again.
        waitFor(new SdkTestSupport.Condition() {
            @Override
            public boolean met() {
                return BQMMCore.getInstance().getPackageEmojis("pkg-dogs").size() > 0;
            }
        });
        // Dropping the singleton forces getInstance to build a new manager, which must rebuild its
        // list from storage alone.
        ReflectionHelpers.setStaticField(EmojiPackageManager.class, "instance", null);
        assertEquals("[pkg-dogs, pkg-cats]", guids(EmojiPackageManager.getInstance().getPackages()));

        // Every request of the platform flow starts with a token request.
        int tokenRequests = StickerServer.received("/api/v1/token/platform").size();
        // There is no condition to wait on for a call that should send nothing, so a fixed 300 ms
        // sleep gives it time to act.
        manager.fetchRecommendCategories();
        Thread.sleep(300);
        // Together with the category count below, this shows the second call sent neither a token
        // request nor a category request.
        assertEquals(tokenRequests, StickerServer.received("/api/v1/token/platform").size());
        assertEquals(1, StickerServer.received("/api/v1/category/code/recommend$preloads").size());

        // Preloads without a recommend category leave no recommendations.
        PackageCategory preloads = new PackageCategory();
        preloads.setCodeField("preloads");
        EmoticonPackage birds = new EmoticonPackage();
        birds.setGuid("pkg-birds");
        preloads.setEmoticonPackages(Collections.singletonList(birds));
        ApiResult<PackageCategory> result = new ApiResult<PackageCategory>(0, null);
        result.setList(Collections.singletonList(preloads));
        // Runs the manager's inner thread class synchronously on the test thread with the
        // hand-built reply.
        manager.new RecommendCategoryThread(result).run();
        waitFor(new SdkTestSupport.Condition() {
            @Override
            public boolean met() {
                return prefs.getShowingPackageIds().contains("pkg-birds");
            }
        });
        manager.commitPendingChanges();
        // With no recommend category in the reply, the stored recommendations are cleared to null
        // rather than set to an empty list.
        assertNull(manager.getRecommendPackages());
    }

    /**
     * Formats package guids in list order as "[a, b]", so package order can be asserted with one
     * string.
     */
    private static String guids(List<EmojiPackage> packages) {
        List<String> guids = new ArrayList<>();
        for (EmojiPackage p : packages) {
            guids.add(p.getGuid());
        }
        return guids.toString();
    }
}
