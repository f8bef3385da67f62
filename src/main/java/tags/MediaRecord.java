package tags;

/**
 * A row of music_info: the tags a user gave a song, and its artwork. The content fields are named
 * like the ImageItem fields they are copied to, not like their columns: mimeType is the song title
 * (`title`), description the artist (`artist`), title the album (`album`), thumbnailPath the small
 * artwork URL (`artwork`) and thumbnailUrl the large one (`artwork_big`). An id of 0 is bound as
 * NULL on insert, so the database assigns the row id.
 */
public class MediaRecord {
    public long id;
    public long createdAt;
    public long updatedAt;
    public int mediaId;
    public String mimeType;
    public String description;
    public String title;
    public String thumbnailPath;
    public String thumbnailUrl;
}
