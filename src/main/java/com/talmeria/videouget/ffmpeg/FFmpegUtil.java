/*
 * Builds ffmpeg argument strings for audio extraction and stream muxing; -y lets ffmpeg overwrite
 * an existing output file.
 */
package com.talmeria.videouget.ffmpeg;

/**
 * Builds the ffmpeg command lines that {@link FFmpegCmd#execute} runs. Paths are quoted, so they
 * may hold spaces.
 */
public class FFmpegUtil {

    /**
     * The audio of a media file as MP3.
     */
    public static String extractAudio(String input, String output) {
        return "ffmpeg -y -i " + quote(input) + " -vn -c:a libmp3lame -q:a 2 " + quote(output);
    }

    /**
     * The video of one file with the audio of another; copy keeps both streams as they are.
     */
    public static String mediaMux(String video, String audio, boolean copy, String output) {
        // -map takes the first video stream of the first input and the first audio stream of the
        // second; without copy, ffmpeg re-encodes with its defaults.
        return "ffmpeg -y -i " + quote(video) + " -i " + quote(audio) + " -map 0:v:0 -map 1:a:0"
                + (copy ? " -c copy " : " ") + quote(output);
    }

    private static String quote(String path) {
        // Backslashes are escaped before quotes so the added escapes are not doubled; split in
        // FFmpegCmd undoes both, so a"b\c comes back unchanged.
        return "\"" + path.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
