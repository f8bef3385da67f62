/*
 * Turns DownloadManager2's active and paused task lists into the rows of a RecyclerView and reacts
 * to taps and long presses on them. rebuildItems fills pendingItems, and updateItems copies that
 * into items, the list the adapter reads, then refreshes the view with a DiffUtil pass or a full
 * refresh. A tap on a task row starts or stops it, or opens its finished file in VideoViewer or
 * PlaybackController; in selection mode it toggles the row in selectedItems instead. bindHeader
 * must run before setupRecycler, and setupRecycler must run before any selection call, because
 * those calls use the adapter, toolbar, counter and menu views. A downloadListChanged event
 * rebuilds the rows once the adapter exists.
 */
package app.download3;

import threading.AndroidUtilities;
import threading.NotificationCenter;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.AppLogger;
import app.core.LocaleUtils;
import app.core.ThemeColors;
import app.download.DownloadManager2;
import app.download2.DownloadItem;
import app.medialist.MusicPlayerFragment;
import app.miniplayer.MiniPlayerView;
import app.playlist.PlaylistManager;
import app.ui.DownloadTaskView;
import audioplayer.PlaybackController;
import ads.downloads.DownloadAdapter;
import com.talmeria.videouget.R;
import com.talmeria.videouget.components.common.NumberTextView;
import com.talmeria.videouget.skeleton.ActionBarView;
import com.talmeria.videouget.skeleton.BaseFragment;
import com.talmeria.videouget.skeleton.SearchToolbar;
import com.talmeria.videouget.video.VideoViewer;
import downloads.ImageItem;
import downloads.MediaItem;
import downloads.TransferBatch;
import downloads.VideoItem;
import widgets.DownloadHeader;
import widgets.CustomRecyclerView;
import files.FileUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Builds the download list from DownloadManager2's active and paused tasks, keeps the selection
 * and handles clicks. Rows with negative id are section headers and can never be selected.
 */
public class DownloadController implements NotificationCenter.EventListener {

    // ===== UI / CORE =====
    private BaseFragment fragment;
    private CustomRecyclerView recycler;
    private LinearLayoutManager layoutManager;
    private ItemAdapter adapter;
    private DownloadHeader header;

    private ActionBarView toolbar;
    private NumberTextView selectionCounter;
    private SearchToolbar menu;

    // ===== DATA =====
    private List<DownloadItem> items = new ArrayList<>();
    /**
     * Staging list that rebuildItems fills. Only updateItems copies it into items, so the adapter
     * never reads a list that is still being built.
     */
    private List<DownloadItem> pendingItems = new ArrayList<>();
    /**
     * Holds the same DownloadItem objects as items and is searched with contains and remove. No
     * code path adds header rows to it, because every adding path skips negative ids.
     */
    private List<DownloadItem> selectedItems = new ArrayList<>();

    // ===== STATE =====
    private boolean selectionMode;
    /**
     * True while the menu shows the select-all icon, so the next selectAll() call selects every
     * task row. False means the next call clears the selection. It starts true, which matches the
     * reset in clearSelection.
     */
    private boolean selectAll = true;

    // =====================================================
    // =======================CONSTRUCTION ====================================
    // =====================================================

    public DownloadController(BaseFragment fragment) {
        // Only the fragment is stored here. The views arrive later through bindHeader, and the
        // adapter is created in setupRecycler.
        this.fragment = fragment;

    }

    // =====================================================
    // =======================UI HANDLERS====================================
    // =====================================================

    private void handleItemClick(Context context, View view, int position) {
        // Positions outside 0..size-1 are ignored, so an out-of-range click does nothing.
        if (position >= 0 && position <= items.size() - 1) {
            DownloadItem item = items.get(position);
            if (selectionMode) {
                toggleSelection(position);
            } else {

                if (item.status == 0) {
                    // These state values start the download; any other value stops it. Both
                    // calls are keyed by id.
                    if (item.state == 0 || item.state == 8 || item.state == 6|| item.state == 13||item.state == 10 || item.state == 12) {
                        DownloadManager2.getInstance().startDownload(item.id);
                    } else {
                        DownloadManager2.getInstance().stopDownload(item.id);
                    }
                    return;
                }
                // Clicks on rows with status 2 do nothing.
                if (item.status == 2) {
                    return;
                }

                if (item.status == 1) {
                    // Without read permission the click only triggers the request and is then
                    // dropped. The user has to tap again after granting it.
                    if (fragment.getParentActivity() != null && fragment.getParentActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        fragment.getParentActivity().requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 4);
                        return;
                    } else {
                        MediaItem mediaItem = item.media;
                        // If media is missing or its file does not exist, the user sees
                        // TryAgain and code 5015 or 5016 is logged.
                        if (mediaItem == null) {
                            Toast.makeText(context, LocaleUtils.getString(R.string.TryAgain), Toast.LENGTH_LONG).show();
                            AppLogger.logError(5015, item.mediaId);
                            return;
                        }
                        if (!FileUtil.exists(mediaItem.filePath, false)) {
                            Toast.makeText(context, LocaleUtils.getString(R.string.TryAgain), Toast.LENGTH_LONG).show();
                            AppLogger.logError(5016);
                            return;
                        }

                        // Finished tasks open the MediaItem they already carry, so no path
                        // building is needed.
                        openMedia(item.media);
                    }
                } else {
                    // The path depends on type: 0 gives temp (empty audioFormatId) or merged, 1
                    // gives raw, 2 gives audio. Any other value leaves it empty, which is logged
                    // as 5022 below.
                    String path = "";
                    if (item.type == 0) {
                        if (TextUtils.isEmpty(item.audioFormatId)) {
                            path = item.getTempPath();
                        } else {
                            path = item.getMergedPath();
                        }
                    } else if (item.type == 1) {
                        path = item.getRawPath();
                    } else if (item.type == 2) {
                        path = item.getAudioPath();
                    }

                    if (TextUtils.isEmpty(path) || !FileUtil.exists(path, false)) {
                        AppLogger.logError(5022, item.type, path);
                        return;
                    }

                    MediaItem mediaItem;
                    // Only type 0 becomes a VideoItem and opens in VideoViewer. Everything
                    // else becomes an ImageItem and goes to PlaybackController.
                    if (item.type == 0) {
                        mediaItem = new VideoItem();
                    } else {
                        mediaItem = new ImageItem();
                    }
                    mediaItem.title = item.title;
                    mediaItem.filePath = path;
                    // A fresh random key is made on every open.
                    mediaItem.key = UUID.randomUUID().toString();
                    // Size is the sum of both parts, e.g. a videoSize of 40 and an audioSize of 5
                    // gives 45.
                    mediaItem.size = item.videoSize+ item.audioSize;
                    openMedia(mediaItem);
                }
                // Reached only after openMedia ran on one of the two branches. Every failure above
                // returns before this line, so nothing is logged for them.
                AppLogger.logInfo(5001, position);
            }
        }
    }

    // =====================================================
    // =======================DATA INTERNAL==================================
    // =====================================================
    private void rebuildItems() {
        // Example: two active tasks and one paused task give [-1, a1, a2, -2, p1], which is five
        // rows. With both lists empty the result is empty and no headers are added.
        pendingItems.clear();
        // each section starts with a header row marked by a negative id
        if (DownloadManager2.getInstance().activeTasks.size() > 0) {
            DownloadItem catItem = new DownloadItem();
            catItem.id = -1;
            pendingItems.add(catItem);
            pendingItems.addAll(DownloadManager2.getInstance().activeTasks);
        }
        if (DownloadManager2.getInstance().pausedTasks.size() > 0) {
            DownloadItem catItem = new DownloadItem();
            catItem.id = -2;
            pendingItems.add(catItem);
            pendingItems.addAll(DownloadManager2.getInstance().pausedTasks);
        }
    }

    private void openMedia(MediaItem item) {
        // The single item is wrapped in a temporary playlist and made current before playback
        // starts, so the player begins from that one-item list.
        TransferBatch playList = PlaylistManager.getInstance().createTemporaryPlaylistFrom(item);
        PlaylistManager.getInstance().setCurrentPlaylist(playList);
        if (item instanceof VideoItem) {
            VideoViewer.getInstance().setParentFragment(fragment);
            VideoViewer.getInstance().openMedia(item);
        } else {
            PlaybackController.getInstance().play(item);
            fragment.presentFragment(new MusicPlayerFragment());
        }
    }

    private void updateItems(boolean animated, boolean empty) {
        if (animated) {
            // The old rows are copied before items is overwritten. items is the adapter's own
            // list, and the callback needs the old and new contents side by side.
            final List<DownloadItem> oldItems = new ArrayList<>(items);
            items.clear();
            items.addAll(pendingItems);
            DiffUtil.calculateDiff(new DiffUtil.Callback() {
                @Override
                public int getOldListSize() {
                    return oldItems.size();
                }

                @Override
                public int getNewListSize() {
                    return items.size();
                }

                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    // areContentsTheSame() gives the same answer as areItemsTheSame(): two rows match when their id is
                    // equal. Header rows keep their identity through -1 and -2.
                    return areItemsTheSame(oldItemPosition, newItemPosition);
                }

                @Override
                public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                    DownloadItem oldItem = oldItems.get(oldItemPosition);
                    DownloadItem newItem = items.get(newItemPosition);
                    // A null on either side counts as a different row, so DiffUtil treats it as a
                    // removal plus an insertion.
                    if (oldItem != null && newItem != null) {
                        return oldItem.id == newItem.id;
                    }
                    return false;
                }
            }).dispatchUpdatesTo(adapter);
        } else {
            items.clear();
            items.addAll(pendingItems);
            adapter.notifyDataSetChanged();
        }

        // With empty set and no rows left, the header's progress and title are hidden, leaving the
        // empty-state header without them.
        if (items.size() == 0 && empty) {
            header.showProgress(false, false);
            header.titleView.setVisibility(View.GONE);

        }
    }

    // =====================================================
    // =======================SELECTION MODE HANDLING=======================
    // =====================================================
    public void clearSelection() {
        // Leaving selection mode drops every selected row. All rows are then rebound with payload
        // 1, the same payload the other selection refreshes use.
        selectionMode = false;
        selectedItems.clear();
        toolbar.hideActionMode();
        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), 1);
        // Resets the icon flag, so the next selectAll() selects every task again.
        updateSelectAllIcon(true);
    }

    public void setupRecycler(Context context) {
        // The adapter is created here, so every method that touches it only works after this call.
        // recycler, header and layoutManager must already be set by bindHeader.
        recycler.setAdapter(adapter = new ItemAdapter());
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // When rows are inserted at the top while the first row is visible, the list
                // scrolls back to position 0. The new rows then show instead of appearing above
                // the viewport.
                if (positionStart == 0 && layoutManager.findFirstVisibleItemPosition() == 0) {
                    recycler.scrollToPosition(0);
                }
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // Same rule for moves that touch position 0, e.g. a task moving from the paused
                // section to the active one at the top.
                if ((fromPosition == 0 || toPosition == 0) && layoutManager.findFirstVisibleItemPosition() == 0) {
                    recycler.scrollToPosition(0);
                }
            }
        });
        recycler.setOnItemClickListener((view, position) -> handleItemClick(context, view, position));
        recycler.setOnItemLongClickListener(new CustomRecyclerView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position) {
                if (selectionMode) {
                    // In selection mode only DownloadTaskView rows toggle. Header rows use other
                    // views and are skipped here, and toggleSelection also rejects them.
                    if ((view instanceof DownloadTaskView)) {
                        toggleSelection(position);
                    }
                } else {
                    startSelection(position);
                }
                // Returning true consumes the long press, so it is not also treated as a plain
                // click.
                return true;
            }
        });

        header.setStickerType(4);
        // The bottom padding equals the mini player's height, and clipping is off. The last rows
        // can scroll clear of the player while earlier rows still draw beneath it.
        recycler.setPadding(0, 0, 0, MiniPlayerView.getContextViewHeight());
        recycler.setClipToPadding(false);

        // The first fill runs without animation, and empty is true so an empty list hides the
        // header's progress and title.
        rebuildItems();
        updateItems(false, true);
    }

    public void deleteSelected() {
        // Header rows are filtered out, so only real tasks reach the delete dialog. If nothing
        // remains, no dialog opens.
        List<DownloadItem> selected = new ArrayList<>();
        for (DownloadItem item : selectedItems) {
            //not category
            if (item.id >= 0) {
                selected.add(item);
            }
        }
        if (selected.size() <= 0) {
            return;
        }
        // No dialog opens when the activity is gone or finishing.
        if (fragment.getParentActivity() == null || fragment.getParentActivity().isFinishing()) {
            return;
        }
        // The selection is cleared only when confirmDelete runs the callback. Cancelling the
        // dialog leaves the selection in place.
        DownloadManager2.getInstance().confirmDelete(fragment.getParentActivity(), selected, new Runnable() {
            @Override
            public void run() {
                clearSelection();
            }
        });
    }

    public boolean isSelecting() {
        return selectionMode;
    }

    public void toggleSelection(int index) {
        // Header rows, which have negative ids, and null rows leave the selection unchanged.
        DownloadItem item = items.get(index);
        if (item == null || items.get(index).id < 0) {
            // ignore category
            return;
        }

        if (selectedItems.contains(items.get(index))) {
            selectedItems.remove(items.get(index));
        } else {
            selectedItems.add(items.get(index));
        }
        adapter.notifyItemChanged(index, 1);
        selectionCounter.setNumber(selectedItems.size(), true);
        // Counts the task rows. For [-1, a, b, -2, c] the count is 3, so selecting all three
        // passes false and switches the icon to select-none.
        int i = 0;
        for (DownloadItem item2 : items) {
            if (item2.id >= 0) {
                i++;
            }
        }
        updateSelectAllIcon(selectedItems.size() != i);
    }

    // =====================================================
    // =======================PUBLIC API=====================================
    // =====================================================

    public boolean handleBack() {
        if (selectionMode) {
            clearSelection();
            return false;
        }
        return true;
    }

    // =====================================================
    // =================EVENT BUS HANDLER===============================
    // =====================================================

    public void registerListener() {
        // Registers for list changes and then refreshes at once.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.downloadListChanged);
        // The tasks may have changed while the list was covered.
        onEvent(NotificationCenter.downloadListChanged);
    }

    public void unregisterListener() {
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.downloadListChanged);
    }

    @Override
    public void onEvent(int id, Object... args) {
        if (id == NotificationCenter.downloadListChanged) {
            // Before setupRecycler has created the adapter, the event is ignored. setupRecycler
            // does its own first fill.
            if (adapter != null) {
                rebuildItems();
                updateItems(true, true);
            }
        }
    }

    /**
     * Example: with rows [-1, a, b, -2, c] and selectAll true, a, b and c are selected and the
     * flag flips to false. The next call only clears the selection and flips the flag back.
     */
    public void selectAll() {
        selectedItems.clear();
        if (selectAll) {
            for (DownloadItem item : items) {
                if (item.id >= 0) {
                    selectedItems.add(item);
                }
            }
        }
        selectionCounter.setNumber(selectedItems.size(), true);
        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), 1);
        // The icon always flips to the opposite action of the one just performed.
        updateSelectAllIcon(!selectAll);
    }

    // =====================================================
    // =======================HEADER==========================================
    // =====================================================

    public void bindHeader(CustomRecyclerView recyclerView,
                           LinearLayoutManager layoutManager, DownloadHeader header,
                           ActionBarView toolbar, NumberTextView selectionCounter,
                           SearchToolbar menu) {
        this.recycler = recyclerView;
        this.layoutManager = layoutManager;
        this.header = header;
        this.toolbar = toolbar;
        this.selectionCounter = selectionCounter;
        this.menu = menu;

        // A null header skips the styling, but the other views are still stored.
        if (header != null) {
            header.actionButton.setTextColor(ThemeColors.getColor("windowBackgroundDarkPrimaryText"));
            header.actionButton.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));

            header.actionButton.setBackground(ThemeColors.createRoundSelectorDrawable(AndroidUtilities.dp(100),
                    ThemeColors.getColor("primary"),
                    ThemeColors.getColor("listSelectorForColor")));


            header.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (fragment.getParentActivity() != null) {
                        AndroidUtilities.showHelpPage(fragment.getParentActivity(), 1);
                    }
                }
            });
            header.actionButton.setText(LocaleUtils.getString(R.string.HowToDownload));
            header.actionButton.setPadding(AndroidUtilities.dp(12), AndroidUtilities.dp(4), AndroidUtilities.dp(12), AndroidUtilities.dp(4));

        }


    }

    // =====================================================
    // =======================SELECTION API==================================
    // =====================================================

    public void enterSelectionMode() {
        // Can be entered with nothing selected, e.g. from the menu's select action. The counter is
        // set without animation in that case.
        selectionMode = true;

        selectionCounter.setNumber(selectedItems.size(), false);

        toolbar.showActionMode();
        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), 1);
    }

    public void startSelection(int index) {
        // Invalid positions and header rows do not start selection mode.
        if (index < 0 || index >= items.size()) return;

        DownloadItem item = items.get(index);
        if (item == null || items.get(index).id < 0) return;

        // The row is added before entering the mode, so the counter shows 1 on its first draw.
        selectedItems.add(item);
        enterSelectionMode();
    }

    public void updateSelectAllIcon(boolean isSelectAll) {
        // Returns early when the flag already matches, so the menu icon is only set when it
        // changes.
        if (selectAll == isSelectAll) return;
        selectAll = isSelectAll;
        menu.setIcon(isSelectAll
                ? R.drawable.ic_multi_select_all
                : R.drawable.ic_multi_select_none);
    }


    // =====================================================
    // =====================ADAPTER===================================
    // =====================================================
    private class ItemAdapter extends DownloadAdapter {
        /**
         * Reads the controller's live lists rather than copies. Any change to items must therefore
         * be followed by a notify call, as updateItems does.
         */
        public ItemAdapter() {
            super(fragment.getParentActivity());
        }

        @Override
        protected List<DownloadItem> getItems() {
            return items;
        }

        @Override
        protected boolean isItemChecked(DownloadItem item) {
            if (item == null) return false;
            return selectedItems.contains(item);
        }

        @Override
        protected boolean isOptionMode() {
            return selectionMode;
        }
    }


}
