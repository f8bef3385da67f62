/*
 * Routes the music page's action-bar menu to the fragment's current tab, identified by
 * TabPagerView ids 1 to 5. getSelectedItems flattens the selection to media items: song rows
 * directly, group rows by expanding each selected TransferBatch. On the playlists tab, delete
 * removes the playlists themselves through PlaylistManager and leaves edit mode through
 * RefreshCallback. Other actions forward to the tab view, the sort dialog or the search screen.
 */
package app.medialist;

import app.playlist.MediaLibrary;
import app.playlist.PlaylistManager;
import app.screen.AbstractActionBarPage;

import downloads.MediaItem;
import downloads.TransferBatch;

import java.util.ArrayList;
import java.util.List;

class MusicTabActions extends AbstractActionBarPage.MenuActions {
    final MusicFragment musicFragment;

    MusicTabActions(MusicFragment fragment) {
        // MenuActions is an inner class, so the qualified super call binds this instance to the
        // given fragment.
        fragment.super();
        musicFragment = fragment;
    }

    @Override
    protected void onActionDone() {
        musicFragment.tabView.exitEditMode(musicFragment.tabView.getCurrentTabId());
    }

    @Override
    protected void onIconClick() {
        musicFragment.tabView.exitEditMode(musicFragment.tabView.getCurrentTabId());
    }

    @Override
    protected void delete(List<MediaItem> items) {
        int tabId = musicFragment.tabView.getCurrentTabId();
        // On tab 2 the selected playlists are deleted as groups rather than their songs; every
        // other tab uses the inherited deletion of the items passed in.
        if (tabId != 2) {
            super.delete(items);
        } else {
            if (musicFragment.getParentActivity() == null) return;
            ArrayList<TransferBatch> selectedPlaylists
                    = new ArrayList<>(musicFragment.playlistsAdapter.selectedItems);
            PlaylistManager.getInstance().confirmDeletePlaylists(musicFragment.getParentActivity(),
                    selectedPlaylists, new RefreshCallback(this));
        }
    }

    @Override
    protected List<MediaItem> getSelectedItems() {
        int tabId = musicFragment.tabView.getCurrentTabId();
        List<MediaItem> allSelected = new ArrayList<>();
        if (tabId == 1) {
            allSelected.addAll(musicFragment.songsAdapter.selectedItems);
        } else {
            // A raw List holds whichever adapter's selection applies, since each group adapter's
            // items are read as TransferBatch and expanded with getItems. An unknown tab id leaves
            // the result empty.
            List ls = null;
            if (tabId == 2) {
                ls = musicFragment.playlistsAdapter.selectedItems;
            } else if (tabId == 3) {
                ls = musicFragment.foldersAdapter.selectedItems;
            } else if (tabId == 4) {
                ls = musicFragment.albumsAdapter.selectedItems;
            } else if (tabId == 5) {
                ls = musicFragment.artistsAdapter.selectedItems;
            }
            if (ls != null) {
                for (Object l : ls) {
                    TransferBatch group = (TransferBatch) l;
                    allSelected.addAll(group.getItems());
                }
            }
        }
        return allSelected;
    }

    @Override
    protected boolean isConfirmRequired() {
        // Confirmation is required only on tabs 3 to 5, where a selected group stands for all of
        // its songs.
        return musicFragment.tabView.getCurrentTabId() != 1
                && musicFragment.tabView.getCurrentTabId() != 2;
    }

    @Override
    protected int getMode() {
        return 2;
    }

    @Override
    protected void onRefresh() {
        musicFragment.tabView.startTabRefresh(musicFragment.tabView.getCurrentTabId());
    }

    @Override
    protected void onSearch() {
        musicFragment.presentFragment(new MusicSearchFragment());
    }

    @Override
    protected void onSelectAll() {
        // The fragment's allSelected flag, the same value the select icon shows, decides whether
        // this selects every row or clears the selection.
        musicFragment.tabView.setAllSelected(
                musicFragment.tabView.getCurrentTabId(),
                musicFragment.allSelected
        );
    }

    @Override
    protected void onSort() {
        if (musicFragment.getParentActivity() == null) return;
        MediaLibrary.getInstance().showSortDialog(musicFragment.getParentActivity(),
                2, musicFragment.tabView.getCurrentTabId());
    }

    @Override
    protected void onSelect() {
        // Passes -1 in place of a row position, while the long-press path passes the pressed row.
        musicFragment.tabView.enterEditMode(musicFragment.tabView.getCurrentTabId(), -1);
    }
}
