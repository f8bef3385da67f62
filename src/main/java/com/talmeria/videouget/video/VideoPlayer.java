/*
 * Wraps one framework MediaPlayer behind a listener interface and turns its callbacks into numeric
 * playback states. setDataSource builds the player and starts preparing it. start and pause record
 * the intent in playWhenReady, so a start before preparation takes effect in onPrepared, and the
 * prepared flag gates every query and command. A TextureView supplies the output surface whenever
 * it becomes available, and updateTransform scales that view to keep the video's aspect ratio.
 * release detaches the listener first, so no callbacks reach the owner afterwards.
 */
package com.talmeria.videouget.video;

import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;

import com.talmeria.videouget.MyApp;

import java.io.IOException;

/**
 * Plays one media file on the framework MediaPlayer and reports ExoPlayer-style states: 1 idle,
 * 2 buffering, 3 ready, 4 ended. Before it is prepared the duration is -9223372036854775807
 * (unknown). Callbacks arrive on the thread that created the player, the UI thread here.
 */
public class VideoPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnInfoListener,
        TextureView.SurfaceTextureListener {

    public static final long TIME_UNSET = -9223372036854775807L;

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(VideoPlayer player, Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture);

        void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture);

        void onRenderedFirstFrame();
    }

    private MediaPlayer player;
    private Listener listener;
    /**
     * Set only by onPrepared and cleared on error or release; while false, getDuration reports
     * TIME_UNSET, getPosition 0, and seekTo does nothing.
     */
    private boolean prepared;
    private boolean playWhenReady;
    /**
     * Held here so it can be reapplied on each start, both explicit and deferred.
     */
    private float speed = 1f;
    private float fadeVolume = 1f;
    private int resizeMode;
    private TextureView textureView;
    private Surface surface;
    private int videoWidth;
    private int videoHeight;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The type names the container kind; the framework player detects it itself.
     */
    public void setDataSource(Uri uri, String type) throws IOException {
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnVideoSizeChangedListener(this);
        player.setOnInfoListener(this);
        player.setDataSource(MyApp.context, uri);
        // The current fade volume and any surface that already exists carry over to the new
        // player; a surface that arrives later is attached in onSurfaceTextureAvailable instead.
        player.setVolume(fadeVolume, fadeVolume);
        if (surface != null) {
            player.setSurface(surface);
        }
        player.prepareAsync();
        // Buffering is reported at once; ready follows from onPrepared.
        notifyState(2);
    }

    /**
     * 3 fills the view; any other mode keeps the video's aspect ratio inside it.
     */
    public void setResizeMode(int mode) {
        resizeMode = mode;
        updateTransform();
    }

    /**
     * Video frames go to this view's surface, now or once it becomes available.
     */
    public void setTextureView(TextureView view) {
        textureView = view;
        view.setSurfaceTextureListener(this);
        if (view.isAvailable()) {
            onSurfaceTextureAvailable(view.getSurfaceTexture(), view.getWidth(), view.getHeight());
        }
    }

    /**
     * The playback speed. It is applied only while playing, because a speed set on a paused
     * MediaPlayer starts it.
     */
    public void setVolume(float speed) {
        this.speed = speed;
        if (isPlaying()) {
            applySpeed();
        }
    }

    /**
     * The output volume, 0..1.
     */
    public void setFadeVolume(float volume) {
        fadeVolume = volume;
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    public void start() {
        // Before preparation only the intent is stored, and onPrepared starts playback.
        playWhenReady = true;
        if (prepared) {
            player.start();
            applySpeed();
            notifyState(3);
        }
    }

    public void pause() {
        playWhenReady = false;
        if (prepared) {
            player.pause();
            // Pausing still reports state 3 (ready); playWhenReady being false is what tells the
            // listener that playback stopped.
            notifyState(3);
        }
    }

    public void seekTo(int ms) {
        if (prepared) {
            player.seekTo(ms);
        }
    }

    public long getDuration() {
        return prepared ? player.getDuration() : TIME_UNSET;
    }

    public long getPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    /**
     * The framework player reports its position live, so there is nothing to refresh.
     */
    public void refreshPosition() {
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    /**
     * async hands the blocking framework release to a background thread.
     */
    public void release(boolean async) {
        final MediaPlayer p = player;
        // Fields are cleared before the framework release, so later getters and callbacks see a
        // player with nothing loaded.
        player = null;
        prepared = false;
        listener = null;
        // Unhooks only itself, leaving alone a listener that another player has since set on the
        // shared view.
        if (textureView != null && textureView.getSurfaceTextureListener() == this) {
            textureView.setSurfaceTextureListener(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (p != null) {
            if (async) {
                new Thread(p::release).start();
            } else {
                p.release();
            }
        }
    }

    private void applySpeed() {
        try {
            // Failures, such as a speed the device rejects, are ignored and playback continues at
            // its current speed.
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        } catch (Exception ignore) {
        }
    }

    private void notifyState(int state) {
        if (listener != null) {
            listener.onStateChanged(playWhenReady, state);
        }
    }

    /**
     * Outside fill mode the view is scaled down on one axis so the video keeps its aspect ratio.
     */
    private void updateTransform() {
        if (textureView == null || videoWidth == 0 || videoHeight == 0) {
            return;
        }
        Matrix matrix = new Matrix();
        int w = textureView.getWidth();
        int h = textureView.getHeight();
        // Example: a 1080x1920 view with 1920x1080 video gives scale min(0.5625, 1.78) = 0.5625,
        // so x stays at 1 and y shrinks to about 0.32 around the centre. In fill mode the identity
        // matrix undoes any earlier scaling.
        if (resizeMode != 3 && w > 0 && h > 0) {
            float scale = Math.min(w / (float) videoWidth, h / (float) videoHeight);
            matrix.setScale(videoWidth * scale / w, videoHeight * scale / h, w / 2f, h / 2f);
        }
        textureView.setTransform(matrix);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // A start requested while preparing takes effect here.
        if (playWhenReady) {
            mp.start();
            applySpeed();
        }
        notifyState(3);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        notifyState(4);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        prepared = false;
        if (listener != null) {
            listener.onError(this, new Exception("MediaPlayer error " + what + ", " + extra));
        }
        notifyState(1);
        // Returning true marks the error as handled, so the framework does not follow it with
        // onCompletion.
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        videoWidth = width;
        videoHeight = height;
        updateTransform();
        if (listener != null) {
            // The framework reports no rotation or pixel ratio, so 0 and 1 are passed.
            listener.onVideoSizeChanged(width, height, 0, 1f);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && listener != null) {
            listener.onRenderedFirstFrame();
        }
        // False reports the info event as not handled.
        return false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (player != null) {
            player.setSurface(surface);
        }
        updateTransform();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        updateTransform();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (player != null) {
            player.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Without a listener it returns true, telling the TextureView to release the
        // SurfaceTexture itself.
        return listener == null || listener.onSurfaceTextureDestroyed(surfaceTexture);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        if (listener != null) {
            listener.onSurfaceTextureUpdated(surfaceTexture);
        }
    }
}
