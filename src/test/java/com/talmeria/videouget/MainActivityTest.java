package com.talmeria.videouget;

import static com.talmeria.videouget.AppHost.tap;
import static com.talmeria.videouget.AppHost.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void coldStartShowsHomeWithTabsAndEachTabOpens() {
        MainActivity activity = AppHost.launch(null);
        assertTrue(texts(activity).containsAll(List.of("Home", "Download", "Video", "Music", "Search or type a URL")));

        tap(activity, "Video");
        assertTrue(texts(activity).contains("Allow storage access to see your videos"));
        assertFalse(texts(activity).contains("Search or type a URL"));
        tap(activity, "Music");
        assertTrue(texts(activity).containsAll(List.of("Songs", "Playlists", "Albums", "Artists")));
        tap(activity, "Download");
        assertTrue(texts(activity).contains("How to download"));
        assertFalse(texts(activity).contains("Songs"));
        tap(activity, "Home");
        assertTrue(texts(activity).contains("Search or type a URL"));
    }
}
