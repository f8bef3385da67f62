/*
 * Plays MediaItem audio through one current VideoPlayer at a time, and is reached as a single
 * shared instance. startPlayback stops any old player, builds a new one and tags its listener with
 * playToken so that callbacks from replaced players are ignored. It applies a saved or requested
 * start ratio once the player is ready, then polls progress on a timer that hops onto the UI
 * thread. pause, resume and stop fade the volume through fadeLevel, scaled by the duck and mute
 * factor in applyVolume. A finished track calls playNextTrack, which asks PlaylistManager for the
 * next item or stops.
 */
package audioplayer;

import threading.AndroidUtilities;
import threading.NotificationCenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.talmeria.videouget.MyApp;
import com.talmeria.videouget.music.MusicPlayerService;
import com.talmeria.videouget.video.VideoPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Timer;
import java.util.TimerTask;

import app.playlist.PlaylistManager;
import app.playlist.SpeedPrefs;

import downloads.MediaItem;

public class PlaybackController implements AudioManager.OnAudioFocusChangeListener, NotificationCenter.EventListener {


    /**
     * Set only when a transient focus loss paused a playing song; the next AUDIOFOCUS_GAIN clears
     * it and resumes if that song is still paused.
     */
    private boolean resumeAfterFocus;
    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly built
     * controller.
     */
    private static volatile PlaybackController instance;
    /**
     * elapsedRealtime in ms of the last saved progress ratio; startPlayback resets it to 0 so the
     * first eligible tick saves at once.
     */
    private long lastPositionUpdate;
    /**
     * 1 once focus was requested, 0 after full loss or stop; requestAudioFocus asks the system
     * only while this is not 1.
     */
    private int focusState;
    /**
     * Incremented by every startPlayback; each listener keeps its own value and drops callbacks
     * once a newer player exists, so an old player's end event cannot skip a track.
     */
    private int playToken;
    /**
     * Fraction from 0 to 1 to seek to once the duration is known; 0 means none, and while it is
     * nonzero the timer leaves song progress untouched.
     */
    private float pendingSeekRatio;
    /**
     * 1 means ducked and scales volume by 0.2; every other value, including 0 after a loss and 2
     * after a grant, gives full volume.
     */
    private int focusMode;
    /**
     * Fade multiplier written by fadeListener; it starts at 0, so the first track fades in from
     * silence.
     */
    private float fadeLevel;
    private ValueAnimator fadeAnimator;
    /**
     * Id whose progress ratio gets persisted; null unless the track has a nonzero id and lasts at
     * least 420 seconds.
     */
    private Integer currentSongId;
    public static PlaybackController getInstance(){
        PlaybackController c = instance;
        if (c == null) {
            synchronized (PlaybackController.class) {
                c = instance;
                if (c == null) {
                    c = new PlaybackController();
                    instance = c;
                }
            }
        }
        return c;
    }
    private MediaItem currentSong;
    private VideoPlayer player = null;
    public boolean silent = false;
    private boolean paused = false;
    private float speed = 1f;
    private float savedSpeed = 0;
    private final Object runLock = new Object();
    private long lastPosition = 0;

    private final Object timerLock = new Object();
    private Timer progressTimer = null;

    /**
     * Shared by every fadeAnimator: stores the animated value, then pushes the combined volume to
     * whichever player is current.
     */
    private final ValueAnimator.AnimatorUpdateListener fadeListener = animation -> {
        fadeLevel = (float) animation.getAnimatedValue();
        applyVolume();
    };

    private AudioManager audioManager = (AudioManager) MyApp.context.getSystemService(Context.AUDIO_SERVICE);

    /**
     * Listening for PLAYER_CHANGED lets another player becoming current pause this one (see
     * onEvent).
     */
    private PlaybackController(){
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.PLAYER_CHANGED);
    }

    /**
     * Used by stop's fade-out, which targets a captured player because the field is already null;
     * unlike fadeListener it leaves fadeLevel unchanged.
     */
    private void applyFade(VideoPlayer player, ValueAnimator animation) {
        float duckMul = silent ? 0f : (focusMode == 1 ? 0.2f : 1f);
        player.setFadeVolume(duckMul * (float) animation.getAnimatedValue());
    }

    @Override
    public void onAudioFocusChange(int i) {
        // Focus callbacks are handed to the UI thread, where the timer's updates and the fade
        // animators also run.
        AndroidUtilities.runOnUiThread(() -> onAudioFocusChanged(i));
    }

    private void onAudioFocusChanged(int focusChange) {

        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            if (matchesCurrentSong(getCurrentSong()) && !isPaused()) {
                pause();
            }
            // Forgetting focus here makes the next requestAudioFocus ask the system again.
            focusState = 0;
            focusMode = 0;
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            focusMode = 2;
            if (resumeAfterFocus) {
                resumeAfterFocus = false;
                if (matchesCurrentSong(getCurrentSong()) && isPaused()) {
                    resume();
                }
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            focusMode = 1;
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            focusMode = 0;
            if (matchesCurrentSong(getCurrentSong()) && !isPaused()) {
                pause();
                resumeAfterFocus = true;
            }
        }

        // Reapplied after every change: at fadeLevel 1, ducking gives 0.2 and the following gain
        // restores 1.0 at once.
        applyVolume();
    }

    /**
     * Volume is duck factor times fade level, so ducked at fadeLevel 0.5 gives 0.1 and silent
     * gives 0; failures are ignored.
     */
    private void applyVolume() {
        try {
            float baseDuck = silent ? 0f : (focusMode == 1 ? 0.2f : 1f);
            if (player != null) {
                player.setFadeVolume(baseDuck * fadeLevel);
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * Any previous timer is cancelled first, so only one polling task runs; each tick posts its
     * work to the UI thread.
     */
    private void startProgressTimer(final MediaItem song) {
        synchronized (timerLock) {
            if (progressTimer != null) {
                try {
                    progressTimer.cancel();
                    progressTimer = null;
                } catch (Exception ignored) {}
            }
            progressTimer = new Timer();
            // Polls the player position roughly every frame
            progressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (runLock) {
                        AndroidUtilities.runOnUiThread(() -> {
                            // Released or paused players skip the tick, and so does a pause fade,
                            // because pause sets paused at once.
                            if (player == null || paused) {
                                return;
                            }
                            try {
                                long duration = player.getDuration();
                                long position = player.getPosition();



                                // For 60000 of 240000 the ratio is 0.25; a duration of 0 or less
                                // gives 0 instead of a division.
                                float progress = (duration > 0) ? (float)position / duration : 0;
                                player.refreshPosition();


                                // While a seek is pending the start position is not yet the real
                                // one, so writing it would overwrite the saved ratio held in
                                // song.progress.
                                if (duration == VideoPlayer.TIME_UNSET || position < 0 || pendingSeekRatio != 0) {
                                    return;
                                }
                                lastPosition = position;
                                // duration takes the duration and position the position, both in
                                // whole seconds: 185500 ms becomes 185.
                                song.duration = (int) (duration / 1000);
                                song.progress = progress;
                                song.position = (int) (lastPosition / 1000);

                                // The progress ratio is stored at most once per second, and only
                                // when currentSongId was set for a long track with an id.
                                if (progress > 0 && currentSongId != null &&
                                        SystemClock.elapsedRealtime() - lastPositionUpdate >= 1000) {
                                    lastPositionUpdate = SystemClock.elapsedRealtime();
                                    SpeedPrefs.getInstance().setProgress(currentSongId, progress);
                                }

                                // Listeners receive the ratio under currentSong's id, not that of
                                // the song captured by the task.
                                NotificationCenter.getInstance().postNotification(NotificationCenter.SONG_PROGRESS, currentSong.id, progress);
                            } catch (Exception ignored) {}
                        });
                    }
                }
            }, 0, 17);
        }
    }

    private void stopProgressTimer() {
        synchronized (timerLock) {
            if (progressTimer != null) {
                try {
                    progressTimer.cancel();
                    progressTimer = null;
                } catch (Exception ignored) {}
            }
        }
    }

    /**
     * focusState becomes 1 even if the request is denied, so no retry happens until a loss or stop
     * resets it.
     */
    private void requestAudioFocus() {
        if (focusState != 1) {
            focusState = 1;
            int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                focusMode = 2;
            }
        }
    }

    /**
     * Returns true once a pause has begun; paused is set at once even though a fade defers
     * player.pause by 300 ms, and the timer stops first so no progress is posted during the fade.
     */
    public boolean pause(){
        if(player != null && currentSong != null){
            stopProgressTimer();
            try {

                // duration is in whole seconds, so this is the remaining time: 200 s
                // at progress 0.99 leaves 2 s and fades out over 300 ms before pausing; with 1 s
                // or less left it pauses at once.
                if (currentSong.duration * (1f - currentSong.progress) > 1f) {
                    // Dropping the old update listener stops it from writing fadeLevel while the
                    // new fade runs.
                    if (fadeAnimator != null) {
                        fadeAnimator.removeAllUpdateListeners();
                        fadeAnimator.cancel();
                    }
                    fadeAnimator = ValueAnimator.ofFloat(1f, 0f);
                    fadeAnimator.addUpdateListener(fadeListener);
                    fadeAnimator.setDuration(300);
                    fadeAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            if (player != null) {
                                player.pause();
                            }
                        }
                    });
                    fadeAnimator.start();
                } else {
                    player.pause();
                }

                paused = true;
                NotificationCenter.getInstance().postNotification(NotificationCenter.PLAYBACK_STATE, currentSong.id);
                return true;
            }
            catch (Exception e){
                paused = false;
                return false;
            }
        }
        return false;
    }

    /**
     * Calling this again for the song already loaded resumes it rather than restarting it.
     */
    public boolean play(MediaItem song) {
        return playTrack(song, false);
    }


    /**
     * When allowAutoSeek is true the same-song shortcut is skipped and the item is reloaded from
     * scratch, as track skipping needs.
     */
    public boolean playTrack(MediaItem song, boolean allowAutoSeek) {
        return startPlayback(song, allowAutoSeek, false);
    }

    /**
     * Returns false for null or when the player can't be built; otherwise it ends with a playing
     * player, a running timer, focus requested and the service started.
     */
    public boolean startPlayback(MediaItem song, boolean allowAutoSeek, boolean muted) {
        if(song == null){
            return false;
        }
        silent = muted;

        ensureAudibleVolume();


        // Same song with a live player: resume only if paused, and never restart.
        if (player != null && !allowAutoSeek && isSameSong(song)) {
            if (paused) {
                resume();
            }
            return true;
        }
        // Releases the old player but keeps the service; it also posts SONG_STOPPED for the old
        // song.
        stop(false);

        currentSongId = null;
        lastPositionUpdate = 0;
        pendingSeekRatio = 0;
        boolean localStream;
        File cacheFile = null;
        // Only a file that exists on disk can play; a missing or empty path leads to the
        // FileNotFoundException below and the failure path.
        if (!TextUtils.isEmpty(song.filePath)) {
            cacheFile = new File(song.filePath);
            localStream = cacheFile.exists();
            if (!localStream) {
                cacheFile = null;
            }
        } else {
            localStream = false;
        }

        try {
            player = new VideoPlayer();
            // The listener captures this token so that it reacts only while its player is the
            // newest.
            int token = ++playToken;

            player.setListener(new VideoPlayer.Listener() {
                @Override
                public void onStateChanged(boolean playWhenReady, int playbackState) {
                    if (token != playToken) {
                        return;
                    }
                    // 4: ended, 1: idle, 3: ready
                    if (playbackState == 4 || (playbackState == 1 && playWhenReady && song.progress >= 0.999f)) {
                        song.progress = 1f;
                        NotificationCenter.getInstance().postNotification(NotificationCenter.SONG_PROGRESS, song.id, 0);
                        playNextTrack(true);
                    } else if (player != null) {
                        if (pendingSeekRatio != 0) {
                            if (playbackState == 3 || playbackState == 1) {
                                // Duration 300000 with ratio 0.4 seeks to 120000; clearing the
                                // ratio afterwards lets the timer update progress again.
                                int seekTo = (int) (player.getDuration() * pendingSeekRatio);
                                player.seekTo(seekTo);
                                lastPosition = seekTo;
                                pendingSeekRatio = 0;
                            }
                        }
                    }
                }

                @Override
                public void onError(VideoPlayer source, Exception e) {}

                @Override
                public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {}

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                    return false;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {}

                @Override
                public void onRenderedFirstFrame() {}
            });

            if (localStream) {
                player.setDataSource(Uri.fromFile(cacheFile), "other");
            } else {
                throw new FileNotFoundException(song.filePath);
            }
            // Saved positions are only used for tracks of at least 420 seconds
            if (song.id != 0 && song.duration >= 420) {
                // A ratio of 0.99 or more counts as finished, so playback starts from the
                // beginning; currentSongId is set even then, so new progress is still saved.
                float savedRatio = SpeedPrefs.getInstance().getProgress(song.id);
                if (savedRatio > 0 && savedRatio < 0.99f) {
                    song.progress = pendingSeekRatio = savedRatio;
                }
                currentSongId = song.id;
            }
            // A non-negative startRatio is a one-shot start ratio that overrides any saved
            // position; setting it to -1 keeps it from applying again.
            if (song.startRatio >= 0) {
                song.progress = pendingSeekRatio = song.startRatio;
                song.startRatio = -1;
            }
            player.setResizeMode(3);

            // Restores the speed kept by setPlaybackSpeedKeepingPrevious with affectsSaved true.
            if (savedSpeed > 0) {
                speed = savedSpeed;
                savedSpeed = 0;
            }
            player.setVolume(speed);
            player.start();

            // Removing the end listener before cancel matters: a cancelled pause fade would still
            // run onAnimationEnd, which pauses whatever player the field holds, that is, the new
            // one.
            if (fadeAnimator != null) {
                fadeAnimator.removeAllListeners();
                fadeAnimator.cancel();
            }
            // Fades from the current level up to 1 over 300 ms.
            fadeAnimator = ValueAnimator.ofFloat(fadeLevel, 1f);
            fadeAnimator.addUpdateListener(fadeListener);
            fadeAnimator.setDuration(300);
            fadeAnimator.start();
        } catch (Exception e1) {
            // On failure the half-built player is released and the controller is left with no
            // song.
            NotificationCenter.getInstance().postNotification(NotificationCenter.PLAYBACK_STATE, currentSong != null ? currentSong.id : 0);
            if (player != null) {
                player.release(true);
                player = null;
                paused = false;
                currentSong = null;
            }
            // Nothing plays now: the mini player hides and the service stops, as after a close.
            NotificationCenter.getInstance().postNotification(NotificationCenter.SONG_STOPPED, song.id, true);
            MyApp.context.stopService(new Intent(MyApp.context, MusicPlayerService.class));
            return false;
        }

        // Focus and volume follow a successful start, so a failed file never takes audio focus.
        requestAudioFocus();
        applyVolume();
        paused = false;
        lastPosition = 0;
        // currentSong is assigned before the timer starts, because the task posts progress under
        // currentSong.id.
        currentSong = song;
        startProgressTimer(song);
        NotificationCenter.getInstance().postNotification(NotificationCenter.SONG_CHANGED, song);
        if (currentSong != null) {
            Intent intent = new Intent(MyApp.context, MusicPlayerService.class);
            try {
                MyApp.context.startService(intent);
            } catch (Throwable ignored) {}
        } else {
            Intent intent = new Intent(MyApp.context, MusicPlayerService.class);
            MyApp.context.stopService(intent);
        }
        return true;

    }

    /**
     * Matches by id, or by key when both ids are 0.
     */
    private boolean isSameSong(MediaItem song) {
        if (currentSong == null || song == null) {
            return false;
        }
        // Items without an id match by key, and an empty key never matches.
        if (currentSong.id == 0 && song.id == 0) {
            if (TextUtils.isEmpty(currentSong.key) || TextUtils.isEmpty(song.key)) {
                return false;
            }
            return currentSong.key.equals(song.key);
        }
        return currentSong.id == song.id;
    }

    /**
     * overrideMode goes to PlaylistManager; when it has no next item, playback stops and the
     * service ends.
     */
    public void playNextTrack(boolean overrideMode) {
        if (currentSong == null) {
            return;
        }
        MediaItem nextSong = PlaylistManager.getInstance().getNextItem(currentSong.id, overrideMode);
        if (nextSong == null) {
            stop(true);
        } else {
            playTrack(nextSong, true);
        }
    }

    /**
     * When PlaylistManager has no previous item, playback stops and the service ends.
     */
    public void playPreviousTrack() {
        if (currentSong == null) {
            return;
        }
        MediaItem previousSong = PlaylistManager.getInstance().getPreviousItem(currentSong.id);
        if (previousSong == null) {
            stop(true);
        } else {
            playTrack(previousSong, true);
        }
    }

    /**
     * Restarts polling, fades back in from the current level and requests focus again; returns
     * false with no loaded song.
     */
    public boolean resume(){
        if(player != null && currentSong != null){
            try {
                startProgressTimer(currentSong);

                // Cancelling a pause fade would otherwise fire its end listener and pause the
                // player being resumed.
                if (fadeAnimator != null) {
                    fadeAnimator.removeAllListeners();
                    fadeAnimator.cancel();
                }
                fadeAnimator = ValueAnimator.ofFloat(fadeLevel, 1f);
                fadeAnimator.addUpdateListener(fadeListener);
                fadeAnimator.setDuration(300);
                fadeAnimator.start();

                if (player != null) {
                    player.start();
                }
                requestAudioFocus();
                paused = false;
                NotificationCenter.getInstance().postNotification(NotificationCenter.PLAYBACK_STATE, currentSong.id);
                return true;
            } catch (Exception e){
                return false;
            }
        }
        return false;
    }


    /**
     * Turns a relative jump into a ratio: position 30000, duration 120000 and increment 15000 give
     * 0.25 + 0.125 = 0.375. A jump past either end returns false and does not seek.
     */
    public boolean seekBy(MediaItem song, long increment){
        if(player != null && song != null && currentSong != null && isSameSong(song)){
            try {
                long duration = player.getDuration();
                if(duration == 0){return false;}
                long position = player.getPosition();

                if(position + increment < 0 || position + increment > duration){return false;}

                float progress = ((float) position / (float) duration + (float) increment / (float) duration);
                seekToFraction(song,progress);

                return true;
            }
            catch (Exception ignored){}
        }

        return false;
    }

    /**
     * Before the duration is known the ratio waits in pendingSeekRatio for onStateChanged;
     * SEEK_POSITION is posted in both cases.
     */
    public boolean seekToFraction(MediaItem song, float percentage) {
        if(player != null && song != null && currentSong != null && isSameSong(song)){
            try {
                long duration = player.getDuration();
                if (duration == VideoPlayer.TIME_UNSET) {
                    pendingSeekRatio = percentage;
                } else {
                     int tpos = (int) (duration * percentage);
                     currentSong.progress = percentage;
                     player.seekTo(tpos);
                     lastPosition = tpos;
                }
            }
            catch (Exception ignored){
                return false;
            }
            NotificationCenter.getInstance().postNotification(NotificationCenter.SEEK_POSITION, currentSong.id, percentage);
            return true;
        }
        return false;
    }

    public void setPlaybackSpeed(float speed) {
        setPlaybackSpeedKeepingPrevious(speed, false);
    }

    /**
     * The new value is passed to setVolume on the live player, and startPlayback passes it the
     * same way to each new player.
     */
    public void setPlaybackSpeedKeepingPrevious(float speed, boolean affectsSaved) {
        // The old speed is kept for the next startPlayback to restore.
        if (affectsSaved) {
            savedSpeed = this.speed;
        }
        this.speed = speed;
        if (player != null) {
            player.setVolume(speed);
        }
        NotificationCenter.getInstance().postNotification(NotificationCenter.VOLUME_CHANGED);
    }

    /**
     * Shared by all instances; raises are at least 5 s apart, and abs also covers a wall clock
     * that moved backwards.
     */
    private static long lastVolumeAdjustTime;
    /**
     * Only a music stream at index 0 is raised, by one step with the system volume UI shown; muted
     * playback never touches it.
     */
    public void ensureAudibleVolume() {
        if (silent) {
            return;
        }
        try {
            long now = System.currentTimeMillis();
            if (Math.abs(now - lastVolumeAdjustTime) < 5 * 1000) {
                return;
            }
            AudioManager am = (AudioManager) MyApp.context.getSystemService(Context.AUDIO_SERVICE);
            int streamIndex = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (streamIndex == 0) {
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                lastVolumeAdjustTime = now;
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onEvent(int id, Object... args) {
        if (id == NotificationCenter.PLAYER_CHANGED) {
            VideoPlayer inst = (VideoPlayer)args[0];

            if (!isCurrentPlayer(inst)) {
                pause();
            }
        }
    }

    /**
     * A playing player fades out over 300 ms and is released when the fade ends, while the field
     * is nulled at once so a new player can start meanwhile; a stopped player is released at once.
     */
    public void stop(boolean notifyService) {
        if (player != null) {
            if (fadeAnimator != null) {
                fadeAnimator.removeAllUpdateListeners();
                fadeAnimator.cancel();
            }
            if (!player.isPlaying() || currentSong == null) {
                try {
                    player.release(true);
                } catch (Exception ignored) {
                }
                player = null;
            } else {
                final VideoPlayer playerInstance = player;
                ValueAnimator animator = ValueAnimator.ofFloat(fadeLevel, 0f);
                animator.addUpdateListener(animation -> applyFade(playerInstance, animation));
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        try {
                            playerInstance.release(true);
                        } catch (Exception ignored) {
                        }
                    }
                });
                animator.setDuration(300);
                animator.start();
                player = null;
            }
        }
        stopProgressTimer();
        lastPosition = 0;
        paused = false;
        MediaItem lastSong = currentSong;
        if (lastSong != null) {
            lastSong.resetProgress();
            // currentSong is still set here, so the reset progress is posted under the stopped
            // song's id before it is cleared.
            NotificationCenter.getInstance().postNotification(NotificationCenter.SONG_PROGRESS, currentSong.id, 0);
            currentSong = null;
            // Focus is given up only when a song was loaded, and focusState returns to 0 so the
            // next play asks again.
            audioManager.abandonAudioFocus(this);
            focusState = 0;

            NotificationCenter.getInstance().postNotification(NotificationCenter.SONG_STOPPED, lastSong.id, notifyService);
            if (notifyService) {
                Intent intent = new Intent(MyApp.context, MusicPlayerService.class);
                MyApp.context.stopService(intent);
            }
        }

    }

    public float getPlaybackSpeed() {
        return speed;
    }

    public MediaItem getCurrentSong(){
        return currentSong;
    }

    /**
     * Compares by reference, so only the exact instance held now matches.
     */
    public boolean isCurrentPlayer(VideoPlayer player){
        return this.player == player;
    }


    public boolean isPaused(){
        return paused;
    }

    /**
     * Unlike isSameSong this needs a live player, and two id-0 items with null keys match because
     * TextUtils.equals treats two nulls as equal.
     */
    public boolean matchesCurrentSong(MediaItem m) {
        if (player == null || m == null || this.currentSong == null) {
            return false;
        }
        if (m.id == 0 && this.currentSong.id == 0) {
            return TextUtils.equals(m.key, this.currentSong.key);
        }
        return m.id == this.currentSong.id;
    }
}
