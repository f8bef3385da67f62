package com.talmeria.videouget;

import java.io.File;

import mediastore.MediaStoreProvider;

import org.robolectric.Robolectric;

/**
 * The host's part before the app runs: the files directories that the code names by their literal
 * paths, and the device's media store (the stand-in provider on the "media" authority).
 */
public final class AppHost {

    public static final File FILES = new File("/data/data/com.talmeria.videouget/files");

    private AppHost() {
    }

    public static void prepare() {
        for (String dir : new String[]{"home", "engine", "usr"}) {
            new File(FILES, dir).mkdirs();
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }
}
