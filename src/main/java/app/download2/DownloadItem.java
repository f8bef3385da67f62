/*
 * Holds one download's state as public mutable fields, with separate video and audio format IDs,
 * extensions, sizes and downloaded counts, and derives working file paths from them. Every path
 * sits in one fixed app-private home directory and is keyed by uuid, so two items with the same
 * uuid share files.
 */
package app.download2;

import android.text.TextUtils;

import downloads.MediaItem;

public class DownloadItem {

    public int mediaId;
    public long id;
    public long createTime;
    public long speed;
    public int percent;
    public String pageUrl;
    public String videoId;
    public String videoExt;
    public String audioExt;
    public String audioFormatId;
    public String uuid;
    public String videoFormatId;
    public int duration;
    public int type;
    public long updateTime;
    public long videoSize;
    public String predictVideoFormatId;
    public String thumbnail;
    public String title;
    public String predictAudioFormatId;
    public long videoDownloadedSize;
    public MediaItem media;
    public int status;
    public int state;
    public String fileName;
    public long audioSize;
    public long audioDownloadedSize;
    public String track;
    public String album;
    public String artist;
    public String format;


    /**
     * Concatenation turns a null field into the text null, e.g. uuid a, audioFormatId 140, audioExt
     * m4a gives home/a.140.m4a.
     */
    public String getRawPath() {
        return "/data/data/com.talmeria.videouget/files/home/" + uuid + "." + audioFormatId + "." + audioExt;
    }

    /**
     * Uses videoFormatId, not audioFormatId, as the middle part, with the video extension.
     */
    public String getTempPath() {
        return "/data/data/com.talmeria.videouget/files/home/" + uuid + "." + videoFormatId + "." + videoExt;
    }

    /**
     * Uses the fixed suffix convert.mp3, independent of the format IDs. For example, uuid a gives
     * home/a.convert.mp3.
     */
    public String getAudioPath() {
        return "/data/data/com.talmeria.videouget/files/home/" + uuid + ".convert.mp3";
    }

    /**
     * Returns an empty string, not null, when any of the four format fields is null or empty.
     */
    public String getMergedPath() {
        // uuid is not checked, so a null uuid still yields a path containing null.
        if (
            TextUtils.isEmpty(videoFormatId) ||
            TextUtils.isEmpty(audioFormatId) ||
            TextUtils.isEmpty(videoExt) ||
            TextUtils.isEmpty(audioExt)
        ) return "";

        // Falls back to mkv unless the pair fits one container: mp4 or 3gp video with m4a audio
        // gives mp4, and webm with webm gives webm. The comparisons ignore case, so MP4 with M4A
        // also gives mp4.
        String mergedExt = "mkv";

        if (videoExt.equalsIgnoreCase("mp4") || videoExt.equalsIgnoreCase("3gp")) {
            mergedExt = audioExt.equalsIgnoreCase("m4a")
                ? "mp4"
                : "mkv";
        } else if (videoExt.equalsIgnoreCase("webm")) {
            mergedExt = audioExt.equalsIgnoreCase("webm")
                ? "webm"
                : "mkv";
        }

        return "/data/data/com.talmeria.videouget/files/home/" + uuid + "_merged." + mergedExt;
    }
}
