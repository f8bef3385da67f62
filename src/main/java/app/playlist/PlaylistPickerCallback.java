/*
 * Listener for AddToPlayListDialog that holds the context, items, callback and dialog used by the
 * follow-up tasks. Picking a playlist queues AddToPlaylistTask on MiscUtils.dbQueue. Creating a
 * playlist opens the create dialog with SelectedPlaylistCallback, which reports the new playlist
 * once it exists.
 */
package app.playlist;

import threading.MiscUtils;

import android.content.Context;

import java.util.List;

import downloads.TransferBatch;

class PlaylistPickerCallback implements AddToPlayListDialog.OnPlayListSelectedListener {
    final PlaylistManager manager;
    final Context context;
    final List items;
    final PlaylistManager.CreateCallback callback;
    final AddToPlayListDialog dialog;

    PlaylistPickerCallback(PlaylistManager outerClass, Context context,
                           List items, PlaylistManager.CreateCallback callback, AddToPlayListDialog dialog) {
        this.manager = outerClass;
        this.context = context;
        this.items = items;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onPlayListSelected(TransferBatch playlist) {
        // Only queues the work; the dialog stays open until AddToPlaylistDoneTask dismisses it.
        MiscUtils.dbQueue.postRunnable(new AddToPlaylistTask(this, playlist));
    }

    @Override
    public void onCreatePlayList() {

        // Without a context no dialog can be built, so the request is dropped.
        if (context != null) {
            PlaylistManager.getInstance().showCreatePlaylistDialog(context, items, new SelectedPlaylistCallback(this));
        }
    }
}
