/*
 * Draws a bar filled from the left up to the current progress, with an optional background on the
 * rest. setProgress only records a target and a start point. onDraw then moves the shown value
 * towards the target over 300 ms on a decelerating curve, invalidating on every frame until it
 * arrives, and fades the view once it is full.
 */
package widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * A thin horizontal progress bar, 0 to 1. With animation the bar slides to the new value; once
 * full it fades out unless auto dismiss is turned off.
 */
public class LineProgressView extends View {

    private static final DecelerateInterpolator interpolator = new DecelerateInterpolator();

    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backPaint = new Paint();
    private float startProgress;
    private float currentProgress;
    private float targetProgress;
    private long startTime;
    private boolean ignoreAnimation;
    private boolean ignoreAutoDismiss;

    public LineProgressView(Context context) {
        super(context);
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setBackColor(int color) {
        backPaint.setColor(color);
        invalidate();
    }

    /** Without animation the new progress shows at once. */
    public void setIgnoreAnimation(boolean ignore) {
        ignoreAnimation = ignore;
    }

    public void setIgnoreAutoDismiss(boolean ignore) {
        ignoreAutoDismiss = ignore;
    }

    public void setProgress(float progress, boolean animated) {
        targetProgress = progress;
        setAlpha(1f);
        if (!animated || ignoreAnimation) {
            currentProgress = progress;
        } else {
            // Starting from the shown value, not the old target, lets a call made mid-animation
            // continue smoothly from where the bar is.
            startProgress = currentProgress;
            startTime = System.currentTimeMillis();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (currentProgress != targetProgress) {
            // Example: 150 ms into a slide from 0 to 1, t = 0.5 and the interpolator gives 1 -
            // 0.5² = 0.75.
            float t = Math.min(1f, (System.currentTimeMillis() - startTime) / 300f);
            currentProgress = startProgress + (targetProgress - startProgress) * interpolator.getInterpolation(t);
            if (t >= 1f) {
                // Snaps to the exact target so the inequality above ends the loop.
                currentProgress = targetProgress;
            }
            invalidate();
        } else if (currentProgress >= 1f && !ignoreAutoDismiss && !ignoreAnimation && getAlpha() > 0f) {
            // Alpha drops by 0.1 per draw; setProgress resets it to 1.
            setAlpha(Math.max(0f, getAlpha() - 0.1f));
        }
        // A background colour of 0 (fully transparent) skips drawing the unfilled part.
        if (backPaint.getColor() != 0 && currentProgress < 1f) {
            canvas.drawRect(getWidth() * currentProgress, 0, getWidth(), getHeight(), backPaint);
        }
        canvas.drawRect(0, 0, getWidth() * currentProgress, getHeight(), progressPaint);
    }
}
