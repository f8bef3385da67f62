/*
 * Read and write operations on MediaRecord rows; insert returns the new row id, update the number
 * of rows changed.
 */
package tags;

public interface BookmarkDao {
    /**
     * Returns an empty array, never null, when the table has no rows.
     */
    MediaRecord[] getAll();

    /**
     * Null when no record has this media id.
     */
    MediaRecord getByMediaId(int mediaId);

    long insert(MediaRecord record);

    int update(MediaRecord record);
}
