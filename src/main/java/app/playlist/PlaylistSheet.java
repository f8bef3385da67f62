/*
 * Shows the current playlist in a bottom sheet where the user can tap an entry, reorder entries by
 * dragging a row's move handle, and delete several entries through a selection mode. The rows come
 * from PlaylistManager's current playlist. When that playlist is missing or empty, a temporary
 * playlist is built around the playing song (sourceType 0) or the shown video media. reloadSongs
 * stages entries in newSongs and updateSongList copies them into songs, which backs the adapter,
 * so the two must run in that order. Deletes and moves go to PlaylistManager's async methods, and
 * the shown list is rebuilt when PLAYLIST_CONTENT_CHANGED arrives. unregisterListeners undoes the
 * six observer registrations made by the constructor.
 */
package app.playlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.talmeria.videouget.R;
import com.talmeria.videouget.components.common.NumberTextView;
import com.talmeria.videouget.skeleton.ActionBarMenu;
import com.talmeria.videouget.skeleton.ActionBarView;
import com.talmeria.videouget.skeleton.BaseBottomSheet;
import com.talmeria.videouget.skeleton.SearchToolbar;
import com.talmeria.videouget.video.VideoViewer;

import app.core.LocaleUtils;
import app.core.ThemeColors;
import app.screen.ListContainerView;
import app.ui.DownloadTaskView;
import app.ui.MediaOptionView;
import app.ui.MediaRow;
import audioplayer.PlaybackController;
import downloads.MediaItem;
import downloads.TransferBatch;
import downloads.TransferEntry;
import layout.LayoutParamsFactory;
import widgets.CustomRecyclerView;
import widget.FastScroller;
import widget.SmoothScroller;
import threading.AndroidUtilities;
import threading.NotificationCenter;

import java.util.ArrayList;
import java.util.List;

public class PlaylistSheet extends BaseBottomSheet implements NotificationCenter.EventListener {

    /**
     * Action bar whose default menu holds check (1) and locate (2), and whose selection menu holds
     * the count label, select-all (3) and delete (4).
     */
    private ActionBarView sheet;
    private ListContainerView listContainer;
    private FastScroller fastScroller;
    /**
     * Drives only drags started from a row's move handle, because PlaylistTouchCallback turns
     * long-press drag off.
     */
    private ItemTouchHelper touchHelper;
    private PlaylistSheet.PlaylistAdapter adapter;

    // Menu items
    private SearchToolbar checkItem;
    /**
     * Its icon flips between select-all and select-none through updateSelectAllIcon.
     */
    private SearchToolbar selectAllItem;
    private SearchToolbar locationItem;

    // Selection mode
    private boolean selectMode;
    /**
     * Animated counter showing selectedSongs.size() while in selection mode.
     */
    private NumberTextView selectedCountView;

    private OnSongClickListener songClickListener;

    /**
     * Entries the adapter shows. swapSongs reorders it in place while a drag is under way.
     */
    private List<TransferEntry> songs = new ArrayList<>();
    /**
     * Staging list filled by reloadSongs and copied into songs by updateSongList.
     */
    private List<TransferEntry> newSongs = new ArrayList<>();

    /**
     * First source and last recorded target of one drag gesture. They reset to -1 at drag start
     * and are sent to moveItemAsync when the drag ends.
     */
    private int dragFrom = -1, dragTo = -1;
    /**
     * Membership is tested with List.contains, so entries are matched by equals.
     */
    private List<TransferEntry> selectedSongs = new ArrayList<>();
    /**
     * True while the select-all icon is shown, meaning the next tap on item 3 selects every entry.
     * It starts true to match the icon set in setupActionBar.
     */
    private boolean allSelected = true;
    private int sourceType; // 0 for audio playback, otherwise video

    /**
     * setupActionBar must run before reloadSongs, because reloadSongs reads the action bar's mode
     * and hides or shows its menu items.
     */
    public PlaylistSheet(Context context, int sourceType, int scrollY) {
        super(context, false);

        this.sourceType = sourceType;

        expanded = true;
        setShowHandle(false);
        setMaxHeight(100);
        setCancelable(false);
        setDraggable(false);
        setBackPressListener(new BackPressListener() {
            @Override
            public boolean onBackPressed() {
                // A back press during selection only leaves selection mode and returns false.
                // Otherwise it returns true.
                if (selectMode) {
                    exitSelectMode();
                    return false;
                }
                return true;
            }
        });

        NotificationCenter.getInstance().addObserver(this, NotificationCenter.PLAYBACK_STATE_CHANGED);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.ITEM_SELECTION_CHANGED);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.ITEM_OPTION_CHANGED);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.ITEM_BACKGROUND_CHANGED);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.PLAYLIST_CONTENT_CHANGED);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.PLAYLIST_DELETED);

        FrameLayout container = new FrameLayout(context);

        setContentView(container);

        setupActionBar(context);
        container.addView(sheet, LayoutParamsFactory.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, -2.0f));

        listContainer = new ListContainerView(context);

        container.addView(listContainer, LayoutParamsFactory.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, 600, Gravity.LEFT | Gravity.TOP));
        ((FrameLayout.LayoutParams) listContainer.getLayoutParams()).topMargin = ActionBarView.getCurrentActionBarHeight();

        listContainer.recyclerView.setSelectorDrawableColor(ThemeColors.getColor("listSelectorDark"));
        listContainer.recyclerView.setVerticalScrollBarEnabled(false);
        fastScroller = new FastScroller(listContainer.recyclerView, listContainer.layoutManager);
        touchHelper = new ItemTouchHelper(new PlaylistSheet.PlaylistTouchCallback());
        touchHelper.attachToRecyclerView(listContainer.recyclerView);
        adapter = new PlaylistSheet.PlaylistAdapter();

        listContainer.recyclerView.setAdapter(adapter);
        listContainer.recyclerView.setOnItemClickListener(this::onItemClick);
        // Outside selection mode, a long press enters selection with the pressed row already
        // selected. Inside it, the long press toggles the row like a tap.
        listContainer.recyclerView.setOnItemLongClickListener(new CustomRecyclerView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position) {
                if (selectMode) {
                    toggleSelection((MediaOptionView) view, position);
                } else {
                    enterSelectMode(position);
                }
                return true;
            }
        });

        setSheetOffset(scrollY);

        // Reload songs from PlaylistManager's current playlist
        reloadSongs();
        // The first fill is not animated, so the whole adapter is refreshed with
        // notifyDataSetChanged.
        updateSongList(false);
    }

    /**
     * Payload 1 rebinds only each row's option mode and check state. Resetting the icon means the
     * next selection session starts with select-all.
     */
    private void exitSelectMode() {
        selectMode = false;
        selectedSongs.clear();
        sheet.hideActionMode();
        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), 1);
        updateSelectAllIcon(true);
    }

    /**
     * Matches a playlist entry by its mediaId against the current media's id. Returns -1 when
     * nothing is playing or no entry matches.
     */
    private int findCurrentIndex() {
        MediaItem media = null;
        if (sourceType == 0) {
            media = PlaybackController.getInstance().getCurrentSong();
        } else {
            media = VideoViewer.getInstance().getCurrentMedia();
        }
        if (media != null) {
            // A linear scan where the first match wins, so duplicate mediaIds resolve to the
            // earliest position.
            for (int index = 0; index < songs.size(); index++) {
                if (songs.get(index).mediaId == media.id) {
                    return index;
                }
            }
        }

        return -1;
    }

    private void setupActionBar(Context context) {
        sheet = new ActionBarView(context);
        sheet.setOccupyStatusBar(false);

        sheet.setTitle(LocaleUtils.getString(R.string.PlayListSheetTitle));
        sheet.setTitleColor(ThemeColors.getColor("windowBackgroundDarkPrimaryText"));
        sheet.setMenuColor(ThemeColors.getColor("windowBackgroundDarkPrimaryText"), false);
        sheet.setMenuColor(ThemeColors.getColor("windowBackgroundDarkPrimaryText"), true);

        ActionBarMenu menu = sheet.getDefaultMenu();
        checkItem = menu.addItem(1, R.drawable.ic_multi_check);
        locationItem = menu.addItem(2, R.drawable.ic_location);

        // The selection menu is shown while action mode is on, and its background is cleared to
        // transparent.
        menu = sheet.getSelectionMenu();
        menu.setBackgroundColor(Color.TRANSPARENT);

        selectedCountView = new NumberTextView(menu.getContext());
        selectedCountView.setTextSize(18);
        selectedCountView.setTypeface(threading.AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        selectedCountView.setTextColor(getThemeColor("windowBackgroundDarkPrimaryText"));
        menu.addView(selectedCountView, LayoutParamsFactory.createWeighted(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f, 18, 0, 0, 0));
        // Swallows every touch on the count label.
        selectedCountView.setOnTouchListener(PlaylistSheet::consumeTouch);

        selectAllItem = menu.addItem(3, R.drawable.ic_multi_select_all);

        menu.addItem(4, R.drawable.ic_delete);

        sheet.setActionBarMenuOnItemClick(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int resId) {
                if (resId == 1) {
                    // -1 enters selection mode with nothing preselected.
                    enterSelectMode(-1);
                } else if (resId == 2 && findCurrentIndex() >= 0) {
                    // Nothing to locate when the playing media is not in the shown list.
                    scrollToPosition(findCurrentIndex(), 0);
                } else if (resId == 3) {
                    // Example with 5 songs and allSelected true: all 5 are selected, the count
                    // shows 5, and allSelected becomes false (select-none icon). The next tap
                    // clears the selection to 0 and flips the icon back.
                    selectedSongs.clear();
                    if (allSelected) {
                        selectedSongs.addAll(songs);
                    }
                    selectedCountView.setNumber(selectedSongs.size(), true);
                    adapter.notifyItemRangeChanged(0, adapter.getItemCount(), 1);
                    updateSelectAllIcon(!allSelected);
                } else if (resId == 4) {
                    if (selectedSongs.size() > 0) {
                        // The copy is needed because exitSelectMode clears selectedSongs right
                        // after the async call is made.
                        List<TransferEntry> tobeRemoved = new ArrayList<>(selectedSongs);
                        PlaylistManager.getInstance().removeItemsAsync(PlaylistManager.getInstance().getCurrentPlaylist(), tobeRemoved);
                        exitSelectMode();
                    }
                }
            }
        });
    }

    private static boolean consumeTouch(View v, MotionEvent e) {
        return true;
    }

    /**
     * Outside selection mode, the tapped entry goes to the listener if one is set. Otherwise the
     * tap is dropped.
     */
    private void onItemClick(View view, int position, float x, float y)
    {
        if (selectMode) {
            toggleSelection((MediaOptionView) view, position);
        } else if (songClickListener != null) {
            songClickListener.onSongClick(songs.get(position));
        }
    }

    /**
     * Only newSongs changes here. songs and the adapter are left alone until updateSongList runs.
     */
    private void reloadSongs() {
        newSongs.clear();

        // Get songs from PlaylistManager's current playlist
        TransferBatch playlist = PlaylistManager.getInstance().getCurrentPlaylist();
        if (playlist != null && playlist.entries.size() != 0) {
            newSongs.addAll(playlist.entries);
        } else {
            TransferBatch group = null;
            if (sourceType == 0) {
                MediaItem song = PlaybackController.getInstance().getCurrentSong();
                if (song != null) {
                    group = PlaylistManager.getInstance().createTemporaryPlaylistFrom(song);
                }
            } else {
                MediaItem media = VideoViewer.getInstance().getCurrentMedia();
                if (media != null) {
                    group = PlaylistManager.getInstance().createTemporaryPlaylistFrom(media);
                }
            }
            if (group != null) {
                newSongs.addAll(group.entries);

                // Making the temporary group current means later delete and move calls, which read
                // getCurrentPlaylist, act on it.
                PlaylistManager.getInstance().setCurrentPlaylist(group);
            }
        }

        // With 0 or 1 entries there is nothing to select or locate. Any open selection is closed,
        // which matches enterSelectMode refusing lists of one or fewer.
        if (newSongs.size() <= 1) {
            if (sheet.isActionModeShowing()) {
                exitSelectMode();
            }

            checkItem.setVisibility(View.GONE);
            locationItem.setVisibility(View.GONE);
        } else {
            checkItem.setVisibility(View.VISIBLE);
            locationItem.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds or removes the entry at position, animates the row's check, updates the count, and
     * keeps the select-all icon in step.
     */
    private void toggleSelection(MediaOptionView itemView, int position) {
        boolean selected = false;
        if (selectedSongs.contains(songs.get(position))) {
            selectedSongs.remove(songs.get(position));
            itemView.setChecked(false, true);
        } else {
            selectedSongs.add(songs.get(position));
            itemView.setChecked(true, true);
        }

        selectedCountView.setNumber(selectedSongs.size(), true);

        // The select-all icon shows whenever not every entry is selected. Example: with 3 songs
        // and 3 selected, selected stays false and the select-none icon appears.
        if (selectedSongs.size() != songs.size()) {
            selected = true;
        }
        updateSelectAllIcon(selected);
    }

    /**
     * Jumps with fastScroller when the target row is not laid out and lies more than 9 positions
     * from the first visible row. Otherwise it scrolls smoothly. Example: first visible 2 and
     * target 20 gives a jump with direction 0 (downward), while target 8 gives a smooth scroll.
     */
    private void scrollToPosition(int position, int offset) {
        int firstPosition;
        View view = listContainer.layoutManager.findViewByPosition(position);
        firstPosition = listContainer.layoutManager.findFirstVisibleItemPosition();

        if (view == null && Math.abs(position - firstPosition) > 9) {
            int scrollDirection;
            if (listContainer.layoutManager.findFirstVisibleItemPosition() < position) {
                scrollDirection = 0;
            } else {
                scrollDirection = 1;
            }
            fastScroller.setScrollDirection(scrollDirection);
            fastScroller.scrollTo(position, offset, false, true);
        } else {
            SmoothScroller smoothScroller = new SmoothScroller(getContext(), 2)
            {
                protected void onStop()
                {
                }
                public void onStart()
                {
                }
            };
            smoothScroller.setTargetPosition(position);
            smoothScroller.setOffset(offset);
            listContainer.layoutManager.startSmoothScroll(smoothScroller);
        }
    }

    /**
     * Refuses lists with one or fewer entries. selectedSongs is not cleared here and relies on
     * exitSelectMode having emptied it.
     */
    private void enterSelectMode(int position) {
        if (songs.size() <= 1) {
            return;
        }

        selectMode = true;
        if (position >= 0) {
            selectedSongs.add(songs.get(position));
        }
        // The count is set without animation because it is the session's starting value.
        selectedCountView.setNumber(selectedSongs.size(), false);

        // Turns on action mode and passes the title, check and locate views along with it.
        sheet.setActionMode(true, null, null, new View[]{sheet.getTitleTextView(), checkItem, locationItem}, null, null, 0);

        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), 1);
    }

    private void updateSelectAllIcon(boolean selectAllIcon) {
        // Returns early when the state is unchanged, so the icon is only reset on a real flip.
        if (allSelected == selectAllIcon) {
            return;
        }
        allSelected = selectAllIcon;
        if (allSelected) {
            selectAllItem.setIcon(R.drawable.ic_multi_select_all);
        } else {
            selectAllItem.setIcon(R.drawable.ic_multi_select_none);
        }
    }

    /**
     * Both paths replace songs with newSongs. The animated path keeps a copy of the old list so
     * DiffUtil can compare it against the new one.
     */
    private void updateSongList(boolean animated) {
        if(animated) {
            List<TransferEntry> oldList = new ArrayList<>(songs);
            songs.clear();
            songs.addAll(newSongs);

            DiffUtil.calculateDiff(new DiffUtil.Callback() {
                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    return areItemsTheSame(oldItemPosition, newItemPosition);
                }

                @Override
                public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                    TransferEntry oldSong = oldList.get(oldItemPosition);
                    TransferEntry newSong = songs.get(newItemPosition);
                    return oldSong.mediaId == newSong.mediaId;
                }

                @Override
                public int getNewListSize() {
                    return songs.size();
                }

                @Override
                public int getOldListSize() {
                    return oldList.size();
                }

            }).dispatchUpdatesTo(adapter);
        } else {
            songs.clear();
            songs.addAll(newSongs);
            adapter.notifyDataSetChanged();
        }

        // The empty-state message is shown only when the list ends up with no entries.
        if(songs.size() == 0) {
            listContainer.emptyView.show(false, false);
            listContainer.emptyView.messageView.setText(LocaleUtils.getString(R.string.SongsEmpty));
            listContainer.emptyView.subtitleView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEvent(int id, Object... args) {
        // Display-only changes rebind rows with payload 2, which repaints the background and extra
        // info without setting the media again.
        if (id == NotificationCenter.ITEM_OPTION_CHANGED || id == NotificationCenter.ITEM_SELECTION_CHANGED || id == NotificationCenter.ITEM_BACKGROUND_CHANGED) {
            if (adapter != null) {
                adapter.notifyItemRangeChanged(0, adapter.getItemCount(), 2);
            }
        } else if (id == NotificationCenter.PLAYLIST_CONTENT_CHANGED || id == NotificationCenter.PLAYLIST_DELETED) {
            if (id == NotificationCenter.PLAYLIST_DELETED) {
                // args[0] holds the deleted playlist's id. The list reloads only when it
                // is the current playlist.
                long playlistId = (long) args[0];
                TransferBatch current = PlaylistManager.getInstance().getCurrentPlaylist();
                if (current != null && current.id == playlistId) {
                    reloadSongs();
                    // The list is rebuilt and animated after the current playlist's entries are
                    // reloaded.
                    updateSongList(true);
                }
            } else {
                reloadSongs();
                updateSongList(true);
            }
        }
    }

    /**
     * Removes exactly the six observations the constructor added. Without this call the sheet
     * stays registered with NotificationCenter.
     */
    public void unregisterListeners() {
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.PLAYBACK_STATE_CHANGED);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.ITEM_SELECTION_CHANGED);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.ITEM_OPTION_CHANGED);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.ITEM_BACKGROUND_CHANGED);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.PLAYLIST_CONTENT_CHANGED);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.PLAYLIST_DELETED);
    }

    public void setSongClickListener(PlaylistSheet.OnSongClickListener songClickListener) {
        this.songClickListener = songClickListener;
    }

    /**
     * The same value is used as both the scroll offset and the top offset.
     */
    public void setSheetOffset(int scrollOffset) {
        super.setScrollOffset(scrollOffset);
        setTopOffset(scrollOffset);
    }

    /**
     * Receives the entry that was tapped outside selection mode.
     */
    public interface OnSongClickListener {
        void onSongClick(TransferEntry song);
    }

    /**
     * Allows vertical drags only and no swipe directions. A drag begins only through
     * onDragHandleTouch.
     */
    public class PlaylistTouchCallback extends ItemTouchHelper.Callback
    {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
        {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target)
        {
            // Called for each step a dragged row passes. swapSongs swaps the two neighbours and
            // records the overall move.
            adapter.swapSongs(source.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public boolean isLongPressDragEnabled()
        {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i)
        {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState)
        {
            // ItemTouchHelper passes a null viewHolder on idle, so only the non-idle branches
            // touch it. Unfreezing the layout lets rows move during the drag.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                listContainer.recyclerView.setLayoutFrozen(false);
                viewHolder.itemView.setPressed(true);
            }
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                // Resetting here lets swapSongs record this drag's first source position.
                dragFrom = -1;
                dragTo = -1;
            }
            if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                // When the gesture ends, the whole drag is sent as one from/to pair rather than
                // one call per step.
                PlaylistManager.getInstance().moveItemAsync(PlaylistManager.getInstance().getCurrentPlaylist()
                        , dragFrom, dragTo);
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive)
        {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
        {
            super.clearView(recyclerView, viewHolder);
            // Clears the pressed state set in onSelectedChanged once the drag is over.
            viewHolder.itemView.setPressed(false);
        }
    }

    /**
     * Payload 1 refreshes option mode and checks. Payload 2 refreshes the highlight and extra
     * info. Without a payload the row gets a full bind.
     */
    private class PlaylistAdapter extends CustomRecyclerView.BaseAdapter
    {
        public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder)
        {
            // Returning true tells RecyclerView to recycle the view even though it still holds
            // transient state.
            return true;
        }

        @Override
        public int getItemCount() {
            return songs.size();
        }

        /**
         * Highlights only the row whose mediaId equals the id of the media now playing or shown.
         */
        private void updateBackground(MediaOptionView listItem, int position) {
            TransferEntry song = songs.get(position);
            boolean playing;
            MediaItem media;
            if (sourceType == 0) {
                media = PlaybackController.getInstance().getCurrentSong();
            } else {
                media = VideoViewer.getInstance().getCurrentMedia();
            }
            playing = media != null && media.id == song.mediaId;
            if (playing) {
                listItem.setBackgroundColor(ThemeColors.getColor("listSelectorDark"));
            } else {
                listItem.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            // A full bind sets the media and then applies selection state and highlight.
            TransferEntry song = songs.get(position);
            MediaOptionView listItem = (MediaOptionView) holder.itemView;
            listItem.setMedia(song.item);
            updateOptionMode(listItem, position);
            updateBackground(listItem, position);
            if (holder.itemView instanceof MediaRow) {
                ((MediaRow)holder.itemView).refreshExtraInfo();
            }
        }

        private void updateOptionMode(MediaOptionView listItem, int position) {
            // Checks are set here without animation. Only toggleSelection animates a check change.
            if (selectMode) {
                listItem.setOptionMode(1);
                listItem.setChecked(selectedSongs.contains(songs.get(position)), false);
            } else {
                listItem.setOptionMode(2);
                listItem.setChecked(false, false);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            // If one batch holds both payloads, payload 1 wins and the background is not refreshed
            // in that pass.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                if (payloads.contains(1)) {
                    MediaOptionView listItem = (MediaOptionView) holder.itemView;
                    updateOptionMode(listItem, position);
                } else if (payloads.contains(2)) {
                    MediaOptionView listItem = (MediaOptionView) holder.itemView;
                    updateBackground(listItem, position);
                    if (holder.itemView instanceof MediaRow) {
                        ((MediaRow)holder.itemView).refreshExtraInfo();
                    }
                }
            }
        }

        /**
         * ACTION_DOWN on the move handle starts the drag. Returning false leaves the touch
         * unconsumed for the handle's own handling.
         */
        private boolean onDragHandleTouch(MediaOptionView listItem, View v, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                touchHelper.startDrag(listContainer.recyclerView.getChildViewHolder(listItem));
            }
            return false;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            MediaOptionView itemView;

            // The row type follows sourceType: MediaRow for audio and DownloadTaskView otherwise.
            // Every row starts in option mode 2.
            if (sourceType == 0) {
                itemView = new MediaRow(parent.getContext(), true);
            } else {
                itemView = new DownloadTaskView(parent.getContext(), true);
            }
            itemView.setOptionMode(2);
            itemView.setOnMoveButtonTouchListener((v, event) -> onDragHandleTouch(itemView, v, event));

            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new CustomRecyclerView.CellViewHolder(itemView);
        }

        /**
         * dragFrom is set once per drag and dragTo is overwritten on each step, both before the
         * bounds check. A downward drag adds one to dragTo. Example: dragging 2 to 5 by the steps
         * 2→3, 3→4, 4→5 leaves dragFrom 2 and dragTo 6. Dragging 5 to 3 leaves dragFrom 5 and
         * dragTo 3.
         */
        private void swapSongs(int srcPosition, int destPosition)
        {
            if (dragFrom == -1) {
                dragFrom = srcPosition;
            }
            dragTo = destPosition;

            if (dragFrom < dragTo) dragTo++;

            if(srcPosition < 0 || destPosition < 0 || srcPosition > songs.size() - 1 || destPosition > songs.size() - 1) {
                return;
            }

            TransferEntry src = songs.get(srcPosition), dest = songs.get(destPosition);

            // Only adjacent rows are swapped at each step, so repeated swaps carry the dragged
            // entry along to its final place.
            songs.set(srcPosition, dest);
            songs.set(destPosition, src);

            notifyItemMoved(srcPosition, destPosition);
        }

    }

}
