/*
 * Runs the one AdManager inside a launched MainActivity and checks that, with no ad fill, every
 * entry point yields nothing. There are no items, all type and check values are zero, no banner
 * view is added, no full-screen ad shows and no activity starts. A download-success count of 7 is
 * stored before the launch. Click counting still works per ad and logs once the count reaches
 * four.
 */
package com.talmeria.videouget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import ads2.AdManager;
import app.core.AppPrefs;
import config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    // Ads never fill, so nothing shows and every download goes straight on
    @Test
    public void adsNeverFillAndNothingShows() {
        AppPrefs.putInt2("download_success_times", 7);
        MainActivity activity = AppHost.launch(null);
        AdManager ads = AdManager.getInstance();
        // The launch leaves 1 under this key in the ads preferences; the -1 default makes a
        // missing key fail the check.
        assertEquals(1, AppPrefs.getAdsPrefs().getInt("ad_old_version_status", -1));

        // Item ids 1 to 4 all return no item.
        for (int id = 1; id <= 4; id++) {
            assertNull(ads.getAvailableItem(id));
        }
        assertEquals(0, ads.getDownloadAdType());
        assertFalse(ads.isSnaEnabled());
        assertEquals(0, ads.checkDownloadInterstitial());
        assertEquals(0, ads.checkRewardedAd(1080));

        FrameLayout container = new FrameLayout(activity);
        activity.addContentView(container, new FrameLayout.LayoutParams(-1, 300));
        ads.bannerModule.loadBanner(activity, container, 1, banner -> { });
        AppHost.idle();
        // Even after the looper runs, no view is added to the 300-pixel-high container, so the
        // banner callback is never needed.
        assertEquals(0, container.getChildCount());

        assertFalse(ads.downloadInterstitialModule.show(activity, 2));
        assertFalse(ads.downloadRewardedModule.show(activity, 3, null));
        assertFalse(ads.appOpenModule.show(activity));
        ads.showInterstitial(activity, 0);
        AppHost.idle();
        // None of the show calls, nor showInterstitial, started an activity.
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());

        assertNull(AppConfig.getInstance().getVideoPreviewUrl());

        // Clicks are still counted per ad, and logged as 8000 from the fourth on
        for (int i = 0; i < 3; i++) {
            // Three clicks on ad 2 must not yet log any line starting with 8000 under the VUG tag.
            ads.onAdClick(2);
        }
        assertFalse(ShadowLog.getLogsForTag("VUG").stream().anyMatch(l -> l.msg.startsWith("8000")));
        ads.onAdClick(2);
        // The fourth click on the same ad must log exactly this line.
        assertTrue(ShadowLog.getLogsForTag("VUG").stream().anyMatch(l -> l.msg.equals("8000 | 2 | 4 | !!!!!!!!")));
    }
}
