package downloads;

/**
 * Adds dimensions and an animated flag to the shared MediaItem fields.
 */
public class VideoItem extends MediaItem {
    public boolean animated;
    public int height;
    public int width;
}
