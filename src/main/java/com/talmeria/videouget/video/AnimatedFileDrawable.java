/*
 * Reads a video file's duration once at construction, then decodes single frames on demand through
 * one MediaMetadataRetriever until release frees it. getFrame and cancelLoading meet only through
 * the volatile flag: a cancel arriving while a decode runs makes that call return null.
 */
package com.talmeria.videouget.video;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;

/**
 * Decodes single frames of a video file for the seek preview. All calls except cancelLoading run
 * on one background queue; a cancelled load drops the frame that was being decoded.
 */
public class AnimatedFileDrawable {
    private MediaMetadataRetriever retriever;
    private long durationMs;
    /**
     * Volatile because cancelLoading writes it from the UI thread while getFrame reads it on the
     * decoding thread.
     */
    private volatile boolean cancelled;

    /**
     * Only the file is used; the decoder always seeks to the closest key frame.
     */
    public AnimatedFileDrawable(File file, boolean seekable, long startMs) {
        retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration key or a setDataSource failure leaves the duration 0; the
            // retriever stays set, so getFrame still tries and returns null when decoding fails.
            durationMs = duration != null ? Long.parseLong(duration) : 0;
        } catch (Exception e) {
            durationMs = 0;
        }
    }

    public long getDurationMs() {
        return durationMs;
    }

    /**
     * Null when the file has no frame there, when it cannot be read, or when the load was cancelled
     * meanwhile.
     */
    public Bitmap getFrame(long ms) {
        cancelled = false;
        MediaMetadataRetriever r = retriever;
        if (r == null) {
            return null;
        }
        Bitmap bitmap;
        try {
            // Milliseconds become microseconds for the retriever: 2500 ms asks for 2,500,000 µs.
            bitmap = r.getFrameAtTime(ms * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
            bitmap = null;
        }
        return cancelled ? null : bitmap;
    }

    /**
     * Called from the UI thread; the frame in progress is discarded. reset passes true before the
     * drawable is released, a new seek passes false.
     */
    public void cancelLoading(boolean release) {
        cancelled = true;
    }

    public void release() {
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Exception ignore) {
            }
            // After release, getFrame returns null at once.
            retriever = null;
        }
    }
}
