/*
 * Draws the play/pause icon as two closed quadrilaterals whose corners move linearly between the
 * PLAY and PAUSE tables as progress goes from 0 to 1. setState fixes the target and either jumps
 * there or records a start point and time. draw then advances progress from the clock and keeps
 * invalidating itself until 200 ms have passed.
 */
package com.talmeria.videouget.video;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import threading.AndroidUtilities;

/**
 * Play/pause button icon that morphs between a play triangle and two pause bars. Drawn in white;
 * the ImageView's colour filter tints it.
 */
public class SpinnerDrawable extends Drawable {

    // Corners of the two halves, as fractions of the icon size: x,y pairs, four corners each.
    private static final float[] PLAY = {
            0.2f, 0.1f, 0.55f, 0.3f, 0.55f, 0.7f, 0.2f, 0.9f,
            0.55f, 0.3f, 0.9f, 0.5f, 0.9f, 0.5f, 0.55f, 0.7f};
    /**
     * The pause shape is two bars, from 0.15 to 0.4 and from 0.6 to 0.85 across, each spanning 0.1
     * to 0.9 down.
     */
    private static final float[] PAUSE = {
            0.15f, 0.1f, 0.4f, 0.1f, 0.4f, 0.9f, 0.15f, 0.9f,
            0.6f, 0.1f, 0.85f, 0.1f, 0.85f, 0.9f, 0.6f, 0.9f};
    private static final long DURATION = 200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int size;
    private boolean playing;
    // 0 shows play, 1 shows pause.
    private float progress;
    /**
     * Progress at the moment an animation started, so reversing midway continues from the current
     * shape instead of jumping.
     */
    private float startProgress;
    /**
     * Zero means no animation is running; draw recomputes progress only while it is set.
     */
    private long startTime;

    /** size in dp. */
    public SpinnerDrawable(int size) {
        this.size = AndroidUtilities.dp(size);
        paint.setColor(0xffffffff);
    }

    /** While playing the icon shows pause, else play. */
    public void setState(boolean playing, boolean animated) {
        this.playing = playing;
        float target = playing ? 1f : 0f;
        if (animated) {
            // progress itself is left alone here; draw moves it towards the target frame by frame.
            startProgress = progress;
            startTime = SystemClock.uptimeMillis();
        } else {
            progress = target;
            startTime = 0;
        }
        invalidateSelf();
    }

    public void setPlaying(boolean playing) {
        setState(playing, true);
    }

    public void setPlaying(boolean playing, boolean animated) {
        setState(playing, animated);
    }

    @Override
    public void draw(Canvas canvas) {
        float target = playing ? 1f : 0f;
        if (startTime != 0) {
            // Fraction of the 200 ms elapsed, capped at 1: after 100 ms going from play to pause,
            // t is 0.5 and progress 0.5.
            float t = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) DURATION);
            progress = startProgress + (target - startProgress) * t;
            if (t >= 1f) {
                startTime = 0;
            } else {
                // Requests the next frame until the animation completes.
                invalidateSelf();
            }
        }
        // The icon keeps its dp size, centred in the bounds whatever their size.
        float left = getBounds().centerX() - size / 2f;
        float top = getBounds().centerY() - size / 2f;
        path.reset();
        for (int half = 0; half < 2; half++) {
            for (int corner = 0; corner < 4; corner++) {
                // Each half takes eight floats: half 1, corner 2 gives index 12, whose x moves
                // from 0.9 to 0.85, so at progress 0.5 it sits at 0.875 of the size.
                int i = half * 8 + corner * 2;
                float x = left + size * (PLAY[i] + (PAUSE[i] - PLAY[i]) * progress);
                float y = top + size * (PLAY[i + 1] + (PAUSE[i + 1] - PLAY[i + 1]) * progress);
                if (corner == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
