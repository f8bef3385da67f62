/*
 * A DownloadGroup subtype that adds nothing, so only its type distinguishes these groups.
 */
package downloads;

public class PendingDownloadGroup extends DownloadGroup {
}
