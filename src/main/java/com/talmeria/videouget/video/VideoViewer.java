/*
 * Builds its view tree once per host activity and attaches it to that activity's decor view while
 * showing. openMedia is the single entry point for playback: it saves the old item's position,
 * replaces the VideoPlayer, picks the start point, and registers the item as seen and in the
 * history. A main-thread runnable polls the player every 250 ms to move the seek bar and time
 * labels and to save the position. Player state callbacks drive the play icon, the deferred first
 * seek and the advance to the next item, while close, pause, resume and release follow the host's
 * lifecycle.
 */
package com.talmeria.videouget.video;

import threading.AndroidUtilities;
import threading.NotificationCenter;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talmeria.videouget.R;
import com.talmeria.videouget.skeleton.BaseFragment;

import java.io.File;
import java.util.Collections;
import java.util.Locale;

import app.core.ThemeColors;
import app.playlist.MediaLibrary;
import app.playlist.PlaylistManager;
import app.playlist.PlaylistSheet;
import app.playlist.SpeedPrefs;
import app.playlist.SpeedSheet;
import downloads.MediaItem;
import downloads.VideoItem;

/**
 * The full-screen video player, laid over the activity's window. There is one instance; it plays
 * one item at a time through a VideoPlayer, takes next and previous from the current playlist,
 * keeps the position per media id in SpeedPrefs and adds each opened video to the watch history.
 */
public class VideoViewer {
    /**
     * Volatile for the double-checked locking in getInstance, so another thread never sees a
     * half-built viewer.
     */
    private static volatile VideoViewer instance;

    private BaseFragment parentFragment;
    private Activity activity;
    private FrameLayout containerView;
    private FrameLayout controlsView;
    private TextureView textureView;
    private ImageView playButton;
    private TextView titleView;
    private TextView speedView;
    private TextView timeView;
    private TextView durationView;
    private SeekBar seekBar;
    private VideoPreviewView previewView;

    private VideoPlayer player;
    private MediaItem currentItem;
    private float speed = 1f;
    /**
     * Fraction of the duration to seek to once the new player first reports ready; 0 means no
     * seek.
     */
    private float pendingSeekRatio;
    private boolean showing;
    /**
     * True while the seek bar is being dragged, so updateProgress leaves the thumb and labels
     * alone.
     */
    private boolean tracking;
    private boolean resumeOnStart;
    /**
     * Clock reading of the last periodic save, which keeps saves at least a second apart.
     */
    private long lastPositionSave;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // Reposts itself every 250 ms until close removes it.
            handler.postDelayed(this, 250);
        }
    };

    public static VideoViewer getInstance() {
        VideoViewer v = instance;
        if (v == null) {
            synchronized (VideoViewer.class) {
                v = instance;
                if (v == null) {
                    // The second check under the lock makes two threads racing past the first
                    // check build only one viewer.
                    instance = v = new VideoViewer();
                }
            }
        }
        return v;
    }

    /**
     * The instance if one was made, without making one.
     */
    public static VideoViewer peekInstance() {
        return instance;
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    /**
     * The screen the viewer is opened from; its activity hosts the viewer.
     */
    public void setParentFragment(BaseFragment fragment) {
        parentFragment = fragment;
    }

    public boolean isShowing() {
        return showing;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public MediaItem getCurrentMedia() {
        return currentItem;
    }

    public float getPlaybackSpeed() {
        return speed;
    }

    public void setPlaybackSpeed(float speed) {
        this.speed = speed;
        if (player != null) {
            // The VideoPlayer method named setVolume takes the speed and applies it only while
            // playing.
            player.setVolume(speed);
        }
        if (speedView != null) {
            // Locale.US keeps the point as the decimal separator: 1.5 shows as "1.5X".
            speedView.setText(String.format(Locale.US, "%.1fX", speed));
        }
    }

    /**
     * Shows the viewer if needed and plays the item: from its one-shot start ratio (startRatio)
     * if one is set, else from its saved position.
     */
    public void openMedia(MediaItem item) {
        // Items without a file path, and calls made before setParentFragment, are ignored.
        if (item == null || TextUtils.isEmpty(item.filePath) || parentFragment == null) {
            return;
        }
        Activity parentActivity = parentFragment.getParentActivity();
        if (parentActivity == null) {
            return;
        }
        // A different activity means a fresh view tree; close first takes the old one off the old
        // window.
        if (activity != parentActivity) {
            close(false);
            activity = parentActivity;
            createView();
        }
        if (!showing) {
            // A close's fade may still hold the view on the screen.
            containerView.animate().cancel();
            containerView.setAlpha(1f);
            // Removed first so the view never has two parents when it is added again.
            removeView(containerView);
            ((ViewGroup) activity.getWindow().getDecorView()).addView(containerView,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            showing = true;
            handler.post(progressRunnable);
        }
        // Saves the outgoing item's position before its player is released, because savePosition
        // needs the player.
        savePosition();
        releasePlayer();

        currentItem = item;
        titleView.setText(item.title);
        seekBar.setProgress(0);
        timeView.setText(AndroidUtilities.formatDuration(0, false));
        durationView.setText(AndroidUtilities.formatDuration(item.duration, false));
        previewView.reset();
        Uri uri = Uri.fromFile(new File(item.filePath));
        previewView.setVideo(uri);

        pendingSeekRatio = 0;
        if (item.startRatio >= 0) {
            pendingSeekRatio = item.startRatio;
            // Consumed here, so the next opening of the same item falls back to its saved
            // position.
            item.startRatio = -1;
        } else if (item.id != 0) {
            float saved = SpeedPrefs.getInstance().getProgress(item.id);
            // Saved positions of 0.99 or more count as finished and start from the beginning; a
            // video that ended through onPlaybackEnded is stored as 1.
            if (saved > 0 && saved < 0.99f) {
                pendingSeekRatio = saved;
            }
        }

        player = new VideoPlayer();
        // Captured so that callbacks from a replaced player are ignored below.
        final VideoPlayer itemPlayer = player;
        player.setListener(new VideoPlayer.Listener() {
            @Override
            public void onStateChanged(boolean playWhenReady, int playbackState) {
                if (itemPlayer != player) {
                    return;
                }
                // Example: a duration of 200000 ms with a ratio of 0.25 seeks to 50000 ms.
                // Clearing the ratio keeps later state-3 reports from pause or start from seeking
                // again.
                if (playbackState == 3 && pendingSeekRatio != 0) {
                    player.seekTo((int) (player.getDuration() * pendingSeekRatio));
                    pendingSeekRatio = 0;
                } else if (playbackState == 4) {
                    // This may call openMedia, which replaces player, so the updatePlayButton that
                    // follows reads the new player.
                    onPlaybackEnded();
                }
                updatePlayButton();
            }

            @Override
            public void onError(VideoPlayer source, Exception e) {
            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }

            @Override
            public void onRenderedFirstFrame() {
            }
        });
        player.setTextureView(textureView);
        try {
            player.setDataSource(uri, "other");
        } catch (Exception e) {
            // On failure the viewer stays open with no player, showing the play icon.
            releasePlayer();
            updatePlayButton();
            return;
        }
        // The speed is set before start so that start applies it.
        player.setVolume(speed);
        player.start();
        updatePlayButton();
        // Music pauses when another player takes over.
        NotificationCenter.getInstance().postNotification(NotificationCenter.PLAYER_CHANGED, player);

        if (item instanceof VideoItem) {
            MediaLibrary.getInstance().markAsSeen((VideoItem) item);
        }
        // Files opened directly have no media id and stay out of the history.
        PlaylistManager manager = PlaylistManager.getInstance();
        if (item.id != 0 && manager.historyPlaylist != null) {
            manager.addItemsAsync(manager.historyPlaylist, Collections.singletonList(item));
        }
    }

    /**
     * Saves the position, stops playback and takes the viewer off the screen.
     */
    public void close(boolean animated) {
        if (!showing) {
            return;
        }
        // Cleared first so that a second close returns at once.
        showing = false;
        handler.removeCallbacks(progressRunnable);
        savePosition();
        releasePlayer();
        previewView.reset();
        currentItem = null;
        final View view = containerView;
        if (animated) {
            // The view stays attached during the 150 ms fade and is removed when it ends, with
            // alpha restored for the next opening.
            view.animate().alpha(0f).setDuration(150).withEndAction(() -> {
                removeView(view);
                view.setAlpha(1f);
            }).start();
        } else {
            removeView(view);
        }
    }

    /**
     * Follows the activity's pause; resume restarts only what this pause stopped.
     */
    public void pause() {
        // Read before pausing, since isPlaying turns false afterwards.
        resumeOnStart = isPlaying();
        if (player != null) {
            player.pause();
            savePosition();
        }
    }

    public void resume() {
        if (resumeOnStart && player != null) {
            player.start();
        }
        resumeOnStart = false;
    }

    /**
     * Closes the viewer and drops the instance; the activity calls it when it is destroyed.
     */
    public void release() {
        close(false);
        activity = null;
        parentFragment = null;
        // The next getInstance builds a fresh viewer.
        instance = null;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (containerView != null) {
            containerView.requestLayout();
        }
    }

    private void removeView(View view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release(false);
            player = null;
        }
    }

    /**
     * The next item of the current playlist follows; with nothing else to play the viewer stays on
     * the ended video.
     */
    private void onPlaybackEnded() {
        if (currentItem.id != 0) {
            // Marked as fully watched, so the next opening starts from the beginning.
            SpeedPrefs.getInstance().setProgress(currentItem.id, 1f);
        }
        MediaItem next = PlaylistManager.getInstance().getNextItem(currentItem.id, true);
        // When the playlist yields this same item again, playback stays ended instead of reopening
        // it.
        if (next != null && next != currentItem) {
            openMedia(next);
        }
    }

    private void playAdjacent(boolean next) {
        if (currentItem == null) {
            return;
        }
        PlaylistManager manager = PlaylistManager.getInstance();
        MediaItem item = next ? manager.getNextItem(currentItem.id, false) : manager.getPreviousItem(currentItem.id);
        if (item != null) {
            openMedia(item);
        }
    }

    private void savePosition() {
        if (player == null || currentItem == null || currentItem.id == 0) {
            return;
        }
        long duration = player.getDuration();
        // An unprepared player reports TIME_UNSET, which is negative, so nothing is saved before
        // the duration is known.
        if (duration > 0) {
            // Stored as a ratio: 45000 ms into 90000 ms saves 0.5.
            SpeedPrefs.getInstance().setProgress(currentItem.id, player.getPosition() / (float) duration);
        }
    }

    private void updateProgress() {
        if (player == null || tracking) {
            return;
        }
        long duration = player.getDuration();
        if (duration <= 0) {
            return;
        }
        long position = player.getPosition();
        // The seek bar runs from 0 to 1000: 30000 ms of 120000 ms gives 250, with the
        // multiplication done in long before the division.
        seekBar.setProgress((int) (position * 1000 / duration));
        // Positions come in ms; formatDuration gets whole seconds.
        timeView.setText(AndroidUtilities.formatDuration((int) (position / 1000), false));
        durationView.setText(AndroidUtilities.formatDuration((int) (duration / 1000), false));
        // The position is kept once per second while playing.
        if (player.isPlaying() && SystemClock.elapsedRealtime() - lastPositionSave >= 1000) {
            lastPositionSave = SystemClock.elapsedRealtime();
            savePosition();
        }
    }

    private void updatePlayButton() {
        // While the duration is still unknown the player is preparing towards playback, so the
        // pause icon shows then too.
        playButton.setImageResource(isPlaying() || (player != null && player.getDuration() == VideoPlayer.TIME_UNSET)
                ? R.drawable.ic_pause_btn : R.drawable.ic_play);
    }

    private void togglePlayback() {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
            savePosition();
        } else {
            player.start();
            // Resuming also announces the player, as openMedia does.
            NotificationCenter.getInstance().postNotification(NotificationCenter.PLAYER_CHANGED, player);
        }
        updatePlayButton();
    }

    private ImageView createButton(int icon, int size, View.OnClickListener listener) {
        ImageView button = new ImageView(activity);
        button.setImageResource(icon);
        button.setColorFilter(Color.WHITE);
        button.setScaleType(ImageView.ScaleType.CENTER);
        button.setOnClickListener(listener);
        button.setLayoutParams(new LinearLayout.LayoutParams(AndroidUtilities.dp(size), AndroidUtilities.dp(size)));
        return button;
    }

    private TextView createText(int size) {
        TextView text = new TextView(activity);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        text.setSingleLine(true);
        text.setEllipsize(TextUtils.TruncateAt.END);
        return text;
    }

    private static FrameLayout.LayoutParams frame(int w, int h, int gravity, int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                w > 0 ? AndroidUtilities.dp(w) : w, h > 0 ? AndroidUtilities.dp(h) : h, gravity);
        params.setMargins(AndroidUtilities.dp(left), AndroidUtilities.dp(top), AndroidUtilities.dp(right), AndroidUtilities.dp(bottom));
        return params;
    }

    /**
     * Video surface at the back; the controls on top toggle with a tap on the video.
     */
    private void createView() {
        containerView = new FrameLayout(activity);
        containerView.setBackgroundColor(Color.BLACK);
        containerView.setFitsSystemWindows(true);
        // A tap on the video toggles the controls; INVISIBLE keeps their layout in place.
        containerView.setOnClickListener(v -> controlsView.setVisibility(
                controlsView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE));

        textureView = new TextureView(activity);
        containerView.addView(textureView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        controlsView = new FrameLayout(activity);
        controlsView.setBackgroundColor(0x66000000);
        containerView.addView(controlsView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        controlsView.addView(createButton(R.drawable.ic_close, 48, v -> close(true)), frame(48, 48, Gravity.TOP | Gravity.LEFT, 4, 4, 0, 0));

        titleView = createText(16);
        controlsView.addView(titleView, frame(-1, -2, Gravity.TOP | Gravity.LEFT, 60, 17, 110, 0));

        speedView = createText(14);
        speedView.setGravity(Gravity.CENTER);
        speedView.setText(String.format(Locale.US, "%.1fX", speed));
        speedView.setOnClickListener(v -> new SpeedSheet(activity, true, ThemeColors.getColor("windowBackgroundWhite")).show());
        controlsView.addView(speedView, frame(56, 48, Gravity.TOP | Gravity.RIGHT, 0, 4, 52, 0));

        controlsView.addView(createButton(R.drawable.ic_playlist, 48, v -> {
            PlaylistSheet sheet = new PlaylistSheet(activity, 1, ThemeColors.getColor("windowBackgroundWhite"));
            // Picking an entry in the sheet opens it in this viewer.
            sheet.setSongClickListener(entry -> openMedia(entry.item));
            sheet.show();
        }), frame(48, 48, Gravity.TOP | Gravity.RIGHT, 0, 4, 4, 0));

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);
        buttons.addView(createButton(R.drawable.ic_skip_previous, 56, v -> playAdjacent(false)));
        playButton = createButton(R.drawable.ic_play, 72, v -> togglePlayback());
        buttons.addView(playButton);
        buttons.addView(createButton(R.drawable.ic_skip_next, 56, v -> playAdjacent(true)));
        controlsView.addView(buttons, frame(-2, -2, Gravity.CENTER, 0, 0, 0, 0));

        previewView = new VideoPreviewView(activity, () -> {
        });
        controlsView.addView(previewView, frame(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0, 0, 72));

        timeView = createText(13);
        controlsView.addView(timeView, frame(-2, -2, Gravity.BOTTOM | Gravity.LEFT, 16, 0, 0, 12));
        durationView = createText(13);
        controlsView.addView(durationView, frame(-2, -2, Gravity.BOTTOM | Gravity.RIGHT, 0, 0, 16, 12));

        seekBar = new SeekBar(activity);
        // 1000 steps give the seek bar per-mille resolution, matching the ratio maths in
        // updateProgress and onStopTrackingTouch.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && previewView.isReady()) {
                    // Shows a preview frame at the dragged fraction once the preview is ready; the
                    // 100 is passed on to VideoPreviewView as is.
                    previewView.seek(progress / 1000f, 100);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                tracking = false;
                // The player seeks only when the drag ends: at 500 of a 120000 ms video it jumps
                // to 60000 ms, and the new position is saved at once.
                previewView.setVisibility(View.INVISIBLE);
                if (player != null && player.getDuration() > 0) {
                    player.seekTo((int) (player.getDuration() * bar.getProgress() / 1000));
                    savePosition();
                }
            }
        });
        controlsView.addView(seekBar, frame(-1, -2, Gravity.BOTTOM, 8, 0, 8, 36));
    }
}
