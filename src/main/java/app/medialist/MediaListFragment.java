/*
 * Shows the items of one TransferBatch as a swipe-to-refresh list of rows, and lets the user play
 * or open an item or select several items for menu actions. Data moves in one direction: sortItems
 * copies playlist.getItems() into allItems and sorts it using the settings stored in MediaLibrary.
 * applyItems then copies allItems into items, which is the list MediaAdapter reads.
 * NotificationCenter events trigger that re-sort and re-apply, or a partial rebind of rows. The
 * fragment, the adapter and SelectionCallbacks all share selectionMode and selectedItems, and
 * adapter, miniPlayerView and the list views exist only after createView has run.
 */
package app.medialist;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core.LocaleUtils;
import layout.LayoutParamsFactory;
import app.miniplayer.MiniPlayerView;
import app.playlist.MediaActionDialog;
import app.playlist.MediaLibrary;
import app.playlist.PlaylistManager;
import app.screen.AbstractActionBarPage;
import app.screen.SwipeListFragment;
import app.ui.DownloadTaskView;
import app.ui.MediaOptionView;
import app.ui.MediaRow;
import widgets.CustomRecyclerView;
import audioplayer.PlaybackController;
import com.talmeria.videouget.R;
import com.talmeria.videouget.video.VideoViewer;
import downloads.MediaItem;
import downloads.TransferBatch;
import downloads.VideoItem;
import threading.AndroidUtilities;
import threading.NotificationCenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaListFragment extends SwipeListFragment implements NotificationCenter.EventListener {
    /**
     * items is the list the adapter displays, and allItems is the sorted staging copy; the two
     * only match after applyItems copies allItems into items.
     */
    private List<MediaItem> items = new ArrayList<>();
    private List<MediaItem> allItems = new ArrayList<>();
    private TransferBatch playlist;
    private MiniPlayerView miniPlayerView;

    private MediaAdapter adapter;
    /**
     * True while the select-all button would select every item; selectAllItems reads it to choose
     * between selecting all and clearing.
     */
    private boolean selectAll = true;

    /**
     * Value 1 gives download rows, seen-marking and the video viewer; value 2 gives audio scans,
     * audio events and song texts; other values fall to the non-1 or non-2 branch of each check.
     */
    int mediaType;
    int listId;
    boolean selectionMode;
    /**
     * Holds item references in the order they were picked; contains and remove rely on MediaItem
     * equality.
     */
    List<MediaItem> selectedItems = new ArrayList<>();

    /**
     * Builds no views, so adapter and miniPlayerView stay null until createView.
     */
    public MediaListFragment(TransferBatch playlist, int mediaType, int listId) {
        this.playlist = playlist;
        this.mediaType = mediaType;
        this.listId = listId;
    }

    /**
     * Payload 1 makes every row rebind only its check state. Passing true resets the button so the
     * next select-all selects everything.
     */
    final void exitSelectionMode() {
        selectionMode = false;
        selectedItems.clear();
        toolbar.showNormalBar();
        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), 1);
        updateSelectAllIcon(true);
    }

    /**
     * Rebuilds only allItems; what is shown stays the same until applyItems runs. For example,
     * settings {2, 1} sort by size and then reverse the result. A first value outside 1 to 3 keeps
     * playlist order, though it may still be reversed.
     */
    private void sortItems() {
        allItems.clear();
        allItems.addAll(playlist.getItems());
        // [0] selects the comparator, [1] == 1 reverses the order
        int[] sortSettings = MediaLibrary.getInstance().getSortSettings(mediaType, listId);
        switch (sortSettings[0]) {
            case 1: {
                Collections.sort(allItems, MediaLibrary.BY_TITLE);
                break;
            }

            case 2: {
                Collections.sort(allItems, MediaLibrary.BY_SIZE);
                break;
            }

            case 3: {
                Collections.sort(allItems, MediaLibrary.BY_DURATION);
                break;
            }
        }

        if (sortSettings[1] == 1) {
            Collections.reverse(allItems);
        }
    }

    /**
     * Runs only for mediaType 1. It marks each VideoItem as seen, then posts
     * EVENT_STORED_ITEMS_UPDATED once with the playlist id, even when no item was a VideoItem.
     */
    private void updateStoredItems() {
        if (mediaType == 1) {
            for (MediaItem item : items) {
                if (item instanceof VideoItem) {
                    MediaLibrary.getInstance().markAsSeen((VideoItem) item);
                }
            }

            NotificationCenter.getInstance().postNotification(NotificationCenter.EVENT_STORED_ITEMS_UPDATED, playlist.id);
        }
    }

    /**
     * Flips the membership of the item at index, then rebinds only that row's check state. When
     * every item is selected the icon changes to select-none; for example, picking the third of 3
     * items makes 3 == 3, so false is passed.
     */
    private void toggleSelection(int index) {
        if (selectedItems.contains(items.get(index))) {
            selectedItems.remove(items.get(index));
        } else {
            selectedItems.add(items.get(index));
        }

        adapter.notifyItemChanged(index, 1);
        selectionCountView.setCount(selectedItems.size(), true);
        updateSelectAllIcon(selectedItems.size() != items.size());
    }

    /**
     * Waits 1200 ms for a menu refresh (slow) or 800 ms for a swipe, then starts the matching
     * library scan and schedules the refresh. The spinner is stopped later in onEvent, when a
     * refreshed or scan-finished event arrives.
     */
    final void refreshList(boolean slow) {
        AndroidUtilities.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mediaType == 2) {
                    MediaLibrary.getInstance().startAudioScan();
                } else {
                    MediaLibrary.getInstance().startVideoScan();
                }

                scheduleRefresh(2000);
            }
        }, slow ? 1200 : 800);
    }

    /**
     * Repeated calls alternate. With selectAll true and 5 items, all 5 are selected and the icon
     * switches to select-none; the next call clears the selection and switches it back.
     */
    final void selectAllItems() {
        selectedItems.clear();

        if (selectAll) {
            selectedItems.addAll(items);
        }

        selectionCountView.setCount(selectedItems.size(), true);
        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), 1);
        updateSelectAllIcon(!selectAll);
    }

    /**
     * An index of -1 enters selection mode with nothing selected. The count is set without
     * animation.
     */
    final void startSelection(int index) {
        selectionMode = true;

        if (index >= 0) {
            selectedItems.add(items.get(index));
        }

        selectionCountView.setCount(selectedItems.size(), false);
        toolbar.showSelectionBar();
        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), 1);
    }

    /**
     * Returns early when the state is unchanged, so setIcon runs only on a real switch.
     */
    private void updateSelectAllIcon(boolean selectAll) {
        if (this.selectAll == selectAll) {
            return;
        }

        this.selectAll = selectAll;
        if (selectAll) {
            selectAllButton.setIcon(R.drawable.ic_multi_select_all);
        } else {
            selectAllButton.setIcon(R.drawable.ic_multi_select_none);
        }
    }

    private void applyItemsAnimated(boolean animated) {
        applyItems(animated, false);
    }

    /**
     * The animated path diffs the old rows against the new ones and dispatches fine-grained
     * changes. The other path resets the whole adapter and can jump to the top first. The empty
     * state is configured only when the result is empty.
     */
    private void applyItems(boolean animated, boolean scrollToFirst) {
        if (animated) {
            // A copy is needed because items is cleared and refilled in place, while the diff
            // callback reads both the old and the new list.
            List<MediaItem> previousItems = new ArrayList<>(items);
            items.clear();
            items.addAll(allItems);

            DiffUtil.calculateDiff(new DiffUtil.Callback() {
                @Override
                public int getOldListSize() {
                    return previousItems.size();
                }

                @Override
                public int getNewListSize() {
                    return items.size();
                }

                @Override
                public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                    // Rows are matched by id alone, so a moved item animates as a move rather
                    // than a remove plus insert.
                    return previousItems.get(oldItemPosition).id == items.get(newItemPosition).id;
                }

                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    // Contents count as equal whenever id matches, so an item that keeps its
                    // id is not rebound by this diff even if its fields changed.
                    return areItemsTheSame(oldItemPosition, newItemPosition);
                }
            }).dispatchUpdatesTo(adapter);
        } else {
            // The scroll happens before the data swap, so the list indicator and the list both
            // start at row 0.
            if (scrollToFirst) {
                if (listIndicator != null) {
                    listIndicator.setScrollPosition(0);
                }

                recyclerView.scrollToPosition(0);
            }

            items.clear();
            items.addAll(allItems);

            adapter.notifyDataSetChanged();
        }

        if (items.size() == 0) {
            emptyStateView.setState(false, false);
            // Sticker 3 and the songs text are used for audio, sticker 2 and the video text
            // otherwise; the action button is hidden in both cases.
            emptyStateView.setStickerType(mediaType == 2 ? 3 : 2);
            emptyStateView.messageView.setText(LocaleUtils.getString(mediaType == 2 ? R.string.SongsEmpty : R.string.VideoListEmpty));
            emptyStateView.actionView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the fragment's items and selection fields directly. Row payloads mean: 1 is the check
     * state, 2 is the extra info line, and 100 hides the badge.
     */
    private class MediaAdapter extends CustomRecyclerView.BaseAdapter {
        @Override
        public boolean isViewRecyclable(RecyclerView.ViewHolder holder) {
            return true;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            MediaItem item = items.get(i);
            View view = holder.itemView;
            MediaOptionView mediaOptionView = (MediaOptionView) view;
            mediaOptionView.setMedia(item);
            // The listener captures the item bound at this moment, so the dialog opens for that
            // item. It does nothing once the fragment has lost its activity.
            mediaOptionView.setOnOptionButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() == null) {
                        return;
                    }

                    MediaActionDialog.showForItem(getActivity(), item);
                }
            });

            bindSelectionState(mediaOptionView, i);
            if (view instanceof MediaRow) {
                ((MediaRow) view).refreshExtraInfo();
            }
        }

        /**
         * Option mode 1 shows a check state taken from selectedItems; mode 0 shows every row
         * unchecked.
         */
        private void bindSelectionState(MediaOptionView optionView, int index) {
            if (selectionMode) {
                optionView.setOptionMode(1);
                optionView.setChecked(selectedItems.contains(items.get(index)), true);
            } else {
                optionView.setOptionMode(0);
                optionView.setChecked(false, true);
            }
        }

        /**
         * An empty payload list means a full bind. Otherwise only the first matching kind, checked
         * in the order 1, 2, 100, is applied when several payloads were merged.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else if (payloads.contains(1)) {
                bindSelectionState((MediaOptionView) holder.itemView, position);
            } else if (payloads.contains(2)) {
                View view = holder.itemView;
                if (view instanceof MediaRow) {
                    ((MediaRow) view).refreshExtraInfo();
                }
            } else if (payloads.contains(100)) {
                View view = holder.itemView;
                if (view instanceof DownloadTaskView)
                    ((DownloadTaskView) view).hideBadge();
            }
        }

        /**
         * The view type argument is ignored, and the row class depends on mediaType alone. -1 and
         * -2 are MATCH_PARENT width and WRAP_CONTENT height.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view;
            if (mediaType == 1) {
                view = new DownloadTaskView(viewGroup.getContext());
            } else {
                view = new MediaRow(viewGroup.getContext());
            }
            view.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
            return new CustomRecyclerView.CellViewHolder(view);
        }
    }

    /**
     * The first back press in selection mode only leaves that mode and returns false; otherwise it
     * returns true.
     */
    @Override
    public boolean onBackPressed() {
        if (selectionMode) {
            exitSelectionMode();
            return false;
        } else {
            return true;
        }
    }

    /**
     * The set of observers depends on mediaType, and unregisterListeners removes the same set, so
     * the two must stay in step.
     */
    @Override
    public boolean registerListeners() {
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.EVENT_SCAN_FINISHED);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.EVENT_PLAYLIST_SELECTED);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.EVENT_SORT_CHANGED);
        if (mediaType == 2) {
            NotificationCenter.getInstance().addObserver(this, NotificationCenter.EVENT_SONGS_REFRESHED);
            NotificationCenter.getInstance().addObserver(this, NotificationCenter.EVENT_AUDIO_LIST_CHANGED);
            NotificationCenter.getInstance().addObserver(this, NotificationCenter.EVENT_AUDIO_FAVORITES_CHANGED);
            NotificationCenter.getInstance().addObserver(this, NotificationCenter.EVENT_AUDIO_RECENT_CHANGED);
            NotificationCenter.getInstance().addObserver(this, NotificationCenter.EVENT_VIDEO_SEEN);
        } else {
            NotificationCenter.getInstance().addObserver(this, NotificationCenter.EVENT_VIDEOS_REFRESHED);
        }

        return super.registerListeners();
    }

    @Override
    public void unregisterListeners() {
        super.unregisterListeners();
        // Requires createView to have run, since that is where miniPlayerView is created.
        miniPlayerView.unregisterObservers();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.EVENT_SCAN_FINISHED);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.EVENT_PLAYLIST_SELECTED);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.EVENT_SORT_CHANGED);
        if (mediaType == 2) {
            NotificationCenter.getInstance().removeObserver(this, NotificationCenter.EVENT_SONGS_REFRESHED);
            NotificationCenter.getInstance().removeObserver(this, NotificationCenter.EVENT_AUDIO_LIST_CHANGED);
            NotificationCenter.getInstance().removeObserver(this, NotificationCenter.EVENT_AUDIO_FAVORITES_CHANGED);
            NotificationCenter.getInstance().removeObserver(this, NotificationCenter.EVENT_AUDIO_RECENT_CHANGED);
            NotificationCenter.getInstance().removeObserver(this, NotificationCenter.EVENT_VIDEO_SEEN);
        } else {
            NotificationCenter.getInstance().removeObserver(this, NotificationCenter.EVENT_VIDEOS_REFRESHED);
        }
    }

    @Override
    public void onEvent(int type, final Object... args) {
        if (type == NotificationCenter.EVENT_VIDEOS_REFRESHED || type == NotificationCenter.EVENT_SONGS_REFRESHED ||
                type == NotificationCenter.EVENT_SCAN_FINISHED) {
            // Refresh results are applied only while the spinner shows, which means a refresh the
            // user started. The list is then re-sorted, fully rebound and scrolled to the top.
            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
                stopRefresh();
                sortItems();
                applyItems(false, true);
            }
        } else if (type == NotificationCenter.EVENT_PLAYLIST_SELECTED) {
            // args[0] arrives boxed as a Long; only this fragment's playlist reacts, and it does
            // so with an animated diff.
            long playlistId = (long) args[0];
            if (playlistId == playlist.id) {
                sortItems();
                applyItemsAnimated(true);
            }
        } else if (type == NotificationCenter.EVENT_VIDEO_SEEN) {
            // args[0] is matched against id. Only the first matching row is redrawn.
            int mediaId = (int) args[0];
            int itemIndex = -1;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).id == mediaId) {
                    itemIndex = i;
                    break;
                }
            }

            if (itemIndex != -1 && adapter != null) {
                // A payload-free change makes the adapter run a full bind of that row.
                adapter.notifyItemChanged(itemIndex);
            }
        } else if (type == NotificationCenter.EVENT_SORT_CHANGED) {
            int mode = (int) args[0];
            int id = (int) args[1];

            // Both the media type and the list id must match. The list is redrawn without
            // animation or scrolling.
            if (mediaType == mode && listId == id) {
                sortItems();
                applyItems(false, false);
            }
        } else if (type == NotificationCenter.EVENT_AUDIO_LIST_CHANGED ||
                type == NotificationCenter.EVENT_AUDIO_FAVORITES_CHANGED || type == NotificationCenter.EVENT_AUDIO_RECENT_CHANGED) {
            if (adapter != null) {
                // Payload 2 refreshes only the extra info line on every row.
                adapter.notifyItemRangeChanged(0, adapter.getItemCount(), 2);
            }
        }
    }

    /**
     * The adapter must be attached before sortItems and applyItems run, because applyItems
     * notifies it.
     */
    @Override
    public View createView(Context context) {
        super.createView(context);
        initDefaultActionBar();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList(false);
            }
        });

        adapter = new MediaAdapter();
        recyclerView.setAdapter(adapter);

        recyclerView.setOnItemClickListener(new CustomRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int index) {
                // In selection mode a tap toggles the row. Otherwise the playlist becomes the
                // current one before the item is opened or played.
                if (selectionMode) {
                    toggleSelection(index);
                } else {
                    PlaylistManager.getInstance().setCurrentPlaylist(playlist);
                    if (mediaType == 1) {
                        MediaItem mediaItem = items.get(index);
                        if (mediaItem instanceof VideoItem) {
                            VideoItem videoItem = (VideoItem) mediaItem;
                            // Clears the new flag and hides the badge with payload 100 instead of
                            // a full rebind.
                            if (videoItem.isNew) {
                                videoItem.isNew = false;
                                adapter.notifyItemChanged(index, 100);
                            }
                        }
                        VideoViewer.getInstance().setParentFragment(MediaListFragment.this);
                        VideoViewer.getInstance().openMedia(items.get(index));
                    } else {
                        PlaybackController.getInstance().play(items.get(index));
                    }
                }
            }
        });

        recyclerView.setOnItemLongClickListener(new CustomRecyclerView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int index) {
                if (selectionMode) {
                    toggleSelection(index);
                } else {
                    startSelection(index);
                }

                // Returning true consumes the long press, so no normal click follows it.
                return true;
            }
        });

        miniPlayerView = new MiniPlayerView(context, this);
        contentFrame.addView(miniPlayerView, LayoutParamsFactory.create(-1, -2, Gravity.BOTTOM | Gravity.LEFT));
        // Bottom padding the height of the mini player, with clipping off, lets the last rows
        // scroll above it while the list still draws behind it.
        recyclerView.setPadding(0, 0, 0, MiniPlayerView.getContextViewHeight());
        recyclerView.setClipToPadding(false);

        sortItems();
        applyItems(false, false);

        // Marking items as seen is deferred by 500 ms, after the first bind.
        AndroidUtilities.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateStoredItems();
            }
        }, 500);

        return fragmentView;
    }

    /**
     * Sets the title from the playlist name, hides search, and routes the menu actions to
     * SelectionCallbacks.
     */
    @Override
    public void initDefaultActionBar() {
        super.initDefaultActionBar();

        toolbar.setTitle(playlist.name);
        searchButton.setVisibility(View.GONE);
        bindMenuActions(new SelectionCallbacks(this));
    }

    @Override
    protected boolean hasListIndicator() {
        return true;
    }

    @Override
    protected String getScreenName() {
        // For example, mediaType 2 with listId 5 gives "MediaList-2-5".
        return "MediaList-" + mediaType + "-" + listId;
    }

    @Override
    protected boolean useRefreshLayout() {
        return true;
    }

    /**
     * Bridges the action bar menu to the fragment, through an explicit reference to it.
     */
    class SelectionCallbacks extends AbstractActionBarPage.MenuActions {
        final MediaListFragment fragment;

        SelectionCallbacks(MediaListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected void onBackPressed() {
            // While selecting, back ends the selection instead of leaving the screen.
            if (fragment.selectionMode) {
                onActionDone();
            } else {
                fragment.navigateBack();
            }
        }

        @Override
        protected void onActionDone() {
            fragment.exitSelectionMode();
        }

        @Override
        protected List<MediaItem> getSelectedItems() {
            // Returns a copy, so a caller changing it leaves the fragment's selection untouched.
            return new ArrayList<>(fragment.selectedItems);
        }

        @Override
        protected boolean isConfirmRequired() {
            return false;
        }

        @Override
        protected int getMode() {
            return fragment.mediaType;
        }

        @Override
        protected void onRefresh() {
            // The spinner is turned on before refreshList, so the isRefreshing check in onEvent
            // passes when the scan events arrive. A second request during a refresh is ignored.
            if (fragment.refreshLayout != null && !fragment.refreshLayout.isRefreshing()) {
                fragment.refreshLayout.setRefreshing(true);
                fragment.refreshList(true);
            }
        }

        @Override
        protected void onSelectAll() {
            fragment.selectAllItems();
        }

        @Override
        protected void onSort() {
            if (fragment.getActivity() == null) {
                return;
            }

            MediaLibrary.getInstance().showSortDialog(fragment.getActivity(), fragment.mediaType, fragment.listId);
        }

        @Override
        protected void onSelect() {
            // -1 enters selection mode with no row preselected.
            fragment.startSelection(-1);
        }
    }
}
