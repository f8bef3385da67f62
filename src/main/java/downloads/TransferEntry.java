package downloads;

import data.local.PlayListItem;

public class TransferEntry {
    public int code;
    public int index;
    public MediaItem item;
    public int kind;
    public long rowId;
    public long size;

    /**
     * Copies row fields only. The item stays null until it is assigned.
     */
    public static TransferEntry fromRecord(PlayListItem item) {
        TransferEntry entry = new TransferEntry();
        entry.rowId = item.id;
        entry.size = item.playlistId;
        entry.code = item.mediaId;
        entry.index = item.nextMediaId;
        entry.kind = item.mediaType;
        return entry;
    }
}
