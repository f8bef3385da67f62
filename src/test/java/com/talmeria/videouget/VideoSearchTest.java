/*
 * Checks the video search: an upper-case query finds a mixed-case title, hides the other video and
 * colours the match. Playing a result queues both videos. The query is kept in a history that the
 * empty field shows, that a tap restores and that a row's trailing icon deletes.
 */
package com.talmeria.videouget;

import static com.talmeria.videouget.AppHost.tap;
import static com.talmeria.videouget.VideoHost.*;
import static com.talmeria.videouget.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import app.ui.ActionRow;

import app.playlist.PlaylistManager;

import com.talmeria.videouget.video.VideoViewer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoSearchTest {

    // the search matches titles in any case and marks the match; a result plays with all videos as the
    // queue and keeps the query, which the empty field then offers, refills and deletes
    @Test
    public void searchFindsPlaysAndRemembersQueries() throws Exception {
        grantMedia();
        AppHost.prepare();
        decoders(addVideo("Trips", "Beach Day", now()));
        decoders(addVideo("Trips", "hill", now() - 60));
        MainActivity activity = AppHost.launch(null);
        tap(activity, "Video");
        await(() -> texts(activity).contains("Trips"));
        // menuItems lists the search icon first.
        menuItems(activity).get(0).performClick();
        AppHost.idle();
        EditText field = findView(activity.getWindow().getDecorView(), EditText.class);
        field.setText("BEACH");
        await(() -> texts(activity).contains("Beach Day"));
        assertFalse(texts(activity).contains("hill"));
        TextView title = AppHost.find(activity.getWindow().getDecorView(), "Beach Day");
        // Characters 0 to 5 cover "Beach", and exactly one colour span must lie there.
        assertEquals(1, ((Spanned) title.getText()).getSpans(0, 5, ForegroundColorSpan.class).length);

        tapRow(activity, "Beach Day", false);
        assertEquals("Beach Day", VideoViewer.getInstance().getCurrentMedia().title);
        assertEquals(2, PlaylistManager.getInstance().getCurrentPlaylist().entries.size());
        activity.onBackPressed();
        field.setText("");
        // The query typed as BEACH is expected back as beach in the history.
        await(() -> texts(activity).contains("beach"));
        tapRow(activity, "beach", false);
        assertEquals("beach", field.getText().toString());
        field.setText("");
        AppHost.idle();
        // a history row tapped while the search for new text still runs refills the field
        android.view.View row = AppHost.find(activity.getWindow().getDecorView(), "beach");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        field.setText("hill");
        AppHost.touch(row, false);
        assertEquals("beach", field.getText().toString());
        field.setText("");
        AppHost.idle();
        // The trailing icon of the ActionRow that findView reaches first, the only history entry
        // here, deletes it.
        findView(activity.getWindow().getDecorView(), ActionRow.class).trailingIcon.performClick();
        await(() -> !texts(activity).contains("beach"));
    }
}
