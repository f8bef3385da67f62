package downloads;

/**
 * Adds dimensions and a new flag to the shared MediaItem fields.
 */
public class VideoItem extends MediaItem {
    public boolean isNew;
    public int height;
    public int width;
}
