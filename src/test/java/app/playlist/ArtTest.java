/*
 * Checks how small thumbnails and palette colours come from a song's stored artwork. Two songs are
 * scanned in; only one of them is then given a PNG path. Each is loaded into a laid-out ImageView,
 * and the palette of each is extracted. The song with art shows a real drawable and gets a red
 * colour, while the song without art keeps the placeholder drawable and a colour of 0.
 */
package app.playlist;

import static app.playlist.Library.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.ImageView;

import com.talmeria.videouget.AppHost;
import com.talmeria.videouget.MainActivity;

import java.io.File;

import downloads.ImageItem;
import widgets.PlaceholderDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtTest {

    // A song's stored artwork in a row, and its cover colour; without art the placeholder and theme colour stay
    @Test
    public void storedArtworkShowsAndTintsWhileNoArtKeepsThePlaceholder() throws Exception {
        Library.prepare();
        int withArt = Library.add(false, "Music", "red.mp3", "Ann", "First");
        int without = Library.add(false, "Music", "plain.mp3", "Ann", "First");
        File png = new File(AppHost.FILES, "red.png");
        // Makes a 32x32 solid red PNG; a non-zero ffmpeg exit fails the test here.
        assertEquals(0, new ProcessBuilder("/usr/bin/ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "color=c=red:s=32x32", "-frames:v", "1", png.getAbsolutePath()).inheritIO().start().waitFor());
        MainActivity activity = AppHost.launch(null);
        MediaLibrary library = MediaLibrary.getInstance();
        waitFor(() -> library.songById.get(withArt) != null && library.songById.get(without) != null);
        ImageItem song = library.songById.get(withArt);
        ImageItem plain = library.songById.get(without);
        // The path is set only after the scan has loaded the song, so only this one of the two
        // songs has artwork.
        song.thumbnailPath = png.getAbsolutePath();

        ImageView row = new ImageView(activity);
        // Both rows get a 48x48 size before any thumbnail is loaded into them.
        row.layout(0, 0, 48, 48);
        library.loadSmallThumbnailThemed(song, row, false);
        ImageView plainRow = new ImageView(activity);
        plainRow.layout(0, 0, 48, 48);
        library.loadSmallThumbnailThemed(plain, plainRow, false);
        waitFor(() -> row.getDrawable() != null && !(row.getDrawable() instanceof PlaceholderDrawable));
        // Checked with no wait: without art the placeholder is set at once and stays.
        assertTrue(plainRow.getDrawable() instanceof PlaceholderDrawable);

        library.extractPalette(song);
        library.extractPalette(plain);
        waitFor(() -> song.color != 0);
        // A red source image should give a colour with red above 200 and green below 60.
        assertTrue(Color.red(song.color) > 200 && Color.green(song.color) < 60);
        assertEquals(0, plain.color);
    }
}
