/*
 * Job for the database queue after a playlist is picked: adds the picker's items through
 * PlaylistManager.addItems, then hands off to AddToPlaylistDoneTask on the UI thread, so the toast
 * and dismissal follow the write.
 */
package app.playlist;

import threading.AndroidUtilities;

import downloads.TransferBatch;

class AddToPlaylistTask implements Runnable {
    final PlaylistPickerCallback parent;
    final TransferBatch playlist;

    AddToPlaylistTask(PlaylistPickerCallback parent, TransferBatch playlist) {
        this.parent = parent;
        this.playlist = playlist;
    }

    @Override
    public void run() {
        PlaylistManager.getInstance().addItems(playlist, parent.items);
        AndroidUtilities.runOnUiThread(new AddToPlaylistDoneTask(this));
    }
}
