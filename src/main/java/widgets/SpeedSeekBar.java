/*
 * Draws a faint track, optional evenly spaced dots, a filled part up to the progress and a round
 * thumb, and turns touches into a progress from 0 to 1. The track is inset by the thumb radius at
 * both ends, and touch mapping and drawing use the same left edge and width. While a drag is
 * active, tracking blocks setProgress, so updates from outside cannot move the thumb under the
 * finger. The delegate hears the drag start, optional moves and a final release, in that order.
 */
package widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import downloads.MediaItem;
import threading.AndroidUtilities;

/**
 * Horizontal seek bar, progress 0 to 1, with optional separator dots. A drag reports the
 * position to the delegate while it moves (with setReportChanges) and once more on release.
 */
public class SpeedSeekBar extends View {

    /**
     * The two users name the callbacks differently; the bar calls both names, each defaults to
     * nothing. The boolean of a change is true for the final position, when the finger lifts.
     */
    public static abstract class SeekBarDelegate {
        public void onProgressChanged(boolean released, float progress) {
        }

        public void onSeekChanged(boolean released, float progress) {
        }

        public void onDragStateChanged(boolean dragging) {
        }

        public void onSeekStateChanged(boolean dragging) {
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SeekBarDelegate delegate;
    /**
     * When false, only the release is reported, not each move.
     */
    private boolean reportChanges;
    private int outerColor = 0xffffffff;
    /**
     * Dots are drawn only when this is above 1, at both ends and evenly between them.
     */
    private int separatorsCount;
    private int lineWidth = AndroidUtilities.dp(2);
    /**
     * Also sets the inset of both track ends, so the thumb never reaches past the padding.
     */
    private final int thumbRadius = AndroidUtilities.dp(6);
    private float progress;
    private boolean tracking;

    public SpeedSeekBar(Context context) {
        super(context);
    }

    public void setDelegate(SeekBarDelegate delegate) {
        this.delegate = delegate;
    }

    public void setReportChanges(boolean reportChanges) {
        this.reportChanges = reportChanges;
    }

    public void setOuterColor(int color) {
        outerColor = color;
        invalidate();
    }

    public void setSeparatorsCount(int count) {
        separatorsCount = count;
        invalidate();
    }

    /** In dp. */
    public void setLineWidth(int width) {
        lineWidth = AndroidUtilities.dp(width);
        invalidate();
    }

    public void setProgress(float progress) {
        setProgress(progress, false);
    }

    /** Ignored while the user drags the thumb. */
    public void setProgress(float progress, boolean animated) {
        if (tracking) {
            return;
        }
        // Clamped so the filled part and thumb stay inside the track.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public boolean isTracking() {
        return tracking;
    }

    /** The bar shows no per-item state (such as buffering); kept for the player's refresh call. */
    public void updateItem(MediaItem item, Object extra) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: a 200 px wide view with no padding and a 12 px thumb radius gives left 12 and
        // width 176; a touch at x = 100 maps to 88 / 176 = 0.5.
        int left = getPaddingLeft() + thumbRadius;
        int width = getWidth() - left - getPaddingRight() - thumbRadius;
        // width <= 0 can occur before layout; the guard avoids dividing by zero or by a negative
        // width.
        float position = width <= 0 ? 0f : Math.max(0f, Math.min(1f, (event.getX() - left) / width));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking the gesture once the thumb is grabbed.
                getParent().requestDisallowInterceptTouchEvent(true);
                tracking = true;
                progress = position;
                notifyDragState(true);
                if (reportChanges) {
                    notifyProgress(false);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    progress = position;
                    if (reportChanges) {
                        notifyProgress(false);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    // On cancel the progress stays at the last position set by DOWN or MOVE.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        progress = position;
                    }
                    tracking = false;
                    // The release is always reported, even with reportChanges off, and it comes
                    // before the drag-end callback.
                    notifyProgress(true);
                    notifyDragState(false);
                    invalidate();
                }
                return true;
        }
        return false;
    }

    private void notifyProgress(boolean released) {
        if (delegate != null) {
            delegate.onProgressChanged(released, progress);
            delegate.onSeekChanged(released, progress);
        }
    }

    private void notifyDragState(boolean dragging) {
        if (delegate != null) {
            delegate.onDragStateChanged(dragging);
            delegate.onSeekStateChanged(dragging);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft() + thumbRadius;
        int width = getWidth() - left - getPaddingRight() - thumbRadius;
        float cy = getHeight() / 2f;
        float thumbX = left + width * progress;

        // The whole track uses the outer colour at alpha 0x40, about a quarter.
        paint.setColor(ColorUtils.setAlphaComponent(outerColor, 0x40));
        canvas.drawRect(left, cy - lineWidth / 2f, left + width, cy + lineWidth / 2f, paint);
        if (separatorsCount > 1) {
            float radius = lineWidth;
            for (int i = 0; i < separatorsCount; i++) {
                // Example: 3 dots over a 176 px track sit at left + 0, 88 and 176.
                canvas.drawCircle(left + width * i / (float) (separatorsCount - 1), cy, radius, paint);
            }
        }
        paint.setColor(outerColor);
        canvas.drawRect(left, cy - lineWidth / 2f, thumbX, cy + lineWidth / 2f, paint);
        // The thumb is enlarged 1.3 times while dragging.
        canvas.drawCircle(thumbX, cy, tracking ? thumbRadius * 1.3f : thumbRadius, paint);
    }
}
