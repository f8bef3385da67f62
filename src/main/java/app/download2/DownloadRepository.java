/*
 * Storage contract for DownloadItem records: insert, update, delete and reading all.
 */
package app.download2;

public interface DownloadRepository {
    int delete(DownloadItem item);
    long insert(DownloadItem item);
    int update(DownloadItem item);
    DownloadItem[] getAll();
}
