/*
 * Links a playlist entry to a media id and the media id that follows it. fromRecord copies the
 * record's fields and leaves item null, which makes TransferBatch.getTotalSize throw until an item
 * is assigned.
 */
package downloads;

import data.local.PlayListItem;

public class TransferEntry {
    public int mediaId;
    public int nextMediaId;
    public MediaItem item;
    public int mediaType;
    public long id;
    public long playlistId;

    public static TransferEntry fromRecord(PlayListItem item) {
        TransferEntry entry = new TransferEntry();
        entry.id = item.id;
        entry.playlistId = item.playlistId;
        entry.mediaId = item.mediaId;
        entry.nextMediaId = item.nextMediaId;
        entry.mediaType = item.mediaType;
        return entry;
    }
}
