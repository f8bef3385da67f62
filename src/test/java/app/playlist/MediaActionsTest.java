/*
 * Tests the item menu from MediaActionDialog for a scanned video and a scanned song. It then
 * checks what each entry does: delete request, properties, share intent, and the edit dialog,
 * whose save looks up cover art from a local ArtworkService. The edited song must end up in the
 * new album group with the looked-up thumbnail paths. The cover must show both in the song's row
 * on the Music tab and in the player that opens from that row.
 */
package app.playlist;

import static app.playlist.Library.inDialog;
import static app.playlist.Library.tapInDialog;
import static app.playlist.Library.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.talmeria.videouget.AppHost;
import com.talmeria.videouget.MainActivity;

import java.util.ArrayList;
import java.util.List;

import app.core.AppPrefs;
import app.ui.MediaRow;
import audioplayer.PlaybackController;
import artwork.ArtworkService;
import downloads.ImageItem;
import downloads.MediaItem;
import widgets.PlaceholderDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MediaActionsTest {

    // The item menu of a song and of a video, and what its rows do; an edited song's
    // looked-up cover in its row and in the player
    @Test
    public void itemMenuPropertiesShareDeleteAndEditWithArtwork() throws Exception {
        // The local service is stopped on the last line, so a failed assertion earlier leaves it
        // running.
        ArtworkService service = new ArtworkService();
        Library.prepare();
        int songId = Library.add(false, "Music", "one.mp3", "Ann", "First");
        int videoId = Library.add(true, "Movies", "clip.mp4", null, null);
        MainActivity activity = AppHost.launch(null);
        // Points artwork lookups at the local service; commit writes the preference synchronously,
        // before the edit below triggers a lookup.
        AppPrefs.getMainPrefs().edit().putString("artwork_service", service.address()).commit();
        MediaLibrary library = MediaLibrary.getInstance();
        waitFor(() -> library.songById.get(songId) != null && library.videoById.get(videoId) != null);
        ImageItem song = library.songById.get(songId);
        MediaItem video = library.videoById.get(videoId);

        MediaActionDialog.showForItem(activity, video);
        // A video's menu offers conversion to MP3 but has no Edit entry.
        assertTrue(inDialog("Convert to MP3") && !inDialog("Edit"));
        tapInDialog("Delete");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);

        MediaActionDialog.showForItem(activity, song);
        assertTrue(inDialog("Edit") && inDialog("Play next") && !inDialog("Convert to MP3"));
        tapInDialog("Properties");
        assertTrue(inDialog("Contains: 1 song"));

        MediaActionDialog.showForItem(activity, song);
        tapInDialog("Share");
        ShadowActivity.IntentForResult shared = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(500, shared.requestCode);
        Intent send = shared.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream URI must use the app's own provider authority.
        assertEquals("content://com.talmeria.videouget.provider", stream.getScheme() + "://" + stream.getAuthority());

        MediaActionDialog.showForItem(activity, song);
        tapInDialog("Edit");
        android.app.AlertDialog edit = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Exactly three text fields are expected; a fourth would overrun the array. In order they
        // are title, artist and album, and the art path below is built from artist and title.
        EditText[] fields = new EditText[3];
        int n = 0;
        for (EditText f : Library.fields(edit.getWindow().getDecorView())) {
            fields[n++] = f;
        }
        fields[0].setText("Night");
        fields[1].setText("Bo");
        fields[2].setText("Second");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast shows at once, but the cover lookup finishes later, so the next line waits for
        // the thumbnail path.
        assertEquals("Song info saved", ShadowToast.getTextOfLatestToast());
        waitFor(() -> song.thumbnailPath != null);
        assertEquals("Second", song.album);
        // Artist "Bo" and title "Night" give the "bo-night" path: a 100x100 image for the
        // thumbnail and a 600x600 image for the URL.
        assertEquals(service.address() + "/art/bo-night/100x100bb.jpg", song.thumbnailPath);
        assertEquals(service.address() + "/art/bo-night/600x600bb.jpg", song.thumbnailUrl);
        boolean moved = false;
        // The only song of "First" moved, so no group may keep that name, and "Second" must
        // contain the song.
        for (int i = 0; i < library.albumGroups.size(); i++) {
            moved |= "Second".equals(library.albumGroups.get(i).name) && library.albumGroups.get(i).items.contains(song);
            assertFalse("First".equals(library.albumGroups.get(i).name));
        }
        assertTrue(moved);

        // The looked-up cover shows in the song's row and in the player
        AppHost.tap(activity, "Music");
        waitFor(() -> AppHost.find(activity.getWindow().getDecorView(), "Night") != null);
        View row = AppHost.find(activity.getWindow().getDecorView(), "Night");
        // Climbs from the title text to its row view.
        while (!(row instanceof MediaRow)) {
            row = (View) row.getParent();
        }
        // The first shown ImageView in the row, in depth-first order, is taken to be the cover.
        ImageView rowCover = images(row).get(0);
        waitFor(() -> rowCover.getDrawable() != null && !(rowCover.getDrawable() instanceof PlaceholderDrawable));
        // Every media source reports 1000 ms, so the media player can prepare and playback can
        // start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The first touch starts the song; the second opens the player, which is recognised by its
        // "1.0X" speed label.
        AppHost.touch(activity, "Night", false);
        waitFor(() -> PlaybackController.getInstance().getCurrentSong() != null);
        AppHost.touch(activity, "Night", false);
        waitFor(() -> AppHost.texts(activity).contains("1.0X"));
        List<ImageView> shown = images(activity.getWindow().getDecorView());
        // Sorted widest first, so the player's large cover is taken to be the first image.
        shown.sort((a, b) -> b.getWidth() - a.getWidth());
        ImageView playerCover = shown.get(0);
        waitFor(() -> playerCover.getDrawable() != null && !(playerCover.getDrawable() instanceof PlaceholderDrawable));
        service.stop();
    }

    /**
     * Unlike Library.shown, this keeps descending below a matching ImageView and collects nested
     * shown images too.
     */
    private static List<ImageView> images(View view) {
        List<ImageView> found = new ArrayList<>();
        if (view instanceof ImageView && view.isShown()) {
            found.add((ImageView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(images(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
