/*
 * Lets the user choose which library songs and videos belong to a playlist, then writes only the
 * difference back. The constructor seeds the selection from the playlist's current ids, and
 * createView builds a frame holding a two-tab pager (music, video) above a fixed confirm button.
 * Row taps toggle ids in the shared selection and update the title count. Confirm computes adds
 * and removes off the UI thread, applies them, then closes the page. Search filters both library
 * lists on a background queue, and library notifications refresh the tabs while the page is
 * started.
 */
package app.medialist;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.LocaleUtils;
import app.core.ThemeColors;
import app.playlist.MediaLibrary;
import app.playlist.PlaylistManager;
import app.screen.AbstractActionBarPage;
import app.ui.DownloadTaskView;
import app.ui.MediaRow;
import app.ui.drawable.ArrowMenuDrawable;
import app.ui.tabs.TabPagerView;

import com.talmeria.videouget.R;
import com.talmeria.videouget.skeleton.ActionBarView;
import com.talmeria.videouget.skeleton.SearchToolbar;

import downloads.ImageItem;
import downloads.MediaItem;
import downloads.TransferBatch;
import downloads.VideoItem;

import layout.LayoutParamsFactory;

import widgets.CustomRecyclerView;

import threading.AndroidUtilities;
import threading.MiscUtils;
import threading.NotificationCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the action-bar page and as a NotificationCenter listener, so it must be added and
 * removed as an observer in step with onStart and onStop.
 */
public class PlaylistAddFragment extends AbstractActionBarPage implements NotificationCenter.EventListener {

    /**
     * Ids the playlist held when the page opened; never changed afterwards, so it is the baseline
     * for the add/remove diff on confirm.
     */
    private List<Integer> initialIds = new ArrayList<>();
    /**
     * Current selection, toggled by row taps and read by both adapters to draw check marks and by
     * the title count; it is a List, so contains and remove are linear scans.
     */
    private List<Integer> selectedIds = new ArrayList<>();
    /**
     * Tab items handed to TabPagerView, music first and video second.
     */
    private List<TabPagerView.TabItem> sections = new ArrayList<>();
    private TransferBatch playlist;

    /**
     * Both lists get the same ids, so confirming without changes adds and removes nothing; with
     * null ids both start empty and every checked row becomes an add.
     */
    PlaylistAddFragment(TransferBatch playlist, List<Integer> ids) {
        super();
        this.playlist = playlist;
        if (ids != null) {
            initialIds.addAll(ids);
            selectedIds.addAll(ids);
        }
    }

    @Override
    public View createView(Context context) {
        // fragmentView and container are the same frame; it must exist before setupSections adds
        // the pager to it, and the confirm button is added later so it sits above the pager.
        fragmentView = container = new FrameLayout(context);
        // Runs after the constructor filled selectedIds, so the first title already shows the
        // starting count.
        initDefaultActionBar();
        setupSections(context);
        confirmButton = new TextView(context);
        confirmButton.setTextColor(ThemeColors.getColor("windowBackgroundDarkPrimaryText"));
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        confirmButton.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        confirmButton.setEllipsize(TextUtils.TruncateAt.END);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setLines(1);
        confirmButton.setMaxLines(1);
        confirmButton.setText(LocaleUtils.getString(R.string.PlayListAddConfirm));
        confirmButton.setBackground(ThemeColors.createRoundSelectorDrawable(10, ThemeColors.getColor("secondary"), ThemeColors.changeBrightness(ThemeColors.getColor("secondary"), 1.5f)));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add/remove diff and both playlist calls run on the database queue, and the
                // page is closed on the UI thread only after both calls return. The diff reads a
                // copy of the selection, which row taps keep changing on the UI thread.
                final List<Integer> selected = new ArrayList<>(selectedIds);
                MiscUtils.dbQueue.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // Collects library items for ids selected now but not initially; an id
                        // found in neither songById nor videoById is silently dropped.
                        List<MediaItem> addMedia = new ArrayList<>();
                        List<Integer> removeMediaIds = new ArrayList<>();
                        for (Integer groupId : selected) {
                            if (!initialIds.contains(groupId)) {
                                // Songs are looked up first and continue skips the video lookup,
                                // so an id present in both maps adds only the song.
                                ImageItem song = MediaLibrary.getInstance().songById.get(groupId);
                                if (song != null) {
                                    addMedia.add(song);
                                    continue;
                                }
                                VideoItem vid = MediaLibrary.getInstance().videoById.get(groupId);
                                if (vid != null) {
                                    addMedia.add(vid);
                                }
                            }
                        }
                        // Removal ids are initial ids missing from the selection. Example: initial
                        // [3, 5], selected [5, 8] gives remove [3] and add the item for 8, while 5
                        // is left untouched.
                        for (Integer groupId : initialIds) {
                            boolean remove = true;
                            for (Integer id : selected) {
                                if (groupId.equals(id)) {
                                    remove = false;
                                    break;
                                }
                            }
                            if (remove) {
                                removeMediaIds.add(groupId);
                            }
                        }
                        // Removal runs before adding, both in sequence on the same database queue
                        // task.
                        PlaylistManager.getInstance().removeItemsByIds(playlist, removeMediaIds);
                        PlaylistManager.getInstance().addItems(playlist, addMedia);
                        AndroidUtilities.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finishFragment();
                            }
                        });
                    }
                });
            }
        });
        // 48 dp tall with 10 dp side margins, pinned to the bottom; this matches the 48 dp bottom
        // margin given to the pager so the list ends above the button.
        container.addView(confirmButton, LayoutParamsFactory.createFrameAligned(ViewGroup.LayoutParams.MATCH_PARENT, 48, Gravity.BOTTOM | Gravity.LEFT, 10, 0, 10, 0));
        // Fills both tabs with the full library lists once the pager exists.
        refreshLists();
        return fragmentView;
    }

    private MusicAdapter musicAdapter;
    private TabPagerView.TabItem<ImageItem> musicSection;
    private VideoAdapter videoAdapter;
    private TabPagerView.TabItem<VideoItem> videoSection;
    private TabPagerView listView;
    private FrameLayout container;
    private TextView confirmButton;

    /**
     * Builds one tab item per media kind, each bound to its adapter; tab ids 1 and 2 are the keys
     * refreshMusic, refreshVideos and the search result pass to setTabItems.
     */
    private void setupSections(Context c) {
        musicAdapter = new MusicAdapter();
        videoAdapter = new VideoAdapter();
        musicSection = new TabPagerView.TabItem<ImageItem>() {

            @Override
            public TabPagerView.SelectableTabContent<ImageItem> getAdapter() {
                return musicAdapter;
            }

            @Override
            protected int getStickerType() {
                return 3;
            }

            @Override
            public String getTitle() {
                return LocaleUtils.getString(R.string.SongsEmpty);
            }

            @Override
            public int getTabId() {
                return 1;
            }

            @Override
            public String getLabel() {
                return LocaleUtils.getString(R.string.Music);
            }

            @Override
            protected void loadData() {

            }

            @Override
            public void onItemClicked(View v, int position) {
                // Toggles the tapped id; Integer.valueOf makes remove take the value, since
                // remove(int) would remove by list position instead.
                ImageItem song = musicAdapter.items.get(position);
                if (selectedIds.contains(song.id)) {
                    selectedIds.remove(Integer.valueOf(song.id));
                } else {
                    selectedIds.add(song.id);
                }
                // The title is recounted after every toggle, and the payload 1 sends the adapter
                // to its payload branch, which only refreshes the check mark instead of rebinding
                // the whole row.
                actionBar.setTitle(LocaleUtils.formatString(R.string.NSelected,selectedIds.size()));
                musicAdapter.notifyItemChanged(position, 1);
            }

            @Override
            public boolean onItemLongClicked(View v, int position) {
                return true;
            }

            @Override
            protected void notifyDataChanged() {

            }

            @Override
            protected void onItemSelected(int position) {

            }
        };
        videoSection = new TabPagerView.TabItem<VideoItem>() {

            @Override
            public TabPagerView.SelectableTabContent<VideoItem> getAdapter() {
                return videoAdapter;
            }

            @Override
            protected int getStickerType() {
                return 2;
            }

            @Override
            public String getTitle() {
                return LocaleUtils.getString(R.string.VideoListEmpty);
            }

            @Override
            public int getTabId() {
                return 2;
            }

            @Override
            public String getLabel() {
                return LocaleUtils.getString(R.string.Video);
            }

            @Override
            protected void loadData() {

            }

            @Override
            public void onItemClicked(View v, int position) {
                // Same toggle rule as the music tab, applied to the video item at the tapped
                // position.
                VideoItem vid = videoAdapter.items.get(position);
                if (selectedIds.contains(vid.id)) {
                    selectedIds.remove(Integer.valueOf(vid.id));
                } else {
                    selectedIds.add(vid.id);
                }
				actionBar.setTitle(LocaleUtils.formatString(R.string.NSelected,selectedIds.size()));
                videoAdapter.notifyItemChanged(position, 1);
            }

            @Override
            public boolean onItemLongClicked(View v, int position) {
                return false;
            }

            @Override
            protected void notifyDataChanged() {

            }

            @Override
            protected void onItemSelected(int position) {

            }

        };
        sections.add(musicSection);
        sections.add(videoSection);
        listView = new TabPagerView(c, this, sections);
        container.addView(listView, LayoutParamsFactory.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The params object attached by addView is changed in place before the first layout,
        // reserving 48 dp at the bottom for the confirm button.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)listView.getLayoutParams();
        params.bottomMargin = AndroidUtilities.dp(48);
    }

    /**
     * Replaces both tabs with the complete library lists, which also clears any search filter on
     * screen.
     */
    private void refreshLists() {
        refreshMusic();
        refreshVideos();
    }

    private void refreshMusic() {
        // Guards calls that can arrive before createView built the pager, such as a library
        // notification.
        if (listView == null) {
            return;
        }
        listView.setTabItems(1, MediaLibrary.getInstance().songs, false);
    }

    private void refreshVideos() {
        if (listView == null) {
            return;
        }
        listView.setTabItems(2, MediaLibrary.getInstance().videos, false);
    }

    /**
     * Set on search expand and cleared on collapse.
     */
    private boolean searching;
    /**
     * Lowercased text of the newest search, or empty after clearing; background results are
     * compared against it before being shown.
     */
    private String searchQuery;
    /**
     * Last search task posted, kept so the next query or a clear can cancel it if it has not
     * started yet.
     */
    private Runnable searchRunnable;

    //On memory cache
    private void filterByQuery(String query) {
        // Matching is case-insensitive: the query is lowercased here and each title is
        // lowercased before the contains test.
        final String lowerQuery = query.toLowerCase();
        if (lowerQuery.equals(searchQuery)) {
        }
        // Updated before posting, so any older task still running fails its UI-thread check and
        // its result is discarded.
        searchQuery = lowerQuery;
        MiscUtils.searchQueue.cancelRunnable(searchRunnable);
        // Posted with zero delay, so each keystroke starts a search as soon as the queue is free;
        // only a task not yet started is replaced.
        MiscUtils.searchQueue.postRunnableDelayed(searchRunnable = new Runnable() {
            @Override
            public void run() {
                List<ImageItem> songs = new ArrayList<>();
                for (ImageItem song : MediaLibrary.getInstance().songs) {
                    // An empty query would keep every item; otherwise an item stays only if its
                    // lowercased title contains the query.
                    if (lowerQuery.length() != 0) {
                        if (!song.title.toLowerCase().contains(lowerQuery)) {
                            continue;
                        }
                    }
                    songs.add(song);
                }
                List<VideoItem> vids = new ArrayList<>();
                for (VideoItem vid : MediaLibrary.getInstance().videos) {
                    if (lowerQuery.length() != 0) {
                        if (!vid.title.toLowerCase().contains(lowerQuery)) {
                            continue;
                        }
                    }
                    vids.add(vid);
                }
                AndroidUtilities.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Drops stale results. Example: typing "ab" then "abc" leaves searchQuery
                        // at "abc", so a late "ab" result returns here without touching the tabs.
                        if (!lowerQuery.equals(searchQuery)) {
                            return;
                        }
                        listView.setTabItems(1, songs, false);
                        listView.setTabItems(2, vids, false);
                    }
                });

            }
        }, 0);
    }

    @Override
    public boolean onStart() {
        // Observers added here are removed in onStop, so library updates refresh the tabs only
        // while the page is started.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.videosUpdated);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.songsUpdated);
        return super.onStart();
    }
    
    @Override
    public void onStop() {
        super.onStop();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.videosUpdated);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.songsUpdated);
    }
    
    @Override
    public void onNotificationReceived(int id, Object... args) {
        // Refreshes only the tab whose library list changed.
        if (id == NotificationCenter.songsUpdated) {
            refreshMusic();
        } else if (id == NotificationCenter.videosUpdated) {
            refreshVideos();
        }
    }
    
    @Override
    public void initDefaultActionBar() {
        // The back arrow arrives as menu item -1, which the click listener below uses to close the
        // page.
        actionBar.setBackButtonDrawable(new ArrowMenuDrawable(false));
        actionBar.setTitle(LocaleUtils.formatString(R.string.NSelected,selectedIds.size()));
        
        // Adds the search item (id 0), whose listener drives filtering through filterByQuery and
        // restores full lists on collapse.
        actionBar.createMenu()
                .addItem(0, R.drawable.ic_search)
                .setSearchable(true)
                .setSearchListener(new SearchToolbar.SearchTextListener() {
                    @Override
                    public void onSearchCollapse() {
                        // Clearing searchQuery makes any search still running fail its UI check,
                        // and refreshLists puts the unfiltered lists back.
                        searching = false;
                        searchQuery = "";
                        MiscUtils.searchQueue.cancelRunnable(searchRunnable);
                        refreshLists();
                    }

                    @Override
                    public void onSearchExpand() {
                        searching = true;
                    }

                    @Override
                    public void onTextChanged(EditText v) {
                        // Trimmed, so whitespace-only input is treated like an empty field.
                        String q = v.getText().toString().trim();
                        if (q.length() == 0) {
                            // As on collapse, a search already running then fails its UI check.
                            searchQuery = "";
                            MiscUtils.searchQueue.cancelRunnable(searchRunnable);
                            refreshLists();
                        } else {
                            filterByQuery(q);
                        }
                    }
                })
                .setSearchFieldHint(LocaleUtils.getString(R.string.SearchHint));
        
        actionBar.setActionBarMenuOnItemClick(new ActionBarView.ActionBarMenuListener() {
                @Override
                public void onItemClick(int p1) {
                    // Only -1, the back button, is handled; the search item and any other id do
                    // nothing here.
                    if (p1 == -1) {
                        finishFragment();
                    }
                }
            });
    }
    
    @Override
    protected String getScreenName() {
        return "PlayListAdd";
    }

    /**
     * Music tab adapter: each row is a MediaRow in option mode 1, and items is the list most
     * recently passed to setTabItems for tab 1.
     */
    private class MusicAdapter extends TabPagerView.SelectableTabContent<ImageItem> {

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // Every row reports itself enabled, so every song can be tapped to toggle.
            return true;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            MediaRow row = new MediaRow(parent.getContext());
            row.setOptionMode(1);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new CustomRecyclerView.CellViewHolder(row);
        }

        @Override
        protected boolean isSameItem(ImageItem old, ImageItem aNew) {
            // Rows with the same id count as the same item when the list is diffed.
            return old.id == aNew.id;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // A null entry leaves the row as it was last bound; otherwise media and check state
            // are set, the check without animation.
            MediaItem media = items.get(position);
            if (media != null) {
                MediaRow row = (MediaRow) holder.itemView;
                row.setMedia(media);
                row.setChecked(selectedIds.contains(media.id), false);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            // No payload means a full bind; any payload, such as the 1 from a tap, only re-reads
            // the check state from selectedIds.
            if (payloads.size() == 0) {
                onBindViewHolder(holder, position);
            } else {
                MediaRow row = (MediaRow) holder.itemView;
                row.setChecked(selectedIds.contains(items.get(position).id), false);
            }
        }
    }

    /**
     * Video tab adapter with the same binding rules as the music adapter, using DownloadTaskView
     * rows in option mode 1.
     */
    private class VideoAdapter extends TabPagerView.SelectableTabContent<VideoItem> {

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return true;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            DownloadTaskView item = new DownloadTaskView(parent.getContext());
            item.setOptionMode(1);
            item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new CustomRecyclerView.CellViewHolder(item);
        }

        @Override
        protected boolean isSameItem(VideoItem old, VideoItem aNew) {
            // Rows with the same id count as the same item when the video list is diffed.
            return old.id == aNew.id;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // As in the music adapter, a null entry leaves the row untouched and the check mark
            // follows selectedIds.
            MediaItem media = items.get(position);
            if (media != null) {
                DownloadTaskView item = (DownloadTaskView) holder.itemView;
                item.setMedia(media);
                item.setChecked(selectedIds.contains(media.id), false);
            }

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            // A payload refreshes only the check mark; no payload rebinds media and check state.
            if (payloads.size() == 0) {
                onBindViewHolder(holder, position);
            } else {
                DownloadTaskView item = (DownloadTaskView) holder.itemView;
                item.setChecked(selectedIds.contains(items.get(position).id), false);
            }
        }
    }

    /**
     * Returns the pager's first-page state, so this returns false on any later tab; touching it
     * before createView would fail since listView is still null.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return listView.isFirstPage();
    }
}
