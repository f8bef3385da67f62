/*
 * Checks the manifest's intent filters through Robolectric's package manager. Each start intent is
 * pinned to the app's package and resolved, and the resolved activity's class name must be
 * MainActivity.
 */
package com.talmeria.videouget;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The intents that start the app (launcher, shared text, notification actions) reach MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ManifestTest {

    /**
     * Pinning the package keeps activities of other packages out of the match. A null result means
     * no filter accepts the intent, and the returned null then fails the equality check.
     */
    private String target(Intent intent) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ResolveInfo info = pm.resolveActivity(intent.setPackage("com.talmeria.videouget"), 0);
        return info == null ? null : info.activityInfo.name;
    }

    @Test
    public void startIntentsReachMainActivity() {
        String main = "com.talmeria.videouget.MainActivity";
        assertEquals(main, target(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)));
        assertEquals(main, target(new Intent(Intent.ACTION_SEND).setType("text/plain")));
        assertEquals(main, target(new Intent("com.talmeria.videouget.opendownload")));
        assertEquals(main, target(new Intent("com.talmeria.videouget.openhero")));
    }
}
