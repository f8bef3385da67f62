/*
 * Shows the device's music library as a pager of five tabs: songs, playlists, folders, albums and
 * artists. createView checks storage permission and builds the action bar, then initTabs builds
 * one adapter and one TabItem per tab, and reloadAll fills them. Each reload method copies a list
 * from MediaLibrary or PlaylistManager, applies the saved sort for media type 2 and that tab's id,
 * and passes the result to tabView. NotificationCenter events registered in registerListeners
 * trigger reloads or targeted row removals. Tab ids 1 to 5 are the shared key between this class,
 * MusicTabActions, the sort settings and sortOrderChanged events.
 */
package app.medialist;

import threading.AndroidUtilities;
import threading.NotificationCenter;

import android.Manifest;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.playlist.MediaActionDialog;
import app.playlist.MediaLibrary;
import app.playlist.PlaylistManager;
import app.screen.ForwardingFragment;
import app.ui.tabs.TabPagerView;
import app.core.LocaleUtils;
import audioplayer.PlaybackController;

import com.talmeria.videouget.R;
import com.talmeria.videouget.skeleton.BaseFragment;

import ui.adapter.DbOptionAdapter;
import ui.adapter.HeaderOptionAdapter;
import ui.adapter.MediaAdapter;
import ui.adapter.PlainOptionAdapter;
import ui.adapter.SecondaryOptionAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import downloads.ImageItem;
import downloads.MediaItem;
import downloads.TransferBatch;

import layout.LayoutParamsFactory;

public class MusicFragment extends ForwardingFragment implements NotificationCenter.EventListener {

    /**
     * Created in initTabs during createView, so it is null before the view exists, and every
     * reload method returns early in that state. MusicTabActions reads it directly to find the
     * current tab.
     */
    TabPagerView tabView;
    /**
     * The adapters are package-visible so MusicTabActions can read their selectedItems when
     * deleting or collecting the selection.
     */
    MediaAdapter songsAdapter;
    HeaderOptionAdapter playlistsAdapter;
    DbOptionAdapter foldersAdapter;
    PlainOptionAdapter albumsAdapter;
    SecondaryOptionAdapter artistsAdapter;
    private FrameLayout container;
    /**
     * Refreshed from checkSelfPermission in createView, onResume and an empty-view tap. Each tab
     * reads it live to pick sticker type 1 and the permission message instead of its own empty
     * title.
     */
    private boolean noStoragePermission;
    /**
     * Cleared after the first request in onResume, so onResume asks at most once per instance;
     * later requests come only from tapping the empty view.
     */
    private boolean permissionAsked = true;
    /**
     * Mirrors the select-all icon: true while the icon offers "select all".
     * MusicTabActions.onSelectAll passes it to tabView.setAllSelected, so the icon state decides
     * whether a tap selects or clears.
     */
    boolean allSelected = true;
    private List<TabPagerView.TabItem> tabs = new ArrayList<>();
    private TabPagerView.TabItem<ImageItem> songsTab;
    private TabPagerView.TabItem<TransferBatch> playlistsTab;
    private TabPagerView.TabItem<TransferBatch> foldersTab;
    private TabPagerView.TabItem<TransferBatch> albumsTab;
    private TabPagerView.TabItem<TransferBatch> artistsTab;

    public MusicFragment(BaseFragment parentFragment) {
        super(parentFragment);
    }

    /**
     * Every tab shares this behaviour and differs only in id, label, adapter, empty title and
     * position click listener. Long press, selection counting and the select icon all work through
     * the adapter's editMode, items and selectedItems.
     */
    private <T> TabPagerView.TabItem<T> createTab(int tabId, String label,
                                                  TabPagerView.SelectableTabContent<T> adapter,
                                                  String emptyTitle, ItemClickListener clickListener) {
        return new TabPagerView.TabItem<T>() {
            @Override
            protected int getStickerType() {
                return noStoragePermission ? 1 : 3;
            }

            @Override
            public int getTabId() {
                return tabId;
            }

            @Override
            public String getLabel() {
                return label;
            }

            @Override
            public TabPagerView.SelectableTabContent<T> getAdapter() {
                return adapter;
            }

            @Override
            public String getTitle() {
                return noStoragePermission ?
                        LocaleUtils.getString(R.string.PermissionNoStorageEmpty)
                        : emptyTitle;
            }

            @Override
            protected boolean isRefreshable() {
                return true;
            }

            @Override
            protected void loadData() {
                // A reload drops any action mode and puts the icon back into its "select all"
                // state.
                actionBar.hideActionMode();
                updateSelectIcon(true);
            }

            @Override
            protected boolean onEmptyViewClick() {
                // A tap re-checks storage access and asks again if it is still missing, using
                // request code 4 as onResume does.
                if (noStoragePermission) {
                    noStoragePermission = getParentActivity().checkSelfPermission(
                            Manifest.permission.READ_EXTERNAL_STORAGE) != 0;
                    if (noStoragePermission) {
                        getParentActivity().requestPermissions(new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        }, 4);
                    }
                }
                return true;
            }

            @Override
            public void onItemClicked(View view, int position) {
                if (clickListener != null) clickListener.onItemClick(view, position);
            }

            @Override
            public boolean onItemLongClicked(View view, int position) {
                // Only the first long press enters edit mode, at the pressed row. Later long
                // presses are still consumed by returning true.
                if (!adapter.editMode) {
                    tabView.enterEditMode(getTabId(), position);
                }
                return true;
            }

            @Override
            protected void notifyDataChanged() {
                // The icon offers "select all" until every selectable row is selected. For
                // example, with 5 rows of which 4 are selectable, selecting 3 gives 3 != 4 and the
                // icon stays "select all"; selecting the 4th gives false and switches it to
                // "select none".
                selectionCountView.setNumber(adapter.selectedItems.size(), true);
                int selectableCount = 0;
                for (int i = 0; i < adapter.items.size(); i++) {
                    if (adapter.isItemSelectable(i))
                        selectableCount++;
                }
                updateSelectIcon(adapter.selectedItems.size()
                        != selectableCount);
            }

            @Override
            protected void onRefreshTriggered(boolean manual) {
                // A pull or other refresh trigger only schedules a scan; the rows are replaced
                // later by the mediaLibraryUpdated event.
                refreshTabDelayed(this, manual);
            }

            @Override
            protected void onItemSelected(int position) {
                // Selecting any row forces the action mode bar on and updates the count shown in
                // it.
                actionBar.showActionMode();
                selectionCountView.setNumber(adapter.selectedItems.size(), true);
            }
        };
    }

    /**
     * Each adapter gets an item listener that opens the matching MediaActionDialog menu for the
     * item, skipped when the fragment has no activity. The position-based listener passed to
     * createTab handles the tab's own navigation.
     */
    private void initTabs(Context context) {
        songsAdapter = new MediaAdapter();
        songsAdapter.setOnItemClickListener(new TabPagerView.OnItemClickListener<ImageItem>() {
            @Override
            public void onItemClick(View view, ImageItem item) {
                if (getParentActivity() == null) return;
                MediaActionDialog.showForItem(getParentActivity(), item);
            }
        });
        playlistsAdapter = new HeaderOptionAdapter();
        playlistsAdapter.setOnItemClickListener(new TabPagerView.OnItemClickListener<TransferBatch>() {
            @Override
            public void onItemClick(View view, TransferBatch item) {
                if (getParentActivity() == null) return;
                MediaActionDialog.showPlaylistMenu(getParentActivity(), item);
            }
        });
        foldersAdapter = new DbOptionAdapter();
        foldersAdapter.setOnItemClickListener(new TabPagerView.OnItemClickListener<TransferBatch>() {
            @Override
            public void onItemClick(View view, TransferBatch item) {
                if (getParentActivity() == null) return;
                MediaActionDialog.showFolderMenu(getParentActivity(), item, false);
            }
        });
        albumsAdapter = new PlainOptionAdapter();
        albumsAdapter.setOnItemClickListener(new TabPagerView.OnItemClickListener<TransferBatch>() {
            @Override
            public void onItemClick(View view, TransferBatch item) {
                if (getParentActivity() == null) return;
                MediaActionDialog.showAlbumMenu(getParentActivity(), item);
            }
        });
        artistsAdapter = new SecondaryOptionAdapter();
        artistsAdapter.setOnItemClickListener(new TabPagerView.OnItemClickListener<TransferBatch>() {
            @Override
            public void onItemClick(View view, TransferBatch item) {
                if (getParentActivity() == null) return;
                MediaActionDialog.showArtistMenu(getParentActivity(), item);
            }
        });

        // Songs is tab 1; the same id is used by reloadSongs, setTabItems and the sort settings.
        songsTab = createTab(1,
                LocaleUtils.getString(R.string.Songs),
                songsAdapter,
                LocaleUtils.getString(R.string.SongsEmpty),
                new ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Tapping the song that is already loaded, matched by id, opens the
                        // player instead of restarting playback.
                        ImageItem item = songsAdapter.items.get(position);
                        MediaItem current = PlaybackController.getInstance().getCurrentSong();
                        if (current != null && current.id == item.id) {
                            presentFragment(new MusicPlayerFragment());
                        } else {
                            // The playlist is switched before play, so playback continues through
                            // songsPlaylist.
                            PlaylistManager.getInstance().setCurrentPlaylist(
                                    PlaylistManager.getInstance().songsPlaylist);
                            PlaybackController.getInstance().play(songsAdapter.items.get(position));
                        }
                    }
                });

        playlistsTab = createTab(2,
                LocaleUtils.getString(R.string.PlayLists),
                playlistsAdapter,
                LocaleUtils.getString(R.string.SongsEmpty),
                new ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Index 0 is always the placeholder row inserted by reloadPlaylists, so it
                        // opens the create dialog, and the new playlist's screen opens once it is
                        // created. Any other index opens the existing playlist.
                        if (position == 0) {
                            PlaylistManager.getInstance().showCreatePlaylistDialog(context, null,
                                    new PlaylistManager.SelectCallback() {
                                        @Override
                                        public void onPlaylistCreated(TransferBatch playlist) {
                                            presentFragment(new PlayListFragment(playlist));
                                        }
                                    });
                        } else {
                            presentFragment(new PlayListFragment(
                                    playlistsAdapter.items.get(position)));
                        }
                    }
                });

        // The folders, albums and artists tabs all open the tapped group in MediaListFragment with
        // the same arguments 2 and 6.
        foldersTab = createTab(3,
                LocaleUtils.getString(R.string.Folders),
                foldersAdapter,
                LocaleUtils.getString(R.string.SongsEmpty),
                new ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        TransferBatch item = foldersAdapter.items.get(position);
                        presentFragment(new MediaListFragment(item, 2, 6));
                    }
                });

        albumsTab = createTab(4,
                LocaleUtils.getString(R.string.Albums),
                albumsAdapter,
                LocaleUtils.getString(R.string.SongsEmpty),
                new ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        TransferBatch item = albumsAdapter.items.get(position);
                        presentFragment(new MediaListFragment(item, 2, 6));
                    }
                });

        artistsTab = createTab(5,
                LocaleUtils.getString(R.string.Artists),
                artistsAdapter,
                LocaleUtils.getString(R.string.SongsEmpty),
                new ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        TransferBatch item = artistsAdapter.items.get(position);
                        presentFragment(new MediaListFragment(item, 2, 6));
                    }
                });

        // Tabs are added in id order 1 to 5, but the rest of the code addresses them by id, not by
        // list index.
        tabs.add(songsTab);
        tabs.add(playlistsTab);
        tabs.add(foldersTab);
        tabs.add(albumsTab);
        tabs.add(artistsTab);

        tabView = new TabPagerView(context, this, tabs);
        container.addView(tabView,
                LayoutParamsFactory.create(FrameLayout.LayoutParams.MATCH_PARENT, -1.0F));
    }

    /**
     * Copying into a new list means sorting and reversing never reorder MediaLibrary.songs itself.
     * fromRefresh is passed to setTabItems and is true only for library-update events.
     */
    private void reloadSongs(boolean fromRefresh) {
        if (tabView == null) return;
        List<ImageItem> ls = new ArrayList<>();
        ls.addAll(MediaLibrary.getInstance().songs);
        // For example, settings {2, 1} sort the songs by size and then reverse the result, while
        // {0, 0} keeps library order.
        int[] sort = MediaLibrary.getInstance().getSortSettings(2, 1);
        // sort[0] of 1 sorts by title, 2 by size, 3 by duration. Any other value keeps library
        // order. sort[1] == 1 reverses the result even when no sort ran.
        switch (sort[0]) {
            case 1:
                Collections.sort(ls, MediaLibrary.BY_TITLE);
                break;
            case 2:
                Collections.sort(ls, MediaLibrary.BY_SIZE);
                break;
            case 3:
                Collections.sort(ls, MediaLibrary.BY_DURATION);
                break;
        }
        if (sort[1] == 1) {
            Collections.reverse(ls);
        }
        tabView.setTabItems(1, ls, fromRefresh);
    }

    /**
     * Used only by createView, so every tab is loaded with fromRefresh false.
     */
    private void reloadAll() {
        reloadSongs(false);
        reloadPlaylists(false);
        reloadFolders(false);
        reloadAlbums(false);
        reloadArtists(false);
    }

    /**
     * Fills tab 5 from a copy of artistPlaylists using the tab-5 sort settings.
     */
    private void reloadArtists(boolean fromRefresh) {
        if (tabView == null) return;
        List<TransferBatch> ls = new ArrayList<>();
        ls.addAll(PlaylistManager.getInstance().artistPlaylists);
        int[] sort = MediaLibrary.getInstance().getSortSettings(2, 5);
        // Group tabs sort by title (1) or size (2), and any other value keeps source order.
        // Reversing follows the same rule as songs.
        switch (sort[0]) {
            case 1:
                Collections.sort(ls, PlaylistManager.titleComparator);
                break;
            case 2:
                Collections.sort(ls, PlaylistManager.sizeComparator);
                break;
        }
        if (sort[1] == 1) {
            Collections.reverse(ls);
        }
        tabView.setTabItems(5, ls, fromRefresh);
    }

    /**
     * Fills tab 3 from a copy of folderPlaylists. The sort and reverse rules are the same as for
     * the other group tabs.
     */
    private void reloadFolders(boolean fromRefresh) {
        if (tabView == null) return;
        List<TransferBatch> ls = new ArrayList<>();
        ls.addAll(PlaylistManager.getInstance().folderPlaylists);
        int[] sort = MediaLibrary.getInstance().getSortSettings(2, 3);
        switch (sort[0]) {
            case 1:
                Collections.sort(ls, PlaylistManager.titleComparator);
                break;
            case 2:
                Collections.sort(ls, PlaylistManager.sizeComparator);
                break;
        }
        if (sort[1] == 1) {
            Collections.reverse(ls);
        }
        tabView.setTabItems(3, ls, fromRefresh);
    }

    /**
     * Only user playlists are sorted; the fixed rows are inserted after sorting and reversing, so
     * they stay on top in every sort order.
     */
    private void reloadPlaylists(boolean fromRefresh) {
        if (tabView == null) return;
        List<TransferBatch> ls = new ArrayList<>();
        ls.addAll(PlaylistManager.getInstance().userPlaylists);
        int[] sort = MediaLibrary.getInstance().getSortSettings(2, 2);
        switch (sort[0]) {
            case 1:
                Collections.sort(ls, PlaylistManager.titleComparator);
                break;
            case 2:
                Collections.sort(ls, PlaylistManager.sizeComparator);
                break;
        }
        if (sort[1] == 1) {
            Collections.reverse(ls);
        }
        // Favorites and a placeholder row (id -100) for creating a playlist go on top; favorites
        // is loaded on dbQueue and may not exist yet, and SONGS_SYNCED reloads once it does.
        if (PlaylistManager.getInstance().favoritesPlaylist != null) {
            ls.add(0, PlaylistManager.getInstance().favoritesPlaylist);
        }
        // Inserted after favorites, so the create row ends at index 0 and favorites at index 1.
        // The playlists tab click handler relies on index 0.
        TransferBatch createRow = new TransferBatch();
        createRow.id = -100;
        ls.add(0, createRow);
        tabView.setTabItems(2, ls, fromRefresh);
    }

    /**
     * Fills tab 4 from a copy of albumPlaylists using the tab-4 sort settings.
     */
    private void reloadAlbums(boolean fromRefresh) {
        if (tabView == null) return;
        List<TransferBatch> ls = new ArrayList<>();
        ls.addAll(PlaylistManager.getInstance().albumPlaylists);
        int[] sort = MediaLibrary.getInstance().getSortSettings(2, 4);
        switch (sort[0]) {
            case 1:
                Collections.sort(ls, PlaylistManager.titleComparator);
                break;
            case 2:
                Collections.sort(ls, PlaylistManager.sizeComparator);
                break;
        }
        if (sort[1] == 1) {
            Collections.reverse(ls);
        }
        tabView.setTabItems(4, ls, fromRefresh);
    }

    /**
     * A manual refresh waits 1200 ms and an automatic one 800 ms before starting the audio scan.
     * After that, postRefresh(2000) is called on the same tab.
     */
    private void refreshTabDelayed(final TabPagerView.TabItem tab, boolean manual) {
        AndroidUtilities.runDelayed(new Runnable() {
            @Override
            public void run() {
                MediaLibrary.getInstance().startAudioScan();
                tab.postRefresh(2000);
            }
        }, manual ? 1200 : 800);
    }

    /**
     * Returns early when the state is unchanged, so the icon is only reset on a real transition.
     * true shows the select-all icon, false the select-none icon.
     */
    private void updateSelectIcon(boolean select) {
        if (allSelected == select) return;
        allSelected = select;
        if (select) {
            selectAllButton.setIcon(R.drawable.ic_multi_select_all);
        } else {
            selectAllButton.setIcon(R.drawable.ic_multi_select_none);
        }

    }

    /**
     * Back is allowed only when exitEditMode on the current tab returns false; a true result means
     * the press was spent on leaving edit mode.
     */
    @Override
    public boolean isBackAllowed() {
        return !tabView.exitEditMode(tabView.getCurrentTabId());
    }

    @Override
    public boolean registerListeners() {
        // All nine events registered here must be removed again in unregisterListeners, and the
        // two lists match one for one.
        NotificationCenter.getInstance()
                .addObserver(this, NotificationCenter.mediaLibraryUpdated);
        NotificationCenter.getInstance()
                .addObserver(this, NotificationCenter.playlistsUpdated);
        NotificationCenter.getInstance()
                .addObserver(this, NotificationCenter.playlistDeleted);
        NotificationCenter.getInstance()
                .addObserver(this, NotificationCenter.playlistRemoved);
        NotificationCenter.getInstance()
                .addObserver(this, NotificationCenter.mediaGroupDeleted);
        NotificationCenter.getInstance()
                .addObserver(this, NotificationCenter.sortOrderChanged);
        NotificationCenter.getInstance()
                .addObserver(this, NotificationCenter.playbackStarted);
        NotificationCenter.getInstance()
                .addObserver(this, NotificationCenter.playbackPaused);
        NotificationCenter.getInstance()
                .addObserver(this, NotificationCenter.playbackStopped);

        return super.registerListeners();
    }

    @Override
    public void unregisterListeners() {
        super.unregisterListeners();

        NotificationCenter.getInstance()
                .removeObserver(this, NotificationCenter.mediaLibraryUpdated);
        NotificationCenter.getInstance()
                .removeObserver(this, NotificationCenter.playlistsUpdated);
        NotificationCenter.getInstance()
                .removeObserver(this, NotificationCenter.playlistDeleted);
        NotificationCenter.getInstance()
                .removeObserver(this, NotificationCenter.playlistRemoved);
        NotificationCenter.getInstance()
                .removeObserver(this, NotificationCenter.mediaGroupDeleted);
        NotificationCenter.getInstance()
                .removeObserver(this, NotificationCenter.sortOrderChanged);
        NotificationCenter.getInstance()
                .removeObserver(this, NotificationCenter.playbackStarted);
        NotificationCenter.getInstance()
                .removeObserver(this, NotificationCenter.playbackPaused);
        NotificationCenter.getInstance()
                .removeObserver(this, NotificationCenter.playbackStopped);

        // tabView is null when the page was destroyed before its view was made.
        if (tabView != null) tabView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume so that a permission change made while away is picked up before
        // the tabs redraw their empty views.
        noStoragePermission = getParentActivity().checkSelfPermission(
                        Manifest.permission.READ_EXTERNAL_STORAGE) != 0;

        if (noStoragePermission && permissionAsked) {
            permissionAsked = false;
            getParentActivity().requestPermissions(new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE
            }, 4);
        }

        tabView.requestPagerLayout();
    }

    /**
     * mediaLibraryUpdated reloads all five tabs as a refresh, while playlistsUpdated reloads only
     * the playlists tab. Deletion events remove single rows in place instead of reloading.
     */
    @Override
    public void onEvent(int id, Object... args) {
        if (id == NotificationCenter.mediaLibraryUpdated) {
            reloadSongs(true);
            reloadPlaylists(true);
            reloadFolders(true);
            reloadAlbums(true);
            reloadArtists(true);
        } else if (id == NotificationCenter.playlistsUpdated) {
            reloadPlaylists(true);
        } else if (id == NotificationCenter.playlistDeleted
                || id == NotificationCenter.playlistRemoved) {
            if (tabView == null) return;
            // The cast needs args[0] to be a Long; any other boxed type throws ClassCastException.
            long playlistId = (long) args[0];

            for (int i = 0; i < playlistsAdapter.items.size(); i++) {
                TransferBatch item = playlistsAdapter.items.get(i);
                if (item.id == playlistId) {
                    playlistsAdapter.removeItem(i);
                }
            }
        } else if (id == NotificationCenter.mediaGroupDeleted) {
            if (tabView == null) return;
            // Remove matching entries from the song and playlist adapters
            int deletedMediaId = (int) args[0];
            List<ImageItem> files = songsAdapter.items;
            for (int i = 0; i < files.size(); i++) {
                ImageItem item = files.get(i);
                if (item.id == deletedMediaId) {
                    // The next row moves to index i, so i is checked again.
                    songsAdapter.removeItem(i--);
                }
            }
            List<TransferBatch> playlists = playlistsAdapter.items;
            for (int i = 0; i < playlists.size(); i++) {
                TransferBatch item = playlists.get(i);
                // Playlists whose headMediaId equals the deleted id are dropped as well, stepping
                // back the index the same way as for songs.
                if (item.headMediaId == deletedMediaId) {
                    playlistsAdapter.removeItem(i--);
                }
            }
        } else if (id == NotificationCenter.sortOrderChanged) {
            // The event carries a media type and a tab id. Only media type 2 is handled here, and
            // the tab id picks the single reload to run, with fromRefresh false.
            int mediaType = (int) args[0];
            int tabId = (int) args[1];

            if (mediaType == 2) {
                if (tabId == 1) {
                    reloadSongs(false);
                } else if (tabId == 2) {
                    reloadPlaylists(false);
                } else if (tabId == 3) {
                    reloadFolders(false);
                } else if (tabId == 4) {
                    reloadAlbums(false);
                } else if (tabId == 5) {
                    reloadArtists(false);
                }
            }
        } else if (id == NotificationCenter.playbackStarted
                || id == NotificationCenter.playbackPaused
                || id == NotificationCenter.playbackStopped) {
            if (songsAdapter != null) {
                // Every playback change rebinds all song rows with payload 2 instead of replacing
                // the list. No other tab is touched.
                songsAdapter.notifyItemRangeChanged(0,
                        songsAdapter.getItemCount(), 2);
            }
        }
    }

    @Override
    public View createView(Context context) {
        // The permission flag is set before initTabs so the first empty views read the right
        // value. container must exist before initTabs adds tabView to it, and reloadAll must run
        // after initTabs because each reload returns early while tabView is null.
        noStoragePermission = getParentActivity().checkSelfPermission(
                        Manifest.permission.READ_EXTERNAL_STORAGE) != 0;
        container = new FrameLayout(context);
        fragmentView = container;

        initDefaultActionBar();
        initTabs(context);

        reloadAll();

        return fragmentView;
    }

    @Override
    protected void initDefaultActionBar() {
        // initActionBar must run before actionBar is used on the next line. The menu options come
        // from MusicTabConfig and the menu actions from MusicTabActions.
        super.initActionBar(new MusicTabConfig(this));
        actionBar.setTitle(LocaleUtils.getString(R.string.Music));
        bindMenuActions(new MusicTabActions(this));
    }

    @Override
    protected String getTabName() {
        return "MusicTab";
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        // Returning false leaves every touch event unconsumed.
        return false;
    }

    /**
     * A listener keyed by row position, passed to createTab, separate from
     * TabPagerView.OnItemClickListener, which receives the item itself.
     */
    private interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
