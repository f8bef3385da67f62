package downloads;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import data.local.PlayList;

public class TransferBatch {
    public boolean complete;
    public List<TransferEntry> entries = new ArrayList();
    public SparseArray<TransferEntry> entriesById = new SparseArray();
    public int flags;
    public String label;
    public long sessionId;
    public String source;
    public int version;

    /**
     * Copies header fields only. Entries stay empty and complete stays false until they are
     * filled.
     */
    public static TransferBatch fromRecord(PlayList feed) {
        TransferBatch batch = new TransferBatch();
        batch.sessionId = feed.id;
        batch.flags = feed.type;
        batch.source = feed.name;
        batch.version = feed.mediaId;
        return batch;
    }

    public List<MediaItem> getItems() {
        List<MediaItem> items = new ArrayList();
        for (TransferEntry entry : this.entries) {
            items.add(entry.item);
        }
        return items;
    }

    /**
     * Sums each entry item's downloadedBytes, so an entry whose item is null throws here.
     */
    public long getTotalSize() {
        long size = 0;
        for (TransferEntry entry : this.entries) {
            size += entry.item.downloadedBytes;
        }
        return size;
    }
}
