/*
 * Only binds the PlaylistManager's history playlist and the sort arguments to the
 * MediaListFragment constructor; listing, ordering and taps come from that superclass.
 */
package com.talmeria.videouget.video;

import app.medialist.MediaListFragment;
import app.playlist.PlaylistManager;

/**
 * The full watch history: the history playlist as a video list, newest first, under its own sort
 * key (1, 7). A tap plays the video in VideoViewer.
 */
public class VideoHistoryFragment extends MediaListFragment {

    public VideoHistoryFragment() {
        super(PlaylistManager.getInstance().historyPlaylist, 1, 7);
    }
}
