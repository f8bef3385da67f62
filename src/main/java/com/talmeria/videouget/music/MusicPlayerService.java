/*
 * Runs as a started foreground service that mirrors PlaybackController in a media notification.
 * Notification buttons send intents back to this service, and onStartCommand applies them to the
 * controller. NotificationCenter events about song changes, playback state and tag edits rebuild
 * the notification. Album art loads asynchronously through Glide, and albumArtId ties each loaded
 * bitmap to the song it was requested for, so a late result for another song is dropped.
 */
package com.talmeria.videouget.music;

import threading.NotificationCenter;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.talmeria.videouget.MainActivity;
import com.talmeria.videouget.R;

import app.core.NotificationHelper;
import app.core.ThemeColors;
import audioplayer.PlaybackController;
import covers.AlbumArtModel;
import downloads.ImageItem;
import downloads.MediaItem;

/**
 * Keeps music playing in the foreground with a notification on the "Music" channel: title,
 * artist, art, and previous, play/pause, next and close buttons that act on PlaybackController.
 * PlaybackController starts it after each track starts and stops it when playback stops.
 */
public class MusicPlayerService extends Service implements NotificationCenter.EventListener {
    /**
     * Action strings for intents addressed to this service. The four PendingIntents differ only by
     * action, which is enough for the system to keep them apart despite the shared request code 0.
     */
    private static final String ACTION_PREVIOUS = "com.talmeria.videouget.music.previous";
    private static final String ACTION_TOGGLE = "com.talmeria.videouget.music.toggle";
    private static final String ACTION_NEXT = "com.talmeria.videouget.music.next";
    private static final String ACTION_CLOSE = "com.talmeria.videouget.music.close";
    // Unused by the app's other notifications: hero 100, download progress 1000, completions 1001 and up.
    private static final int NOTIFICATION_ID = 200;

    /**
     * Art for albumArtId, or null while loading or when none is found.
     */
    private Bitmap albumArt;
    /**
     * Id of the song whose art was last requested; 0 forces a reload on the next update.
     */
    private int albumArtId;
    private CustomTarget<Bitmap> artTarget;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service is driven only through started intents and
        // events.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every observer added here is removed in onDestroy.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.SONG_CHANGED);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.PLAYBACK_STATE);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.SONG_STOPPED);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.ITEM_UPDATED);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PlaybackController controller = PlaybackController.getInstance();
        // A null intent has no action, so it only refreshes or stops the service.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PREVIOUS.equals(action)) {
            controller.playPreviousTrack();
        } else if (ACTION_TOGGLE.equals(action)) {
            if (controller.isPaused()) {
                controller.resume();
            } else {
                controller.pause();
            }
        } else if (ACTION_NEXT.equals(action)) {
            controller.playNextTrack(false);
        } else if (ACTION_CLOSE.equals(action)) {
            controller.stop(true);
        }
        // After the action, a stopped player leaves no notification to show, so the service ends;
        // otherwise the notification is rebuilt to match the new state.
        if (controller.getCurrentSong() == null) {
            stopSelf();
        } else {
            updateNotification();
        }
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onEvent(int id, Object... args) {
        if (id == NotificationCenter.SONG_STOPPED) {
            // Without notify another track follows at once.
            if ((Boolean) args[1]) {
                stopSelf();
            }
        } else if (id == NotificationCenter.ITEM_UPDATED) {
            // A tag edit may bring new artwork.
            if ((Integer) args[0] == albumArtId) {
                // Resetting the id makes updateNotification fetch the art again.
                albumArtId = 0;
                updateNotification();
            }
        } else {
            // For SONG_CHANGED and PLAYBACK_STATE, rebuild with the current song and paused state.
            updateNotification();
        }
    }

    @Override
    public void onDestroy() {
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.SONG_CHANGED);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.PLAYBACK_STATE);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.SONG_STOPPED);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.ITEM_UPDATED);
        // Clearing the pending Glide request stops a late bitmap from reposting the notification
        // after the service is gone.
        if (artTarget != null) {
            Glide.with(getApplicationContext()).clear(artTarget);
            artTarget = null;
        }
        // true removes the notification together with the foreground state.
        stopForeground(true);
        super.onDestroy();
    }

    private PendingIntent createAction(String action) {
        Intent intent = new Intent(this, MusicPlayerService.class);
        intent.setAction(action);
        // The same request code and action give one PendingIntent per button, which
        // FLAG_UPDATE_CURRENT reuses; FLAG_IMMUTABLE is required for PendingIntents from API 31.
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void updateNotification() {
        PlaybackController controller = PlaybackController.getInstance();
        MediaItem song = controller.getCurrentSong();
        if (song == null) {
            return;
        }
        // Art is requested once per song; the update that follows its arrival finds the id equal,
        // so it does not load again.
        if (albumArtId != song.id) {
            loadAlbumArt(song);
        }
        boolean paused = controller.isPaused();

        Intent openIntent = new Intent(this, MainActivity.class);
        openIntent.setAction(Intent.ACTION_MAIN);
        // Opens MainActivity with ACTION_MAIN when the notification body is tapped.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, openIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationHelper.ensureChannel(NotificationHelper.musicChannel);
        Notification.Builder builder = new Notification.Builder(this, NotificationHelper.musicChannel.channelId)
                .setSmallIcon(R.drawable.ic_notification_circle)
                .setColor(ThemeColors.getColor("primary"))
                .setContentTitle(song.title)
                .setContentText(song instanceof ImageItem ? ((ImageItem) song).artist : null)
                .setLargeIcon(albumArt)
                .setContentIntent(contentIntent)
                .setDeleteIntent(createAction(ACTION_CLOSE))
                .setOngoing(!paused)
                .setShowWhen(false)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setCategory(Notification.CATEGORY_TRANSPORT)
                .addAction(new Notification.Action.Builder(Icon.createWithResource(this, R.drawable.ic_skip_previous), "", createAction(ACTION_PREVIOUS)).build())
                .addAction(new Notification.Action.Builder(Icon.createWithResource(this, paused ? R.drawable.ic_play : R.drawable.ic_pause_btn), "", createAction(ACTION_TOGGLE)).build())
                .addAction(new Notification.Action.Builder(Icon.createWithResource(this, R.drawable.ic_skip_next), "", createAction(ACTION_NEXT)).build())
                .addAction(new Notification.Action.Builder(Icon.createWithResource(this, R.drawable.ic_close), "", createAction(ACTION_CLOSE)).build())
                .setStyle(new Notification.MediaStyle().setShowActionsInCompactView(0, 1, 2));

        // Calling startForeground each time both reposts the notification under NOTIFICATION_ID
        // and keeps the service in the foreground; from API 29 the media playback type is passed
        // as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(NOTIFICATION_ID, builder.build());
        }
    }

    /**
     * Same source order as the player's art: the stored artwork, else the embedded cover. The
     * notification is shown again once the art arrives for the song still playing.
     */
    private void loadAlbumArt(MediaItem song) {
        // Set before loading so onResourceReady can tell whether the song it was started for is
        // still current. albumArt is cleared so the next notification shows no art from the
        // previous song.
        albumArtId = song.id;
        albumArt = null;
        RequestBuilder<Bitmap> request = Glide.with(getApplicationContext()).asBitmap();
        // Source order: an ImageItem's thumbnailUrl, then an AlbumArtModel for its file; any other
        // MediaItem loads its file path directly.
        String artwork = song instanceof ImageItem ? song.thumbnailUrl : null;
        if (!TextUtils.isEmpty(artwork)) {
            request = request.load(artwork);
        } else if (song instanceof ImageItem) {
            request = request.load(new AlbumArtModel(song.filePath));
        } else {
            request = request.load(song.filePath);
        }
        final int songId = song.id;
        // Decoded at 256 by 256 px for the large icon.
        artTarget = request.into(new CustomTarget<Bitmap>(256, 256) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                if (songId == albumArtId) {
                    albumArt = resource;
                    updateNotification();
                }
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }
}
