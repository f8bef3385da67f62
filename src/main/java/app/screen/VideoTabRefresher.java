/*
 * Menu callbacks for the video tab's action bar, forwarding search, sort, refresh and selection
 * actions to the VideoTabFragment it holds. Selected folders are expanded into their media items
 * for the inherited actions.
 */
package app.screen;

import android.view.View;

import app.playlist.MediaLibrary;

import audioplayer.PlaybackController;

import downloads.MediaItem;
import downloads.TransferBatch;

import java.util.ArrayList;
import java.util.List;

class VideoTabRefresher extends AbstractActionBarPage.MenuActions {
    final VideoTabFragment fragment;

    VideoTabRefresher(VideoTabFragment frg) {
        // MenuActions is an inner class of AbstractActionBarPage, so the fragment is bound to it
        // as its outer instance.
        frg.super();
        this.fragment = frg;
    }

    @Override
    protected int getMode() {
        return 1;
    }


    @Override
    protected List<MediaItem> getSelectedItems() {
        List<MediaItem> items = new ArrayList<>();
        // Each selected folder adds all of its items, in the order the folders were selected.
        for (TransferBatch batch : fragment.selectedVideos) {
            items.addAll(batch.getItems());
        }
        return items;
    }

    @Override
    protected void onSearch() {
        fragment.presentFragment(new SearchFragment());
    }

    @Override
    protected void onSelect() {
        fragment.enterSelectionMode();
    }

    @Override
    protected void onIconClick() {
        // Tapping the action-mode icon leaves selection exactly as finishing an action does.
        onActionDone();
    }

    @Override
    protected void onSort() {
        if (fragment.getParentActivity() == null) return;
        // Type 1 and mode 1 match the sort settings read by loadVideoList and the sortOrderChanged
        // filter in onEvent.
        MediaLibrary.getInstance().showSortDialog(fragment.getParentActivity(),
                1,
                1);
    }

    @Override
    protected boolean isConfirmRequired() {
        return true;
    }

    @Override
    protected void onActionDone() {
        fragment.exitSelectionMode();
    }

    @Override
    protected void onRefresh() {
        // Starts only when refreshLayout.isRefreshing() is false. It shows the indicator itself and passes
        // true, which gives the longer delay.
        if (fragment.refreshLayout != null && !fragment.refreshLayout.isRefreshing()) {
            fragment.refreshLayout.setRefreshing(true);
            fragment.refreshVideos(true);
        }
    }

    @Override
    protected void onSelectAll() {
        fragment.selectAll();
    }


    @Override
    protected boolean updatePlayButtons() {
        // Delete is always hidden on this tab; play next and play later show only while a current
        // song exists.
        fragment.deleteItem.setVisibility(View.GONE);
        if(PlaybackController.getInstance().getCurrentSong() == null) {
            fragment.playNextItem.setVisibility(View.GONE);
            fragment.playLaterItem.setVisibility(View.GONE);
        }else{

            fragment.playNextItem.setVisibility(View.VISIBLE);
            fragment.playLaterItem.setVisibility(View.VISIBLE);
        }
        return super.updatePlayButtons();
    }
}
