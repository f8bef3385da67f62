/*
 * Draws a round check box and animates the change between states. setChecked stores the target
 * state and a start time. Each onDraw derives progress from the time elapsed, draws the fill and
 * check mark scaled by it, and requests another frame until the target is reached.
 */
package com.talmeria.videouget.components.checkbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.view.View;

import app.core.ThemeColors;
import threading.AndroidUtilities;

/**
 * Round check box: a ring in the background colour when unchecked, a filled circle with a white
 * check mark when checked.
 */
public class CheckBoxView extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint checkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path checkPath = new Path();
    /**
     * Diameter in px, converted from the dp given to the constructor; it sets the circle size, not
     * the view's measured size.
     */
    private final int size;
    private boolean checked;
    private float progress;
    /**
     * 0 means no animation is running; otherwise it is the uptime at which the current one began.
     */
    private long animationStart;

    /** size in dp. */
    public CheckBoxView(Context context, int size) {
        super(context);
        this.size = AndroidUtilities.dp(size);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(AndroidUtilities.dp(2));
        fillPaint.setColor(ThemeColors.getColor("primary"));
        checkPaint.setStyle(Paint.Style.STROKE);
        checkPaint.setStrokeWidth(AndroidUtilities.dp(2));
        checkPaint.setStrokeCap(Paint.Cap.ROUND);
        checkPaint.setColor(0xffffffff);
    }

    public void setBgColor(String key) {
        setBgColor(ThemeColors.getColor(key));
    }

    public void setBgColor(int color) {
        ringPaint.setColor(color);
        invalidate();
    }

    public void setChecked(boolean checked, boolean animated) {
        this.checked = checked;
        // A detached view gets no frames, so the state is applied at once instead of waiting for a
        // draw.
        if (animated && isAttachedToWindow()) {
            animationStart = SystemClock.uptimeMillis();
        } else {
            animationStart = 0;
            progress = checked ? 1f : 0f;
        }
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float target = checked ? 1f : 0f;
        if (animationStart != 0) {
            // Animations last 150ms. Checking at 75ms gives step 0.5 and progress 0.5; unchecking
            // at 75ms gives 1 - 0.5, also 0.5, falling towards 0.
            float step = (SystemClock.uptimeMillis() - animationStart) / 150f;
            progress = checked ? Math.min(target, step) : Math.max(target, 1f - step);
            // Once clamped to the target the animation ends; until then, invalidate schedules the
            // next frame.
            if (progress == target) {
                animationStart = 0;
            } else {
                invalidate();
            }
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Inset by 1dp so the 2dp ring stroke, centred on the radius, ends exactly at the edge of
        // size.
        float radius = size / 2f - AndroidUtilities.dp(1);
        canvas.drawCircle(cx, cy, radius, ringPaint);
        if (progress > 0f) {
            // The fill grows from the centre and the check mark fades in with the same progress;
            // at 0.5 the fill has half the radius and the mark has alpha 127.
            canvas.drawCircle(cx, cy, radius * progress, fillPaint);
            checkPaint.setAlpha((int) (255 * progress));
            checkPath.reset();
            // The check points are fractions of the radius, so the mark scales with size.
            checkPath.moveTo(cx - radius * 0.45f, cy);
            checkPath.lineTo(cx - radius * 0.1f, cy + radius * 0.35f);
            checkPath.lineTo(cx + radius * 0.5f, cy - radius * 0.3f);
            canvas.drawPath(checkPath, checkPaint);
        }
    }
}
