/*
 * Shows an animated four-bar meter, but only while its media item is the song playing. onDraw
 * paints the bars from media.barHeights and, unless paused, calls updateBars. updateBars moves
 * each bar toward its target, writes the new height back into the media item and invalidates, so
 * every frame drawn schedules the next. A bar that reaches its target gets a new random one, so
 * the animation never stops while visible. paused and visibility only change when
 * refreshVisibility is called after setMedia.
 */
package artwork;

import threading.AndroidUtilities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import audioplayer.PlaybackController;

import java.util.Random;

import app.core.ThemeColors;

import downloads.MediaItem;

/**
 * Fixed 48dp square that draws four bars. Their heights, fractions of 20dp, live in media.barHeights.
 */
public class LoadingBarsView extends View {

    private MediaItem media;
    private RectF barRect = new RectF();
    private float[] targetHeights = new float[4];
    private float[] currentHeights = new float[4];
    private long[] elapsedTimes = new long[4];
    private long lastFrameTime;
    private boolean paused;

    /**
     * Shared by all instances and created by the first constructor call.
     */
    private static Paint barPaint;
    private static DecelerateInterpolator interpolator;

    public LoadingBarsView(Context context) {
        super(context);
        if (interpolator == null) {
            interpolator = new DecelerateInterpolator();
            barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            barPaint.setStrokeCap(Paint.Cap.ROUND);
            barPaint.setStrokeWidth(AndroidUtilities.dp(2));
            barPaint.setColor(0xffffffff);
        }
        setVisibility(INVISIBLE);
        setBackground(ThemeColors.createRoundRectDrawable(8, 0x7f5f5f5f));
    }

    private void startBarAnimation(int i, float height) {
        // The animation starts from the bar's present height, so a new target never makes the bar
        // jump.
        currentHeights[i] = media.barHeights[i];
        targetHeights[i] = height;
        elapsedTimes[i] = 0;
        lastFrameTime = System.currentTimeMillis();
        invalidate();
    }

    private void updateBars() {
        long newTime = System.currentTimeMillis();
        // The four bars share lastFrameTime, so dt is the time since the previous frame for each
        // of them.
        long dt = newTime - lastFrameTime;
        lastFrameTime = newTime;
        for (int i = 0; i < 4; i++) {
            if (media.barHeights[i] != targetHeights[i]) {
                float diff = targetHeights[i] - currentHeights[i];
                elapsedTimes[i] += dt;
                // The time in ms grows with the distance: moving from 0.2 to 0.8 (diff 0.6) takes
                // 360 ms, and a full sweep from 0 to 1 takes 600 ms.
                float duration = Math.abs(diff) * 600;
                if (elapsedTimes[i] >= duration) {
                    media.barHeights[i] = targetHeights[i];
                    currentHeights[i] = targetHeights[i];
                    elapsedTimes[i] = 0;
                } else {
                    float interpolatedRatio = interpolator.getInterpolation(elapsedTimes[i] / duration);
                    media.barHeights[i] = currentHeights[i] + diff * interpolatedRatio;
                }
                invalidate();
            } else {
                // A bar at rest gets a new random target in [0, 1).
                startBarAnimation(i, new Random().nextFloat());
            }
        }
    }

    public void refreshVisibility() {
        final MediaItem song = PlaybackController.getInstance().getCurrentSong();
        // Visible only while the current song has the same id as this view's media.
        if (media != null && song != null && song.id == media.id) {
            if (getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
            }
            paused = PlaybackController.getInstance().isPaused();
            invalidate();
        } else if (getVisibility() != INVISIBLE) {
            setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (media != null) {
            for (int i = 0; i < 4; i++) {
                int l = AndroidUtilities.dp(48);
                int w = AndroidUtilities.dp(4);
                int s = AndroidUtilities.dp(2);
                int h = AndroidUtilities.dp(20);
                // Four 4dp bars with 2dp gaps make a group 22dp wide, so x = (48 - 22) / 2 = 13dp
                // and y = (48 - 20) / 2 = 14dp. A bar at height 0.5 then spans from 24dp to 34dp
                // down.
                int x = (l - (w * 4) - (s * 3)) / 2;
                int y = (l - h) / 2;
                barRect.set(x + (w + s) * i, y + h * (1.0f - media.barHeights[i]), x + w + (w + s) * i, y + h);
                canvas.drawRoundRect(barRect, AndroidUtilities.dp(2), AndroidUtilities.dp(2), barPaint);
            }
            if (!paused) {
                updateBars();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Parent constraints are ignored; the view is always exactly 48dp by 48dp.
        super.onMeasure(MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48), MeasureSpec.EXACTLY));
    }

    public void setMedia(MediaItem song) {
        media = song;
    }
}
