/*
 * Holds one analysed media entry parsed with Gson: title, artwork and tag fields, plus the list of
 * downloadable formats. Each format tells whether it is video or audio and which yt-dlp format
 * spec fetches it.
 */
package com.talmeria.videouget.analyze.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The analysis result that the engine script (assets/engine/vuganalyze.py) writes as JSON to
 * files/home/analyzeInfo.txt.
 */
public class AnalyzeDTO {
    @SerializedName("id")
    public String id;
    @SerializedName("title")
    public String title;
    @SerializedName("thumbnail")
    public String thumbnail;
    /**
     * yt-dlp's extractor key, e.g. "Generic".
     */
    @SerializedName("extractor")
    public String extractor;
    /**
     * Seconds; 0 when unknown.
     */
    @SerializedName("duration")
    public int duration;
    @SerializedName("album")
    public String album;
    @SerializedName("artist")
    public String artist;
    @SerializedName("track")
    public String track;
    /**
     * Languages of the video, comma separated; may be empty.
     */
    @SerializedName("locale_tags")
    public String localeTags;
    /**
     * Ascending: the last one is the best.
     */
    @SerializedName("formats")
    public List<FormatDTO> formats;

    public static class FormatDTO {
        /**
         * 0 video, 1 audio only.
         */
        @SerializedName("type")
        public int type;
        @SerializedName("height")
        public int height;
        /**
         * Bytes; 0 when unknown.
         */
        @SerializedName("size")
        public long size;
        /**
         * The yt-dlp -f spec: a format id, or "video id,audio id".
         */
        @SerializedName("format")
        public String format;
        @SerializedName("video_format_id")
        public String videoFormatId;
        @SerializedName("audio_format_id")
        public String audioFormatId;
    }
}
