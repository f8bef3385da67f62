/*
 * Holds the fields shared by downloadable media items, which populate fills in a single call. It
 * derives a file name and a name/extension split from filePath. It also clears playback progress
 * state on request.
 */
package downloads;

import android.text.TextUtils;

import java.io.File;

import app.core.ThemeColors;

public abstract class MediaItem {
    /**
     * Computed once when the class loads, from the theme color at half alpha, so later theme
     * changes do not alter it.
     */
    public static int defaultBackgroundColor = ThemeColors.withAlpha(ThemeColors.getColor("mediaDefaultBackground"), 0.5f);
    public float startRatio = -1.0f;
    public String key;
    public int position;
    public String bucketName;
    public String filePath;
    public int id;
    public long size;
    public String title;
    public int color;
    /**
     * Always four heights; resetProgress swaps in a new zeroed array, so any earlier reference
     * keeps the old values.
     */
    public float[] barHeights = new float[4];
    public float progress;
    public int bucketId;
    public int duration;
    public String thumbnailPath;
    public String thumbnailUrl;
    public long date;
    public String searchText;

    /**
     * Derived from filePath. A null or empty path gives "".
     */
    public String getFileName() {
        if (TextUtils.isEmpty(this.filePath)) {
            return "";
        }
        return new File(this.filePath).getName();
    }

    public String[] splitName() {
        String localFileName = getFileName();
        String[] splitName = new String[]{localFileName, ""};
        // 46 is the code for '.', so the split falls at the last dot: "clip.tar.gz" gives
        // "clip.tar" and "gz", while a name without a dot keeps an empty extension.
        int dotIndex = localFileName.lastIndexOf(46);
        if (dotIndex != -1) {
            splitName[0] = localFileName.substring(0, dotIndex);
            splitName[1] = localFileName.substring(dotIndex + 1);
        }
        return splitName;
    }

    public void resetProgress() {
        this.progress = 0.0f;
        this.position = 0;
        this.barHeights = new float[4];
    }

    public void populate(int bucketId, String bucketName, int id, String filePath, long date, int duration, String title, long size) {
        this.bucketId = bucketId;
        this.bucketName = bucketName;
        this.id = id;
        this.filePath = filePath;
        this.date = date;
        this.duration = duration;
        this.title = title;
        this.size = size;
    }
}
