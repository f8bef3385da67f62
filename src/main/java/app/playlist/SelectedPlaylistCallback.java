/*
 * Finishes the picker's create-new branch: once PlaylistManager has created the playlist and added
 * the items, it shows the toast, reports the playlist through onPlaylistPicked and dismisses the
 * picker.
 */
package app.playlist;

import downloads.TransferBatch;

class SelectedPlaylistCallback implements PlaylistManager.SelectCallback {
    final PlaylistPickerCallback parent;

    SelectedPlaylistCallback(PlaylistPickerCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onPlaylistCreated(TransferBatch playlist) {
        parent.manager.showAddedToast(parent.context, parent.items);

        if (parent.callback != null) {
            parent.callback.onPlaylistPicked(playlist);
        }

        parent.dialog.dismiss();
    }
}
