package downloads;

/**
 * Adds a title and description to the shared MediaItem fields.
 */
public class ImageItem extends MediaItem {
    public String description;
    public String title;
    /**
     * The music search query this item last matched.
     */
    public String highlight;
}
