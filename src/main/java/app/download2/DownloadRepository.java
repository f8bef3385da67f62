package app.download2;

/**
 * Progress, size and state are looked up by passing the item itself.
 */
public interface DownloadRepository {
    int getProgressValue(DownloadItem item);
    long getTotalSize(DownloadItem item);
    int getState(DownloadItem item);
    DownloadItem[] getAll();
}
