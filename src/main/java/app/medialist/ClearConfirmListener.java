/*
 * Handles the OK button of the clear dialog: it asks PlaylistManager to clear the fragment's batch
 * asynchronously, then leaves selection mode through the shared SelectionActions.
 */
package app.medialist;

import android.content.DialogInterface;

import app.playlist.PlaylistManager;

class ClearConfirmListener implements DialogInterface.OnClickListener {

	ClearConfirmListener(SelectionActions actions) {
		this.selectionActions = actions;
	}

	final SelectionActions selectionActions;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		PlaylistManager.getInstance().clearPlaylistAsync(selectionActions.fragment.batch);
		selectionActions.onActionDone();
	}
}
