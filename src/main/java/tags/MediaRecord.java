/*
 * Plain mutable record whose public fields the DAO copies to and from the table one column at a
 * time.
 */
package tags;

/**
 * A row of music_info: the tags a user gave a song, and its artwork. thumbnailPath is the small
 * artwork URL (`artwork`) and thumbnailUrl the large one (`artwork_big`), as in ImageItem. An id of
 * 0 is bound as NULL on insert, so the database assigns the row id.
 */
public class MediaRecord {
    public long id;
    /**
     * Stored in gmt_create and gmt_update as given; nothing here sets them.
     */
    public long createdAt;
    public long updatedAt;
    public int mediaId;
    public String title;
    public String artist;
    public String album;
    public String thumbnailPath;
    public String thumbnailUrl;
}
