/*
 * Routes the toolbar and action-mode events of a PlayListFragment back to it. Back and done leave
 * selection mode, and delete removes the selected entries from the batch. Menu ids 1 and 201 to
 * 204 start selection, open the add screen, queue the whole list next or later, or ask before
 * clearing the batch.
 */
package app.medialist;

import android.content.DialogInterface;

import com.talmeria.videouget.R;
import com.talmeria.videouget.skeleton.AlertDialog;

import app.core.LocaleUtils;
import app.playlist.PlaylistManager;
import app.screen.AbstractActionBarPage;
import downloads.MediaItem;

import java.util.ArrayList;
import java.util.List;

class SelectionActions extends AbstractActionBarPage.MenuActions {

	SelectionActions(PlayListFragment fragment) {
		fragment.super();
		this.fragment = fragment;
	}

	final PlayListFragment fragment;

	@Override
	protected void onBackPressed() {
		if (fragment.inSelectionMode) {
			onActionDone();
		} else {
			fragment.finishFragment();
		}
	}

	@Override
	protected void onActionDone() {
		fragment.exitSelectionMode();
	}

	@Override
	protected void delete(List<MediaItem> items) {
		// Removes a copy of selectedItems, so the exit that follows, which clears the selection,
		// leaves the removal list intact.
		PlaylistManager.getInstance().removeItemsAsync(fragment.batch, new ArrayList<>(fragment.selectedItems));
		onActionDone();
	}

	@Override
	protected List<MediaItem> getSelectedItems() {
		return fragment.toMediaList(fragment.selectedItems);
	}

	@Override
	protected void onOtherMenuItem(int pos) {
		// Id 1 passes -1 so that selection mode opens with nothing selected.
		if (pos == 1) {
			fragment.enterSelectionMode(-1);
		} else if (pos == 201) {
			fragment.openAddSongs();
		} else if (pos == 202) {
			playNext(fragment.toMediaList(fragment.mediaList));
		} else if (pos == 203) {
			playLater(fragment.toMediaList(fragment.mediaList));
		} else if (pos == 204) {
			AlertDialog.DialogBuilder builder = new AlertDialog.DialogBuilder(fragment.getParentActivity());
			builder.setMessage(LocaleUtils.getString(R.string.ClearPlayListCheck));
			builder.setNegativeButton(LocaleUtils.getString(R.string.Cancel), (dialogInterface, i) -> dismissDialog(dialogInterface, i));
			builder.setPositiveButton(LocaleUtils.getString(R.string.OK), new ClearConfirmListener(this));
			fragment.showDialog(builder.create());
		}
	}

	private static void dismissDialog(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	@Override
	protected void onSelectAll() {
		fragment.selectAllItems();
	}

}
