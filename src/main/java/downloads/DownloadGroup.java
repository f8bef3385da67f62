package downloads;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * minDate holds the smallest item totalBytes, with 0 meaning unset. totalSize sums the items'
 * downloadedBytes.
 */
public abstract class DownloadGroup {
    public ArrayList<MediaItem> items = new ArrayList();
    public SparseArray<MediaItem> itemsById = new SparseArray();
    public long minDate;
    public String name;
    public long totalSize;

    public void addItem(MediaItem item) {
        this.items.add(item);
        // Keyed by groupId, so an item sharing a groupId replaces the earlier one in itemsById.
        this.itemsById.put(item.groupId, item);
        this.minDate = this.minDate == 0 ? item.totalBytes : Math.min(this.minDate, item.totalBytes);
        this.totalSize += item.downloadedBytes;
    }

    public void removeItem(MediaItem item) {
        this.items.remove(item);
        this.itemsById.remove(item.groupId);
        // Rescan only when the removed item held the minimum. If the group empties, minDate is
        // unset (0) again.
        if (item.totalBytes == this.minDate) {
            this.minDate = 0;
            Iterator it = this.items.iterator();
            while (it.hasNext()) {
                MediaItem next = (MediaItem) it.next();
                this.minDate = this.minDate == 0 ? next.totalBytes : Math.min(this.minDate, next.totalBytes);
            }
        }
        this.totalSize -= item.downloadedBytes;
    }
}
