/*
 * Checks how NotificationHelper.ensureChannel keeps the download channel usable. The first call
 * makes a channel named "Download" at default importance. Once that channel is switched off and
 * the call is made again, the helper drops it, makes a replacement at default importance under a
 * new id that keeps the "Download" prefix, and writes the new id to the "Notifications"
 * preferences under "DownloadKey".
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import app.core.NotificationHelper;
import com.talmeria.videouget.MyApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationChannelTest {

    // a channel is made once; one the user switched off is replaced under a new id kept in prefs
    @Test
    public void disabledChannelIsReplacedByANewId() {
        NotificationManager nm = (NotificationManager) MyApp.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationHelper.ChannelSpec spec = NotificationHelper.downloadChannel;
        NotificationHelper.ensureChannel(spec);
        assertEquals("Download", spec.channelId);
        NotificationChannel channel = nm.getNotificationChannel("Download");
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channel.getImportance());

        // Setting importance NONE and registering the channel again acts as the user switching it
        // off.
        channel.setImportance(NotificationManager.IMPORTANCE_NONE);
        nm.createNotificationChannel(channel);
        // The second call has to find the disabled channel and replace it, not return the existing
        // id.
        NotificationHelper.ensureChannel(spec);
        assertNotEquals("Download", spec.channelId);
        assertTrue(spec.channelId.startsWith("Download"));
        // The old channel is deleted, so only the replacement stays registered.
        assertNull(nm.getNotificationChannel("Download"));
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, nm.getNotificationChannel(spec.channelId).getImportance());
        assertEquals(spec.channelId, MyApp.appContext.getSharedPreferences("Notifications", Context.MODE_PRIVATE)
                .getString("DownloadKey", null));
    }
}
