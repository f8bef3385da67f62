package app.download2;

import android.text.TextUtils;

import downloads.MediaItem;

/**
 * Plain holder with public mutable fields and no validation. The path getters read the fields as
 * they are at call time.
 */
public class DownloadItem {

    public int priority;
    public long createdAt;
    public long updatedAt;
    public long lastAccessTime;
    public int sortOrder;
    public String pageUrl;
    public String videoUrl;
    public String videoExt;
    public String audioExt;
    public String formatId;
    public String fileName;
    public String title;
    public int status;
    public int progress;
    public long totalSize;
    public long downloadedBytes;
    public String author;
    public String description;
    public String thumbnailUrl;
    public String category;
    public long duration;
    public MediaItem extraInfo;
    public int retryCount;
    public int connections;
    public String errorMessage;
    public long startTime;
    public long endTime;
    public String userAgent;
    public String cookies;
    public String referer;
    public String sourceName;


    /**
     * Concatenation turns a null field into the text null, e.g. fileName a, formatId 140, audioExt
     * m4a gives home/a.140.m4a.
     */
    public String getRawPath() {
        return "/data/data/com.talmeria.videouget/files/home/" + fileName + "." + formatId + "." + audioExt;
    }

    /**
     * Uses title, not formatId, as the middle part, with the video extension.
     */
    public String getTempPath() {
        return "/data/data/com.talmeria.videouget/files/home/" + fileName + "." + title + "." + videoExt;
    }

    public String getAudioPath() {
        return "/data/data/com.talmeria.videouget/files/home/" + fileName + ".convert.mp3";
    }

    public String getMergedPath() {
        // fileName is not checked, so a null fileName still yields a path containing null.
        if (
            TextUtils.isEmpty(title) ||
            TextUtils.isEmpty(formatId) ||
            TextUtils.isEmpty(videoExt) ||
            TextUtils.isEmpty(audioExt)
        ) return "";

        String mergedExt = "mkv";

        // Comparisons ignore case: video MP4 with audio m4a gives mp4, video mp4 with audio webm
        // falls back to mkv.
        if (videoExt.equalsIgnoreCase("mp4") || videoExt.equalsIgnoreCase("3gp")) {
            mergedExt = audioExt.equalsIgnoreCase("m4a")
                ? "mp4"
                : "mkv";
        } else if (videoExt.equalsIgnoreCase("webm")) {
            // webm stays only when both streams are webm. Every other pairing, including unknown
            // video extensions, ends as mkv.
            mergedExt = audioExt.equalsIgnoreCase("webm")
                ? "webm"
                : "mkv";
        }

        return "/data/data/com.talmeria.videouget/files/home/" + fileName + "_merged." + mergedExt;
    }
}
