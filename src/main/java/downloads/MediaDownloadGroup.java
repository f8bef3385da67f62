/*
 * A DownloadGroup that also carries a bucket id and a path.
 */
package downloads;

public class MediaDownloadGroup extends DownloadGroup {
    public int bucketId;
    public String path;
}
