/*
 * Holds three absolute paths under the app's private data directory, in a fixed-size list that
 * rejects add and remove calls.
 */
package app.storage;

import java.util.Arrays;
import java.util.List;

public final class TempFilePaths {
    public static final List<String> paths = Arrays.asList(
        "/data/data/com.talmeria.videouget/files/usr/tmp",
        "/data/data/com.talmeria.videouget/files/usr/etc/config/env.tmp",
        "/data/data/com.talmeria.videouget/files/usr/etc/config/env"
    );
}
