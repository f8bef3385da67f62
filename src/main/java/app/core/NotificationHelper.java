/*
 * Builds and posts the app's notifications on Android channels described by ChannelSpec objects.
 * ensureChannel resolves a spec's channel id from the "Notifications" preferences. It replaces a
 * channel the user has switched off with a newly named one and creates the channel when the system
 * lacks it. showNotification calls it before putting the channel id on its builder. The static
 * managers are set by the static block when the app context exists and set again by the
 * constructor, and ensureChannel depends on them.
 */
package app.core;

import threading.MiscUtils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.app.NotificationManagerCompat;

import com.talmeria.videouget.MainActivity;
import com.talmeria.videouget.MyApp;
import com.talmeria.videouget.R;

public class NotificationHelper {

    private static volatile NotificationHelper instance;
    private static NotificationManagerCompat compat = null;
    private static NotificationManager notificationManager = null;


    /**
     * Shared specs whose channelId is filled lazily by ensureChannel and reused by later calls in
     * the same process.
     */
    public static ChannelSpec messageChannel = new ChannelSpec("Message", NotificationManager.IMPORTANCE_HIGH, false);
    public static ChannelSpec downloadChannel = new ChannelSpec("Download", NotificationManager.IMPORTANCE_DEFAULT, true);
    public static ChannelSpec downloadStatusChannel = new ChannelSpec("DownloadStatus", NotificationManager.IMPORTANCE_HIGH, true);
    public static ChannelSpec musicChannel = new ChannelSpec("Music", NotificationManager.IMPORTANCE_DEFAULT, false);


    public static class ChannelSpec {
        public final String channelName;
        public final int importance;
        public final boolean showBadge;

        /**
         * Mutable and unsynchronized; it is null until ensureChannel resolves it and is reset to
         * null while a disabled channel is being replaced.
         */
        public String channelId;

        public ChannelSpec(String channelName, int importance, boolean showBadge) {
            this.channelName = channelName;
            this.importance = importance;
            this.showBadge = showBadge;
        }

        /**
         * Preference key under which the channel id is saved; for example "Download" gives
         * "DownloadKey".
         */
        public String getPrefKey() {
            return channelName + "Key";
        }
    }

    static {
        if (MyApp.appContext != null) {
            compat = NotificationManagerCompat.from(MyApp.appContext);
            notificationManager = (NotificationManager) MyApp.appContext.getSystemService(MyApp.appContext.NOTIFICATION_SERVICE);
        }
    }

    public static void ensureChannel(final ChannelSpec spec) {

        NotificationChannel channel = null;
        SharedPreferences preferences = null;
        // Only the first call for a spec reads preferences. With nothing stored yet, the channel
        // name itself, such as "Message", becomes the id.
        if (spec.channelId == null) {
            preferences = MyApp.appContext.getSharedPreferences("Notifications", Context.MODE_PRIVATE);
            spec.channelId = preferences.getString(spec.getPrefKey(), spec.channelName);
        }
        channel = notificationManager.getNotificationChannel(spec.channelId);
        // A channel the user has switched off is replaced by a fresh one with a new id
        try {
            if (channel != null && channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                notificationManager.deleteNotificationChannel(spec.channelId);
                spec.channelId = null;
                channel = null;
            }
        } catch (Throwable ignore) {
            // If the importance check or the deletion throws, the method returns before creating
            // or recording any channel.
            return;
        }
        if (spec.channelId == null) {
            if (preferences == null) {
                preferences = MyApp.appContext.getSharedPreferences("Notifications", Context.MODE_PRIVATE);
            }
            // The random suffix gives an id the system has not used, so "Message" plus 42 becomes
            // "Message42". commit writes it synchronously before the channel is created.
            spec.channelId = spec.channelName + MiscUtils.secureRandom.nextLong();
            preferences.edit().putString(spec.getPrefKey(), spec.channelId).commit();
        }

        // Created silent, with lights, vibration and sound off whatever the importance; a creation
        // failure is swallowed.
        if (channel == null) {
            channel = new NotificationChannel(spec.channelId, spec.channelName, spec.importance);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setShowBadge(spec.showBadge);
            channel.setSound(null, null);
            try {
                notificationManager.createNotificationChannel(channel);
            } catch (Exception ignore) {

            }
        }
    }

    public static NotificationHelper getInstance() {
        NotificationHelper i = instance;
        if (i == null) {
            synchronized (NotificationHelper.class) {
                i = instance;
                if (i == null) {
                    instance = i = new NotificationHelper();
                }
            }
        }
        return i;
    }

    public NotificationHelper() {
        compat = NotificationManagerCompat.from(MyApp.appContext);
        notificationManager = (NotificationManager) MyApp.appContext.getSystemService(MyApp.appContext.NOTIFICATION_SERVICE);
    }

    /**
     * Posts a notification that opens MainActivity with the "openhero" action when tapped and then
     * cancels itself.
     */
    public void showNotification() {
        Intent intent = new Intent(MyApp.appContext, MainActivity.class);
        intent.setAction("com.talmeria.videouget.openhero");
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        int flags = PendingIntent.FLAG_MUTABLE;

        // Request code 0 and the same intent on each call, so the system hands back the same
        // PendingIntent on repeat calls.
        PendingIntent contentPi = PendingIntent.getActivity(MyApp.appContext, 0, intent, flags);

        Notification.Builder builder = new Notification.Builder(MyApp.appContext)
                .setSmallIcon(R.drawable.ic_notification_circle)
                .setColor(ThemeColors.getColor("primary"))
                .setContentTitle(ResourceHelper.getFormattedString(R.string.HeroNotify, ResourceHelper.getTubeSiteName(true), ResourceHelper.getTubeSiteName(true) + " Music"))
                .setContentText(ResourceHelper.getString(R.string.ClickToView))
                .setContentIntent(contentPi)
                .setShowWhen(true)
                .setAutoCancel(true)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setPriority(Notification.PRIORITY_MAX);

        // Must run before setChannelId, because the spec's id may still be null or may have just
        // been replaced.
        ensureChannel(messageChannel);
        builder.setChannelId(messageChannel.channelId);

        try {
            // The fixed id 100 makes each call replace the previous notification instead of adding
            // another. A SecurityException is swallowed, so the caller carries on without a
            // notification.
            compat.notify(100, builder.build());
        } catch (SecurityException ignore) {
        }
    }
}
