package downloads;

/**
 * Adds a title and description to the shared MediaItem fields.
 */
public class ImageItem extends MediaItem {
    public String artist;
    public String album;
    /**
     * The music search query this item last matched.
     */
    public String highlight;
}
