/*
 * Shows a rounded thumbnail of one video frame with its time position drawn below it, for a given
 * fraction of the clip. setVideo opens the file on MiscUtils.globalQueue and reports to
 * ReadyListener on the UI thread. seek formats the time and queues extractFrame on the same queue,
 * and extractFrame hands a downscaled copy back to showFrame on the UI thread, which sizes and
 * reveals the view. reset cancels queued work, hides the view and lets the same Uri load again.
 */
package com.talmeria.videouget.video;

import threading.AndroidUtilities;
import threading.MiscUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;

import com.talmeria.videouget.R;

import java.io.File;

public class VideoPreviewView extends View {
    private BitmapShader shader;
    /**
     * Frame displaced by showFrame. It is kept until the next onDraw, when the shader no longer
     * points at it, or until a later showFrame, and recycled there.
     */
    private Bitmap previousFrame;

    private TextPaint timePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String timeText;
    private int timeWidth;
    private Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Drawable placeholder;
    private Runnable loadTask;
    private Runnable frameTask;
    private Uri videoUri;
    private AnimatedFileDrawable drawable;
    /**
     * Fraction asked for by extractFrame before loadVideo created the drawable. 0 means nothing is
     * pending, so a seek to exactly 0 is not replayed.
     */
    private float pendingProgress;
    private long durationMs;
    private Bitmap frame;
    private RectF frameRect = new RectF();
    /**
     * Last group of five steps that seek let through. For any non-negative progress, -1 lets the
     * first throttled seek pass, since groups start at 0.
     */
    private int lastStep = -1;
    private int stepCount;

    private Paint shaderPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private RectF viewRect = new RectF();
    private Matrix shaderMatrix = new Matrix();

    private boolean ready;
    private ReadyListener listener;

    public VideoPreviewView(Context context, ReadyListener listener) {
        super(context);

        // Stays hidden until showFrame has a first frame to size the view from.
        setVisibility(View.INVISIBLE);

        placeholder = context.getResources().getDrawable(R.drawable.videopreview);

        timePaint.setTextSize(AndroidUtilities.dp(13));
        timePaint.setColor(0xffffffff);

        this.listener = listener;
    }

    private void releaseDrawable() {
        pendingProgress = 0;
        if (drawable != null) {
            drawable.release();
            drawable = null;
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Runs on the UI thread. ready is set and the listener told only if a drawable still exists at
     * that moment.
     */
    private void notifyReady() {
        loadTask = null;
        if (drawable != null) {
            ready = true;
            listener.onReady();
        }
    }

    /**
     * Runs on the background queue, so opening the file and reading its duration stay off the UI
     * thread.
     */
    private void loadVideo(final Uri uri) {
        String videoPath = uri.getPath();
        drawable = new AnimatedFileDrawable(new File(videoPath), true, 0);
        durationMs = drawable.getDurationMs();
        // Replays a position that extractFrame recorded while no drawable existed. Step 0 skips
        // the throttle, which already counted that position.
        if (pendingProgress != 0) {
            seek(pendingProgress, 0);
            pendingProgress = 0;
        }
        AndroidUtilities.runOnUiThread(this::notifyReady);
    }

    /**
     * A null Uri, or the one already set, is ignored. reset clears videoUri so the same file can
     * be loaded again.
     */
    public void setVideo(final Uri uri) {
        if (uri != null && !uri.equals(videoUri)) {
            videoUri = uri;
            MiscUtils.globalQueue.postRunnable(loadTask = () -> loadVideo(uri));
        }
    }

    private void showFrame(Bitmap bitmap) {
        if (bitmap != null) {
            // If the spare frame was never drawn over, it is recycled now, so no more than two old
            // bitmaps pile up.
            if (frame != null) {
                if (previousFrame != null) {
                    previousFrame.recycle();
                }
                previousFrame = frame;
            }

            frame = bitmap;

            shader = new BitmapShader(frame, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(shaderMatrix);
            shaderPaint.setShader(shader);

            invalidate();

            // Fits the frame's aspect ratio into a dp(150) box. At density 3, a 300x168 frame
            // gives a ratio of about 1.79, so the view becomes 450 wide and about 252 high.
            int W = AndroidUtilities.dp(150);
            float ratio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
            int w;
            int h;
            if (ratio > 1) {
                w = W;
                h = (int) (W / ratio);
            } else {
                h = W;
                w = (int) (W * ratio);
            }
            ViewGroup.LayoutParams params = getLayoutParams();
            if (getVisibility() != View.VISIBLE || params.width != w || params.height != h) {
                params.width = w;
                params.height = h;
                setVisibility(View.VISIBLE);
                requestLayout();
            }
        }
        // Also cleared when extraction produced no bitmap; the old frame then stays on screen.
        frameTask = null;
    }

    private void extractFrame(final float progress, long progressMs) {
        if (drawable == null) {
            pendingProgress = progress;
            return;
        }

        // The longer side is scaled to size. With dp(100)=300, a 1920x1080 frame gives scale 6.4,
        // W 300 and H 168. 200 is the lower bound on low-density screens.
        int size = Math.max(200, AndroidUtilities.dp(100));
        Bitmap bitmap = drawable.getFrame(progressMs);

        if (bitmap != null) {

            int W;
            int H;
            if (bitmap.getWidth() > bitmap.getHeight()) {
                float scale = bitmap.getWidth() / (float) size;
                W = size;
                H = (int) (bitmap.getHeight() / scale);
            } else {
                float scale = bitmap.getHeight() / (float) size;
                H = size;
                W = (int) (bitmap.getWidth() / scale);
            }

            try {
                Bitmap result = BitmapCreator.create(W, H, Bitmap.Config.ARGB_8888);
                frameRect.set(0, 0, W, H);
                Canvas canvas = new Canvas(result);
                canvas.drawBitmap(bitmap, null, frameRect, bitmapPaint);
                canvas.setBitmap(null);
                bitmap = result;
            } catch (Throwable ignore) {
                bitmap = null;
            }
        }

        final Bitmap frameBitmap = bitmap;
        AndroidUtilities.runOnUiThread(() -> showFrame(frameBitmap));
    }

    public void reset() {
        if (loadTask != null) {
            MiscUtils.globalQueue.cancelRunnable(loadTask);
            loadTask = null;
        }

        if (frameTask != null) {
            MiscUtils.globalQueue.cancelRunnable(frameTask);
            frameTask = null;
        }

        // Only loading is cancelled here. Releasing the drawable is queued on the background queue
        // instead of being done on the UI thread.
        AnimatedFileDrawable drawable = this.drawable;
        if (drawable != null) {
            drawable.cancelLoading(true);
        }
        MiscUtils.globalQueue.postRunnable(this::releaseDrawable);

        setVisibility(View.INVISIBLE);
        frame = null;
        shader = null;
        invalidate();
        lastStep = -1;
        videoUri = null;
        ready = false;
    }

    public void seek(float progress, int step) {

        // only refresh once the position enters another group of five steps
        if (step != 0) {
            stepCount = step;
            // With step 100, progress 0.13 and 0.14 give 13/5 and 14/5, both 2, so the second call
            // returns early. 0.17 gives 3 and refreshes.
            int newStep = (int) ((step) * progress) / 5;
            if (lastStep == newStep) {
                return;
            }
            lastStep = newStep;
        }

        // The label counts whole seconds: durationMs 90000 and progress 0.5 give 45000 ms, passed
        // on as 45.
        final long progressMs = (long) (durationMs * progress);
        timeText = AndroidUtilities.formatTime((int) (progressMs / 1000));
        timeWidth = (int) Math.ceil(timePaint.measureText(timeText));
        invalidate();

        // An extraction still queued for an older position is dropped before the new one is
        // posted. The drawable's loading is cancelled with false, where reset passes true.
        if (frameTask != null) {
            MiscUtils.globalQueue.cancelRunnable(frameTask);
        }
        AnimatedFileDrawable drawable = this.drawable;
        if (drawable != null) {
            drawable.cancelLoading(false);
        }

        MiscUtils.globalQueue.postRunnable(frameTask = () -> extractFrame(progress, progressMs));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // By now the shader uses the current frame, so the displaced one is freed.
        if (previousFrame != null) {
            previousFrame.recycle();
            previousFrame = null;
        }

        if (frame == null || shader == null) {
            return;
        }

        shaderMatrix.reset();

        // Scales from bitmap pixels to view width, e.g. 450/300 = 1.5. Because showFrame sized the
        // view to the frame's ratio, the same scale also fits the height.
        float scale = getMeasuredWidth() / (float) frame.getWidth();
        shaderMatrix.preScale(scale, scale);
        // The shader keeps a copy of the matrix, so the new scale is handed over again.
        shader.setLocalMatrix(shaderMatrix);

        viewRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());

        canvas.drawRoundRect(viewRect, AndroidUtilities.dp(6), AndroidUtilities.dp(6), shaderPaint);

        // The placeholder is drawn over the frame at full view size, under the time label.
        placeholder.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
        placeholder.draw(canvas);

        // Centred using timeWidth from seek, with the baseline dp(9) above the bottom edge.
        canvas.drawText(timeText, (getMeasuredWidth() - timeWidth) / 2f, getMeasuredHeight() - AndroidUtilities.dp(9), timePaint);
    }

    public interface ReadyListener {
        void onReady();
    }
}
