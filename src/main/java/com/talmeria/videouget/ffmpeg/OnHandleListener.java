/*
 * Callbacks for one FFmpegCmd run: one start, then percent updates, then exactly one end.
 */
package com.talmeria.videouget.ffmpeg;

/**
 * Follows one ffmpeg job of {@link FFmpegCmd}; called on the main thread.
 */
public interface OnHandleListener {
    /**
     * Called directly from execute, on the caller's thread, before the process starts.
     */
    void onBegin();

    /**
     * @param percent 0 to 100
     * @param pts     the position reached, in milliseconds
     */
    void onProgress(int percent, int pts);

    /**
     * Also called after a cancel.
     *
     * @param code ffmpeg's exit code
     * @param msg  the last line ffmpeg printed
     */
    void onEnd(int code, String msg);
}
