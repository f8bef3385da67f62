/*
 * Shows video folders as a vertical list, headed by a horizontal strip of recently played videos,
 * and lets the user multi-select folder rows. loadVideoList builds sourceVideos and sourceSections
 * from PlaylistManager and the MediaLibrary sort settings. applyLists then copies them into the
 * displayed lists that the two adapters read, either through DiffUtil with animation or by a full
 * reset. NotificationCenter events, pull-to-refresh and sort changes all rerun that pair of calls,
 * and the outer list's header row holds the inner sectionRecycler itself. Selection state lives in
 * selectedVideos and selectionMode, which VideoTabRefresher reads and drives from the menu.
 */
package app.screen;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talmeria.videouget.R;
import com.talmeria.videouget.skeleton.BaseFragment;
import com.talmeria.videouget.video.VideoHistoryFragment;
import com.talmeria.videouget.video.VideoViewer;

import app.core.LocaleUtils;
import app.core.ThemeColors;
import app.medialist.MediaListFragment;
import app.miniplayer.MiniPlayerView;
import app.playlist.MediaActionDialog;
import app.playlist.MediaLibrary;
import app.playlist.PlaylistManager;
import app.ui.FolderRow;
import app.ui.MediaThumbView;

import downloads.MediaItem;
import downloads.TransferBatch;
import downloads.VideoItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import widgets.CustomRecyclerView;

import threading.AndroidUtilities;
import threading.NotificationCenter;

/**
 * Between registerListeners and unregisterListeners it receives NotificationCenter events in
 * onEvent, which either rebuilds both lists or rebinds a single folder row.
 */
public class VideoTabFragment extends ListFragment implements NotificationCenter.EventListener {
    /**
     * Rows the outer adapter reads; they are replaced from sourceVideos only inside applyLists, so
     * adapter positions match what was last dispatched.
     */
    private List<TransferBatch> displayedVideos = new ArrayList<>();
    /**
     * Freshly built folder list from loadVideoList, possibly with a leading -100 header batch; it
     * becomes visible only once applyLists copies it.
     */
    private List<TransferBatch> sourceVideos = new ArrayList<>();

    /**
     * Strip entries the SectionAdapter reads, swapped in by applyLists just like displayedVideos.
     */
    private List<MediaItem> displayedSections = new ArrayList<>();
    /**
     * Up to six history items plus an optional -100 "more" entry, built by loadVideoList.
     */
    private List<MediaItem> sourceSections = new ArrayList<>();

    private VideoAdapter videoAdapter;
    private SectionAdapter sectionAdapter;
    /**
     * Used by the strip's data observer to tell whether the strip is scrolled to its start.
     */
    public LinearLayoutManager sectionLayoutManager;
    private CustomRecyclerView sectionRecycler;
    /**
     * True when READ_EXTERNAL_STORAGE is not granted; it chooses the empty-state text and whether
     * tapping the empty view asks for the permission.
     */
    private boolean noPermission;
    /**
     * Lets checkPermission prompt only once per fragment instance; tapping the empty view can
     * still prompt after that.
     */
    private boolean permissionPromptPending = true;
    /**
     * Package-visible so VideoTabRefresher can expand it into media items; it never holds the
     * header batch, because every method that adds to it skips id -100.
     */
    List<TransferBatch> selectedVideos = new ArrayList<>();
    private boolean selectionMode;
    /**
     * Decides what the next selectAll press does and which icon is shown; it changes only through
     * setSelectAllIcon.
     */
    private boolean selectsAllNext = true;

    public VideoTabFragment(BaseFragment parentFragment) {
        super(parentFragment);
    }

    @Override
    protected String getTabId() {
        return "VideoTab";
    }

    @Override
    protected boolean hasListIndicator() {
        return true;
    }

    @Override
    protected boolean useRefreshLayout() {
        return true;
    }

    @Override
    protected boolean blocksEmptyViewTouches() {
        return false;
    }

    @Override
    protected boolean hasEmptyView() {
        return super.hasEmptyView();
    }


    @Override
    public void initDefaultActionBar() {
        // VideoTabSettings supplies the bar's fixed flags and VideoTabRefresher handles its menu
        // callbacks.
        super.initActionBar(new VideoTabSettings(this));
        actionBar.setTitle(LocaleUtils.getString(R.string.Video));
        bindMenuActions(new VideoTabRefresher(this));
    }

    @Override
    public View createView(Context ctx) {
        super.createView(ctx);

        // Checked before the first load so that applyLists shows the right empty-state text if no
        // folders are found.
        noPermission = getParentActivity().checkSelfPermission(
                "android.permission.READ_EXTERNAL_STORAGE") !=
                PackageManager.PERMISSION_GRANTED;

        initDefaultActionBar();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh passes false, which gives the 800 ms delay instead of the 1200
                // ms used from the menu.
                refreshVideos(false);
            }
        });

        // Bottom padding equals the mini player height, and clipping is off, so the last row can
        // scroll clear of the player while rows still draw under the padding.
        recyclerView.setPadding(0, 0, 0, MiniPlayerView.getContextViewHeight());
        recyclerView.setClipToPadding(false);
        recyclerView.setAdapter(videoAdapter = new VideoAdapter());

        videoAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int count) {
                // If the user is at the top and rows are inserted at index 0, RecyclerView would
                // keep the old first row anchored and push the new rows above the viewport;
                // scrolling to 0 keeps them visible.
                if (positionStart == 0 && layoutManager.findFirstVisibleItemPosition() == 0) {
                    recyclerView.scrollToPosition(0);
                }
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                if ((from == 0 || to == 0) && layoutManager.findFirstVisibleItemPosition() == 0) {
                    recyclerView.scrollToPosition(0);
                }
            }
        });


        recyclerView.setOnItemClickListener(new CustomRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only FolderRow views react, so taps on the header row that hosts the strip are
                // ignored here.
                if (view instanceof FolderRow) {
                    if (selectionMode) {
                        toggleSelection(position);
                    } else {
                        presentFragment(new MediaListFragment(displayedVideos.get(position), 1, 2));
                    }
                }
            }
        });

        recyclerView.setOnItemLongClickListener(new CustomRecyclerView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position) {
                if (view instanceof FolderRow) {
                    // A first long press starts selection with that row; later long presses toggle
                    // rows like taps do, and returning true consumes the press.
                    if (!selectionMode) {
                        startSelection(position);
                    } else {
                        toggleSelection(position);
                    }
                    return true;
                }

                return false;
            }
        });

        emptyStateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty view acts only while permission is missing; it rechecks first, so a
                // permission granted elsewhere causes no new prompt.
                if (noPermission) {
                    noPermission = getParentActivity().checkSelfPermission(
                            "android.permission.READ_EXTERNAL_STORAGE") !=
                            PackageManager.PERMISSION_GRANTED;

                    if (noPermission) {
                        // Request code 4 is the same one that checkPermission uses.
                        getParentActivity().requestPermissions(new String[]{
                                "android.permission.READ_EXTERNAL_STORAGE",}, 4);
                    }
                }
            }
        });


        // Predictive animations let DiffUtil moves in the strip animate from their old places.
        sectionLayoutManager = new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return true;
            }
        };
        sectionRecycler = new CustomRecyclerView(ctx);
        sectionRecycler.setLayoutManager(sectionLayoutManager);
        sectionRecycler.setOnItemClickListener(new CustomRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                MediaItem item = displayedSections.get(position);

                // -100 is the trailing "more" entry that opens the full history
                if (item.id == -100) {
                    presentFragment(new VideoHistoryFragment());
                } else {
                    // The history playlist becomes current before opening, so the viewer works
                    // within the recent items the strip shows.
                    PlaylistManager.getInstance().setCurrentPlaylist(PlaylistManager.getInstance().historyPlaylist);
                    VideoViewer.getInstance().setParentFragment(VideoTabFragment.this);
                    VideoViewer.getInstance().openMedia(item);
                }
            }
        });

        sectionRecycler.setOnItemLongClickListener(new CustomRecyclerView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position) {
                // Any long press in the strip opens the full history, the "more" entry included.
                presentFragment(new VideoHistoryFragment());
                return true;
            }
        });

        SimpleItemAnimator animator = new DefaultItemAnimator();
        // Change animations are off, so an item rebound in place does not crossfade.
        animator.setSupportsChangeAnimations(false);
        sectionRecycler.setItemAnimator(animator);

        sectionRecycler.setAdapter(sectionAdapter = new SectionAdapter());
        sectionRecycler.setPadding(
                AndroidUtilities.dp(8),
                AndroidUtilities.dp(2),
                AndroidUtilities.dp(8),
                AndroidUtilities.dp(2)
        );

        sectionAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int count) {
                if (positionStart == 0 && sectionLayoutManager.findFirstVisibleItemPosition() == 0) {
                    sectionRecycler.scrollToPosition(0);
                }
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                if ((from == 0 || to == 0) && sectionLayoutManager.findFirstVisibleItemPosition() == 0) {
                    sectionRecycler.scrollToPosition(0);
                }
            }
        });

        // Runs after super.createView has set fragmentView, since applyLists does nothing while
        // that is null; the first fill is shown without animation.
        loadVideoList();
        refreshLists(false);

        return fragmentView;
    }

    /**
     * Outer adapter over displayedVideos: type 0 is the -100 header that hosts the strip, and type
     * 1 is a FolderRow per batch.
     */
    private class VideoAdapter extends CustomRecyclerView.BaseAdapter {
        @Override
        public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
            // Returning true makes RecyclerView recycle holders even while they still have
            // transient state such as running animations.
            return true;
        }


        @Override
        public int getItemCount() {
            return displayedVideos.size();
        }

        @Override
        public int getItemViewType(int position) {
            // -100 marks the header row that hosts the history strip
            if (displayedVideos.get(position).id == -100L) {
                return 0;
            } else {
                return 1;
            }
        }

        private void updateSelection(FolderRow row, int position) {
            // Outside selection mode, rows go back to option mode 0 and are always shown
            // unchecked.
            boolean selected = false;
            if (selectionMode) {
                row.setOptionMode(1);
                selected = selectedVideos.contains(displayedVideos.get(position));
            } else {
                row.setOptionMode(0);
            }
            row.setChecked(selected, true);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TransferBatch batch = displayedVideos.get(position);
            // The header holder has nothing to bind here; the strip is fed by its own adapter.
            if (batch.id != -100L) {
                FolderRow row = (FolderRow) holder.itemView;
                row.bindSection(batch, true);
                updateSelection(row, position);
                // The listener is set again on every bind so that it captures the batch now shown
                // in this reused row.
                row.setOnOptionButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getParentActivity() == null) return;
                        MediaActionDialog.showFolderMenu(getParentActivity(), batch, true);
                    }
                });
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            // Payload 1 comes from the selection methods and refreshes only the check state, not
            // the whole row; header rows and other payload values are skipped.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                if (payloads.contains(1) && getItemViewType(position) == 1) {
                    updateSelection((FolderRow) holder.itemView, position);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == 0) {
                // The single sectionRecycler instance becomes the header's itemView, so the strip
                // keeps its own scroll position and adapter across outer rebinds.
                view = sectionRecycler;
            } else {
                view = new FolderRow(parent.getContext());
            }
            // Full width, height wrapping the content.
            view.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));

            return new CustomRecyclerView.CellViewHolder(view);
        }
    }

    /**
     * Strip adapter: type 0 is the arrow cell for the -100 "more" entry, and type 1 is a
     * MediaThumbView.
     */
    private class SectionAdapter extends CustomRecyclerView.BaseAdapter {
        @Override
        public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
            return true;
        }

        @Override
        public int getItemCount() {
            return displayedSections.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The "more" entry has no media, so the bind below leaves its arrow cell untouched.
            if (displayedSections.get(position).id == -100) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MediaItem item = displayedSections.get(position);
            if (item.id != -100) {
                MediaThumbView view = (MediaThumbView) holder.itemView;
                MediaLibrary.getInstance().loadThumbnailThemed(item, view.image, false);
                // A duration of 0 or less leaves the duration label blank.
                view.durationView.setText(item.duration > 0 ? AndroidUtilities.formatDuration(item.duration, false) : "");

                view.setMedia(item);
            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            RecyclerView.LayoutParams layoutParams;

            if (viewType == 0) {
                ImageView imageView = new ImageView(parent.getContext());
                view = imageView;
                imageView.setImageResource(R.drawable.ic_arrowright);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                // MULTIPLY tints the arrow with the theme's primary text color.
                imageView.setColorFilter(new PorterDuffColorFilter(ThemeColors.getColor("windowBackgroundWhitePrimaryText"), PorterDuff.Mode.MULTIPLY));

                // The arrow cell is 40 dp wide and thumbnails are 120 dp; both are 68 dp tall,
                // with 5 dp side margins added below.
                layoutParams = new RecyclerView.LayoutParams(AndroidUtilities.dp(40), AndroidUtilities.dp(68));
            } else {
                view = new MediaThumbView(parent.getContext());
                layoutParams = new RecyclerView.LayoutParams(AndroidUtilities.dp(120), AndroidUtilities.dp(68));
            }
            layoutParams.leftMargin = AndroidUtilities.dp(5);
            layoutParams.rightMargin = AndroidUtilities.dp(5);
            view.setLayoutParams(layoutParams);

            return new CustomRecyclerView.CellViewHolder(view);
        }

    }


    /**
     * Rebuilds only the source lists; nothing on screen changes until applyLists runs.
     */
    private void loadVideoList() {
        sourceVideos.clear();
        sourceVideos.addAll(PlaylistManager.getInstance().videoFolderPlaylists);
        // sorts[0] of 1 sorts by title and 2 by size, and any other value keeps the playlist's own
        // order; sorts[1] == 1 then flips whichever order resulted.
        int[] sorts = MediaLibrary.getInstance().getSortSettings(1, 1);
        switch (sorts[0]) {
            case 1:
                Collections.sort(sourceVideos, PlaylistManager.titleComparator);
                break;
            case 2:
                Collections.sort(sourceVideos, PlaylistManager.sizeComparator);
                break;
        }
        if (sorts[1] == 1) {
            Collections.reverse(sourceVideos);
        }

        sourceSections.clear();
        TransferBatch playlist = PlaylistManager.getInstance().historyPlaylist;
        if (playlist != null) {
            // at most six recent items; when the limit is hit a -100 "more" entry follows
            List<MediaItem> items = playlist.getItems();
            // c counts down from 6: with 3 history items it ends at 3 and no "more" entry is
            // added, while with exactly 6 or with 10 items it reaches 0 after the sixth, so six
            // items plus the "more" entry are shown.
            int c = 6;
            for (int a = 0; a < items.size(); a++) {
                sourceSections.add(items.get(a));
                c--;
                if (c == 0) break;
            }
            if (c == 0) {
                MediaItem item = new VideoItem();
                item.id = -100;
                sourceSections.add(item);
            }
        }

        // The header is added only when there are both strip items and folders, so with no folders
        // the list stays empty and the empty state shows even if history exists.
        if (sourceSections.size() > 0 && sourceVideos.size() > 0) {
            TransferBatch section = new TransferBatch();
            section.id = -100L;
            sourceVideos.add(0, section);
        }
    }

    /**
     * Flips one folder's membership, rebinds only its check state with payload 1, updates the
     * count, and then sets the select-all icon by comparing against the number of non-header rows.
     */
    private void toggleSelection(int position) {
        TransferBatch batch = displayedVideos.get(position);
        if (batch != null && batch.id != -100L) {
            if (selectedVideos.contains(displayedVideos.get(position))) {
                selectedVideos.remove(displayedVideos.get(position));
            } else {
                selectedVideos.add(displayedVideos.get(position));
            }
            videoAdapter.notifyItemChanged(position,1);
            selectionCountView.setCount(selectedVideos.size(), true);

            // For example, with a header plus 3 folders videosCount is 3, and selecting the third
            // folder switches the icon to select-none.
            int videosCount = 0;
            for (TransferBatch video : displayedVideos) {
                if (video.id != -100L) videosCount++;
            }
            if (selectedVideos.size() == videosCount) {
                setSelectAllIcon(false);
            } else {
                setSelectAllIcon(true);
            }
        }
    }

    /**
     * With selectsAllNext true, every non-header row is selected; otherwise the selection is cleared.
     * The icon then flips. For example, with header plus 4 folders, the first press selects 4 and
     * the next clears to 0.
     */
    void selectAll() {
        selectedVideos.clear();

        if (selectsAllNext) {
            for (TransferBatch batch : displayedVideos) {
                if (batch.id != -100L) {
                    selectedVideos.add(batch);
                }
            }
        }

        selectionCountView.setCount(selectedVideos.size(), true);
        // Payload 1 goes to every row, so each one updates only its check state.
        videoAdapter.notifyItemRangeChanged(0,videoAdapter.getItemCount(),1);
        setSelectAllIcon(!selectsAllNext);
    }

    /**
     * Package-visible entry used by the menu's select action; it keeps any rows already in
     * selectedVideos, such as the one added by startSelection.
     */
    public void enterSelectionMode() {
        selectionMode = true;
        selectionCountView.setCount(selectedVideos.size(), false);
        actionBar.showActionMode();
        videoAdapter.notifyItemRangeChanged(0,videoAdapter.getItemCount(),1);
    }

    void exitSelectionMode() {
        selectionMode = false;
        // The selection is dropped along with the mode, so re-entering starts from an empty set
        // unless startSelection adds a row.
        selectedVideos.clear();
        actionBar.hideActionMode();
        videoAdapter.notifyItemRangeChanged(0,videoAdapter.getItemCount(),1);
        setSelectAllIcon(true);
    }

    /**
     * Ignores positions out of range and the header row; otherwise it starts selection with that
     * single folder selected.
     */
    private void startSelection(int index) {
        if (index >= 0 && index < displayedVideos.size()) {
            TransferBatch batch = displayedVideos.get(index);
            if (batch != null && batch.id != -100L) {
                selectedVideos.add(batch);

                enterSelectionMode();
            }
        }
    }


    private void setSelectAllIcon(boolean flag) {
        // Does nothing when unchanged, so the icon is set only on a real flip.
        if (selectsAllNext == flag) return;
        selectsAllNext = flag;

        if (selectsAllNext) {
            selectAllButton.setIcon(R.drawable.ic_multi_select_all);
        } else {
            selectAllButton.setIcon(R.drawable.ic_multi_select_none);
        }
    }

    /**
     * Delays the MediaLibrary scan by 1200 ms from the menu or 800 ms from a pull; when
     * videoListLoaded arrives while refreshing, onEvent stops the indicator.
     */
    void refreshVideos(boolean fromMenu) {
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                MediaLibrary.getInstance().startVideoScan();
                scheduleRefresh(2000L);
            }
        }, fromMenu ? 1200 : 800);
    }

    @Override
    public boolean registerListeners() {
        // Observes four events; unregisterListeners removes the same four after calling super.
        NotificationCenter.getInstance().addObserver(this,
                NotificationCenter.videoListLoaded);
        NotificationCenter.getInstance().addObserver(this,
                NotificationCenter.playlistChanged);
        NotificationCenter.getInstance().addObserver(this,
                NotificationCenter.playlistInfoUpdated);
        NotificationCenter.getInstance().addObserver(this,
                NotificationCenter.sortOrderChanged);

        return super.registerListeners();
    }

    @Override
    public void unregisterListeners() {
        super.unregisterListeners();

        NotificationCenter.getInstance().removeObserver(this,
                NotificationCenter.videoListLoaded);
        NotificationCenter.getInstance().removeObserver(this,
                NotificationCenter.playlistChanged);
        NotificationCenter.getInstance().removeObserver(this,
                NotificationCenter.playlistInfoUpdated);
        NotificationCenter.getInstance().removeObserver(this,
                NotificationCenter.sortOrderChanged);
    }

    @Override
    public void onEvent(int id, Object... args) {
        if (id == NotificationCenter.videoListLoaded) {
            // The source lists are rebuilt before either branch, so both branches show the newly
            // loaded folders.
            loadVideoList();
            // When refreshLayout.isRefreshing() holds, the indicator is stopped and the list is swapped
            // without animation and scrolled to top. Otherwise the change is diffed with
            // animation.
            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
                stopRefresh();
                applyLists(false, true);
            } else {
                refreshLists(true);
            }
        } else if (id == NotificationCenter.playlistChanged) {
            // args[0] must be a boxed long playlist id, or the cast throws.
            long playlistId = (long) args[0];
            // A history change affects the strip and possibly the header row, so everything is
            // rebuilt. Any other playlist only touches its own row, found by id.
            if (PlaylistManager.getInstance().historyPlaylist != null && playlistId == PlaylistManager.getInstance().historyPlaylist.id) {
                loadVideoList();
                refreshLists(true);
            } else {
                for (int i = 0; i < displayedVideos.size(); i++) {
                    if (displayedVideos.get(i).id == playlistId) {
                        if (videoAdapter != null) {
                            videoAdapter.notifyItemChanged(i);
                        }
                        break;
                    }
                }
            }
        } else if (id == NotificationCenter.playlistInfoUpdated) {
            // An info update rebinds only the matching row and never rebuilds the lists.
            long playlistId = (long) args[0];
            for (int i = 0; i < displayedVideos.size(); i++) {
                if (displayedVideos.get(i).id == playlistId) {
                    if (videoAdapter != null) {
                        videoAdapter.notifyItemChanged(i);
                    }
                    break;
                }
            }
        } else if (id == NotificationCenter.sortOrderChanged) {
            // Only type 1 with mode 1 applies here, the same pair used by getSortSettings and
            // showSortDialog for this tab; the list is reordered without animation.
            int type = (int) args[0];
            int mode = (int) args[1];
            if (type == 1 && mode == 1) {
                loadVideoList();
                refreshLists(false);
            }
        }
    }

    private void refreshLists(boolean animate) {
        applyLists(animate, false);
    }

    private void applyLists(boolean animate, boolean scrollToTop) {
        // Events that arrive before createView are ignored; the next createView loads the lists
        // anyway.
        if (fragmentView == null) return;

        if (animate) {
            // The old list is copied before it is overwritten so that DiffUtil can compare old
            // positions with new ones.
            final List<TransferBatch> oldVideos = new ArrayList<>(displayedVideos);
            displayedVideos.clear();
            displayedVideos.addAll(sourceVideos);
           DiffUtil.calculateDiff(new DiffUtil.Callback() {
                @Override
                public int getNewListSize() {
                    return displayedVideos.size();
                }

                @Override
                public int getOldListSize() {
                    return oldVideos.size();
                }

                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    return areItemsTheSame(oldItemPosition, newItemPosition);
                }

                @Override
                public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                    TransferBatch oldItem = oldVideos.get(oldItemPosition);
                    TransferBatch newItem = displayedVideos.get(newItemPosition);
                    // Rows are matched only by id, so the header (-100) is matched to the
                    // header.
                    return oldItem.id == newItem.id;
                }
            }).dispatchUpdatesTo(videoAdapter);

            // The strip is diffed separately and dispatched to its own adapter.
            final List<MediaItem> oldSections = new ArrayList<>(displayedSections);
            displayedSections.clear();
            displayedSections.addAll(sourceSections);
           DiffUtil.calculateDiff(new DiffUtil.Callback() {
                @Override
                public int getNewListSize() {
                    return displayedSections.size();
                }

                @Override
                public int getOldListSize() {
                    return oldSections.size();
                }

                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    return areItemsTheSame(oldItemPosition, newItemPosition);
                }

                @Override
                public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                    MediaItem oldItem = oldSections.get(oldItemPosition);
                    MediaItem newItem = displayedSections.get(newItemPosition);
                    // Strip entries are matched by id, so the "more" entry (-100) keeps its
                    // identity across rebuilds.
                    return oldItem != null && newItem != null && oldItem.id == newItem.id;
                }
            }).dispatchUpdatesTo(sectionAdapter);
        } else {
            // Scrolling happens before the data swap, and the indicator position is reset along
            // with it.
            if (scrollToTop) {
                if (listIndicator != null) {
                    listIndicator.setPosition(0);
                }
                recyclerView.scrollToPosition(0);
            }

            // A full reset with notifyDataSetChanged, without animation, for the first fill, a
            // sort change and the end of a refresh.
            displayedVideos.clear();
            displayedVideos.addAll(sourceVideos);
            videoAdapter.notifyDataSetChanged();

            displayedSections.clear();
            displayedSections.addAll(sourceSections);
            sectionAdapter.notifyDataSetChanged();
        }

        // The header exists only alongside folders, so an empty list means no folders were found;
        // a missing permission shows sticker 1 and the permission text, and otherwise sticker 2
        // and the empty-tab text.
        if (displayedVideos.size() == 0) {
            emptyStateView.showProgress(false, false);
            if (noPermission) {
                emptyStateView.setStickerType(1);
                emptyStateView.titleView.setText(LocaleUtils.getString(R.string.PermissionNoStorageEmpty));
            } else {
                emptyStateView.setStickerType(2);
                emptyStateView.titleView.setText(LocaleUtils.getString(R.string.VideoTabEmpty));
            }
            emptyStateView.subtitleView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onInterceptTouch(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // In selection mode, back only leaves selection and returns false; otherwise it returns
        // true.
        if (selectionMode) {
            exitSelectionMode();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void checkPermission() {
        super.checkPermission();

        noPermission = getParentActivity().checkSelfPermission(
                "android.permission.READ_EXTERNAL_STORAGE") !=
                PackageManager.PERMISSION_GRANTED;

        // Asks only the first time this instance finds the permission missing, and clears the flag
        // before requesting.
        if (noPermission && permissionPromptPending) {
            permissionPromptPending = false;

            getParentActivity().requestPermissions(new String[]{
                    "android.permission.READ_EXTERNAL_STORAGE",}, 4);
        }
    }

}
