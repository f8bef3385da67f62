/*
 * Groups transfer entries under a playlist record's id, type, name and head media id. It keeps
 * both an ordered list of entries and an index by id. It also offers views of the entries' items
 * and their summed size.
 */
package downloads;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import data.local.PlayList;

public class TransferBatch {
    public boolean stored;
    public List<TransferEntry> entries = new ArrayList();
    public SparseArray<TransferEntry> entriesById = new SparseArray();
    public int type;
    public String label;
    public long id;
    public String name;
    public int headMediaId;

    /**
     * Copies only id, type, name and the record's mediaId, so entries, entriesById, label and
     * stored stay at their defaults for the caller to fill.
     */
    public static TransferBatch fromRecord(PlayList record) {
        TransferBatch batch = new TransferBatch();
        batch.id = record.id;
        batch.type = record.type;
        batch.name = record.name;
        batch.headMediaId = record.mediaId;
        return batch;
    }

    /**
     * Returns a new list in entry order, and a null item is carried through as null.
     */
    public List<MediaItem> getItems() {
        List<MediaItem> items = new ArrayList();
        for (TransferEntry entry : this.entries) {
            items.add(entry.item);
        }
        return items;
    }

    /**
     * Sums each entry item's size, so an entry whose item is null throws here.
     */
    public long getTotalSize() {
        long size = 0;
        for (TransferEntry entry : this.entries) {
            size += entry.item.size;
        }
        return size;
    }
}
