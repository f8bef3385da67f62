package com.talmeria.videouget;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void start() {
        AppHost.prepare();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    static TextView findShownText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                TextView found = findShownText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void tapTab(String label) {
        TextView tab = findShownText(activity.getWindow().getDecorView(), label);
        assertNotNull(label, tab);
        ((View) tab.getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void coldStartShowsHomeWithTabsAndEachTabOpens() {
        View decor = activity.getWindow().getDecorView();
        List<String> texts = shownTexts(decor);
        assertTrue(texts.toString(), texts.containsAll(List.of("Home", "Download", "Video", "Music")));
        assertTrue(texts.toString(), texts.contains("Search or type a URL"));

        tapTab("Video");
        assertTrue(shownTexts(decor).contains("Allow storage access to see your videos"));
        assertTrue(!shownTexts(decor).contains("Search or type a URL"));
        tapTab("Music");
        assertTrue(shownTexts(decor).containsAll(List.of("Songs", "Playlists", "Albums", "Artists")));
        tapTab("Download");
        assertTrue(shownTexts(decor).contains("How to download"));
        assertTrue(!shownTexts(decor).contains("Songs"));
        tapTab("Home");
        assertTrue(shownTexts(decor).contains("Search or type a URL"));
    }
}
