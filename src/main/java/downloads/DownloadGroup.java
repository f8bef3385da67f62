package downloads;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * minDate holds the smallest item date, with 0 meaning unset. totalSize sums the items'
 * size.
 */
public abstract class DownloadGroup {
    public ArrayList<MediaItem> items = new ArrayList();
    public SparseArray<MediaItem> itemsById = new SparseArray();
    public long minDate;
    public String name;
    public long totalSize;

    public void addItem(MediaItem item) {
        this.items.add(item);
        // Keyed by id, so an item sharing an id replaces the earlier one in itemsById.
        this.itemsById.put(item.id, item);
        this.minDate = this.minDate == 0 ? item.date : Math.min(this.minDate, item.date);
        this.totalSize += item.size;
    }

    public void removeItem(MediaItem item) {
        this.items.remove(item);
        this.itemsById.remove(item.id);
        // Rescan only when the removed item held the minimum. If the group empties, minDate is
        // unset (0) again.
        if (item.date == this.minDate) {
            this.minDate = 0;
            Iterator it = this.items.iterator();
            while (it.hasNext()) {
                MediaItem next = (MediaItem) it.next();
                this.minDate = this.minDate == 0 ? next.date : Math.min(this.minDate, next.date);
            }
        }
        this.totalSize -= item.size;
    }
}
