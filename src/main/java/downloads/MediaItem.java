package downloads;

import android.text.TextUtils;

import java.io.File;

import app.core.ThemeColors;

public abstract class MediaItem {
    /**
     * Computed once at class load from the theme color, at half alpha.
     */
    public static int defaultBackgroundColor = ThemeColors.withAlpha(ThemeColors.getColor("mediaDefaultBackground"), 0.5f);
    public float aspectRatio = -1.0f;
    public String caption;
    public int errorCode;
    public String fileName;
    public String filePath;
    public int groupId;
    public long downloadedBytes;
    public String mimeType;
    public int orientation;
    public float[] padding = new float[4];
    public float progress;
    public int sourceId;
    public int status;
    public String thumbnailPath;
    public String thumbnailUrl;
    public long totalBytes;
    public String url;

    /**
     * Derived from filePath, not the fileName field. A null or empty path gives "".
     */
    public String getFileName() {
        if (TextUtils.isEmpty(this.filePath)) {
            return "";
        }
        return new File(this.filePath).getName();
    }

    /**
     * Splits at the last dot: "clip.final.mp4" gives ["clip.final", "mp4"]. A name with no dot
     * gives [name, ""].
     */
    public String[] splitName() {
        String localFileName = getFileName();
        String[] splitName = new String[]{localFileName, ""};
        int dotIndex = localFileName.lastIndexOf(46);
        if (dotIndex != -1) {
            splitName[0] = localFileName.substring(0, dotIndex);
            splitName[1] = localFileName.substring(dotIndex + 1);
        }
        return splitName;
    }

    /**
     * Replaces padding with a new zeroed array rather than clearing the old one.
     */
    public void resetProgress() {
        this.progress = 0.0f;
        this.errorCode = 0;
        this.padding = new float[4];
    }

    /**
     * Progress, padding, thumbnails and url keep their previous values.
     */
    public void populate(int sourceId, String fileName, int groupId, String filePath, long totalBytes, int status, String mimeType, long downloadedBytes) {
        this.sourceId = sourceId;
        this.fileName = fileName;
        this.groupId = groupId;
        this.filePath = filePath;
        this.totalBytes = totalBytes;
        this.status = status;
        this.mimeType = mimeType;
        this.downloadedBytes = downloadedBytes;
    }
}
