package downloads;

/**
 * Adds a title and description to the shared MediaItem fields.
 */
public class ImageItem extends MediaItem {
    public String description;
    public String title;
}
