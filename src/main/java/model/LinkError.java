/*
 * A plain holder of one analysis result, filled field by field from an AnalyzeDTO by fromDto.
 */
package model;

import com.talmeria.videouget.analyze.dto.AnalyzeDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * A successful analysis of a link: what the format sheet shows and a download task copies.
 */
public class LinkError {

    /**
     * The analysed link.
     */
    public String url;
    public String id;
    public String title;
    public String thumbnailUrl;
    public String extractor;
    /**
     * Seconds.
     */
    public int duration;
    public String album;
    public String artist;
    public String track;
    public String localeTags;
    /**
     * Never null after construction; fromDto only adds to it.
     */
    public List<Format> formats = new ArrayList<>();

    /**
     * One choice of the format sheet.
     */
    public static class Format {
        /**
         * 0 video, 1 audio only.
         */
        public int type;
        public int height;
        public long size;
        /**
         * The yt-dlp -f spec.
         */
        public String format;
        public String videoFormatId;
        public String audioFormatId;
    }

    /**
     * Null for a missing result.
     */
    public static LinkError fromDto(AnalyzeDTO dto) {
        if (dto == null) {
            return null;
        }
        // url is not copied from dto, so it is null in the returned result.
        LinkError result = new LinkError();
        result.id = dto.id;
        result.title = dto.title;
        result.thumbnailUrl = dto.thumbnail;
        result.extractor = dto.extractor;
        result.duration = dto.duration;
        result.album = dto.album;
        result.artist = dto.artist;
        result.track = dto.track;
        result.localeTags = dto.localeTags;
        // A null dto.formats leaves formats empty rather than null. Each FormatDTO becomes a new
        // Format in a list the result owns, keeping dto's order and sharing no list with dto.
        if (dto.formats != null) {
            for (AnalyzeDTO.FormatDTO item : dto.formats) {
                Format format = new Format();
                format.type = item.type;
                format.height = item.height;
                format.size = item.size;
                format.format = item.format;
                format.videoFormatId = item.videoFormatId;
                format.audioFormatId = item.audioFormatId;
                result.formats.add(format);
            }
        }
        return result;
    }
}
