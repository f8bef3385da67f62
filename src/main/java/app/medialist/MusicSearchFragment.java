/*
 * Searches the local music library as the user types and shows either recent searches or grouped
 * matches in a single list. Text changes from the toolbar search field switch the list between a
 * history adapter and a results adapter. Non-empty text goes through search, which posts a job
 * that runs buildResults into a staging list. publishResults then copies that list into the one
 * the results adapter reads, but only if the query is still the latest. Tapping a song queues
 * every listed song as a temporary playlist and plays the tapped one, while other rows open a
 * detail fragment; history is loaded on show and reloaded when the library posts
 * MEDIA_LIBRARY_UPDATED with flag 1.
 */
package app.medialist;

import threading.AndroidUtilities;
import threading.MiscUtils;
import threading.NotificationCenter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.LocaleUtils;
import app.core.ThemeColors;
import app.library.items.AlbumItemView;
import app.library.items.FavoritesItemView;
import app.library.items.PlaylistItemView;
import app.miniplayer.MiniPlayerView;
import app.playlist.MediaActionDialog;
import app.playlist.MediaLibrary;
import app.playlist.PlaylistManager;
import app.screen.AbstractActionBarPage;
import app.screen.SwipeListFragment;
import app.ui.ActionRow;
import app.ui.FolderRow;
import app.ui.MediaRow;
import audioplayer.PlaybackController;
import downloads.ImageItem;
import downloads.MediaItem;
import downloads.TransferBatch;
import com.talmeria.videouget.R;
import com.talmeria.videouget.skeleton.SearchToolbar;
import layout.LayoutParamsFactory;
import widgets.CustomRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as a listener only between onShow and onHide; onEvent is what keeps the history list
 * in step with the library while the page is shown.
 */
public class MusicSearchFragment extends SwipeListFragment implements NotificationCenter.EventListener {

    /**
     * Bound to the list whenever the search field holds non-blank text; created in createView, so
     * it is null before that.
     */
    private ResultsAdapter resultsAdapter;
    /**
     * Shown at first and again whenever the trimmed search text becomes empty.
     */
    private SearchHistoryAdapter historyAdapter;

    /**
     * Rows the results adapter reads by position; only publishResults changes it, and it always
     * follows with notifyDataSetChanged.
     */
    private List<ListItem> results = new ArrayList<>();
    /**
     * Staging list that buildResults refills from scratch on every run before publishResults
     * copies it over.
     */
    private List<ListItem> newResults = new ArrayList<>();
    /**
     * Recent search strings from the library's recent list with key 1, in the order the library
     * returns them; the history adapter indexes it directly by position.
     */
    private List<String> history = new ArrayList<>();
    /**
     * Lowercased text of the most recent search; a posted job compares against it to drop stale
     * results, and a tap on a result records it as a recent search.
     */
    private String query;

    /**
     * Decides in the click listener whether a tapped position indexes history or results; the
     * search field sets it before any search is posted.
     */
    private boolean showingHistory = true;

    /**
     * Null until initDefaultActionBar has run, which is why onFocus checks it before use.
     */
    private SearchToolbar searchBar2;

    /**
     * Mini player docked at the bottom of the content frame; its height is reserved as bottom
     * padding on the list.
     */
    private MiniPlayerView playerBar;

    /**
     * The last posted search job, kept so that a new keystroke or an emptied field can cancel it
     * before it runs.
     */
    private Runnable pendingSearch;

    /**
     * Clears before adding so that repeated calls from onShow and onEvent replace the list rather
     * than append duplicates.
     */
    private void loadHistory() {
        history.clear();
        history.addAll(MediaLibrary.getInstance().getRecentSearches(1));
    }

    /**
     * Builds the grouped result list in a fixed section order: songs, user playlists, folders,
     * albums, artists. Each source is filtered by a substring match of its lowercased title or
     * name against the query, which must already be lowercase; an empty query keeps every entry. A
     * section with no entries gets no header. For query "rock" with two matching song titles and
     * one matching album, the output is header 1, song, song, header 4, album. Matching entries
     * also get their highlight or label set to the query, which writes to those shared library
     * objects.
     */
    private void buildResults(String query) {
        newResults.clear();
        List<ImageItem> all = MediaLibrary.getInstance().songs;
        List<TransferBatch> playlists = PlaylistManager.getInstance().userPlaylists;
        List<TransferBatch> folders = PlaylistManager.getInstance().folderPlaylists;
        List<TransferBatch> albums = PlaylistManager.getInstance().albumPlaylists;
        List<TransferBatch> artists = PlaylistManager.getInstance().artistPlaylists;
        // Reused for each section in turn and cleared before each loop, so one section's rows
        // never end up under the next header.
        List<ListItem> cache = new ArrayList<>();
        for (ImageItem item : all) {
            ListItem listItem;
            if (!TextUtils.isEmpty(query)) {
                if (!TextUtils.isEmpty(item.title) && item.title.toLowerCase().contains(query)) {
                    // Stores the query on the song itself for its row to use when it is drawn; it
                    // is overwritten only when a later query matches the same song.
                    item.highlight = query;
                    listItem = new ListItem();
                } else {
                    continue;
                }
            } else {
                listItem = new ListItem();
            }
            // Row kinds 6 to 10 pair with header kinds 1 to 5 in the same order; getItemViewType
            // returns this number as the view type.
            listItem.kind = 6;
            listItem.song = item;
            cache.add(listItem);
        }
        // The header is added before its rows, so positions in results read header first and then
        // its rows, an order the adapter and the click handler both depend on.
        if (cache.size() > 0) {
            ListItem headerItem = new ListItem();
            headerItem.kind = 1;
            newResults.add(headerItem);
            newResults.addAll(cache);
        }

        cache.clear();
        for (TransferBatch item : playlists) {
            ListItem listItem;
            if (!TextUtils.isEmpty(query)) {
                // A null or empty name never matches, since the query here is non-empty.
                if (!TextUtils.isEmpty(item.name) && item.name.toLowerCase().contains(query)) {
                    item.label = query;
                    listItem = new ListItem();
                } else {
                    continue;
                }
            } else {
                listItem = new ListItem();
            }
            listItem.kind = 7;
            listItem.playlist = item;
            cache.add(listItem);
        }
        if (cache.size() > 0) {
            ListItem headerItem = new ListItem();
            headerItem.kind = 2;
            newResults.add(headerItem);
            newResults.addAll(cache);
        }

        cache.clear();
        for (TransferBatch item : folders) {
            ListItem listItem;
            if (!TextUtils.isEmpty(query)) {
                if (!TextUtils.isEmpty(item.name) && item.name.toLowerCase().contains(query)) {
                    item.label = query;
                    listItem = new ListItem();
                } else {
                    continue;
                }
            } else {
                listItem = new ListItem();
            }
            listItem.kind = 8;
            listItem.folder = item;
            cache.add(listItem);
        }
        if (cache.size() > 0) {
            ListItem headerItem = new ListItem();
            headerItem.kind = 3;
            newResults.add(headerItem);
            newResults.addAll(cache);
        }

        cache.clear();
        for (TransferBatch item : albums) {
            ListItem listItem;
            if (!TextUtils.isEmpty(query)) {
                if (!TextUtils.isEmpty(item.name) && item.name.toLowerCase().contains(query)) {
                    item.label = query;
                    listItem = new ListItem();
                } else {
                    continue;
                }
            } else {
                listItem = new ListItem();
            }
            listItem.kind = 9;
            listItem.album = item;
            cache.add(listItem);
        }
        if (cache.size() > 0) {
            ListItem headerItem = new ListItem();
            headerItem.kind = 4;
            newResults.add(headerItem);
            newResults.addAll(cache);
        }

        cache.clear();
        for (TransferBatch item : artists) {
            ListItem listItem;
            if (!TextUtils.isEmpty(query)) {
                if (!TextUtils.isEmpty(item.name) && item.name.toLowerCase().contains(query)) {
                    item.label = query;
                    listItem = new ListItem();
                } else {
                    continue;
                }
            } else {
                listItem = new ListItem();
            }
            listItem.kind = 10;
            listItem.artist = item;
            cache.add(listItem);
        }
        if (cache.size() > 0) {
            ListItem headerItem = new ListItem();
            headerItem.kind = 5;
            newResults.add(headerItem);
            newResults.addAll(cache);
        }

    }

    /**
     * Each call cancels the previous job and posts a fresh one with no delay, so of several quick
     * keystrokes only the newest job that has not yet run does any work. this.query is set before
     * posting, so a job for older text that already started can see it has been superseded.
     */
    private void search(String query) {
        final String lower = query.toLowerCase();
        lower.equals(this.query);
        this.query = lower;
        MiscUtils.mainHandler.cancelRunnable(pendingSearch);
        MiscUtils.mainHandler.postDelayed(pendingSearch = new Runnable() {
            @Override
            public void run() {
                // Uses the lowercase copy captured when the job was posted, not the field, so the
                // build matches the text this job was created for.
                buildResults(lower);
                // Applying the results goes through the UI thread because it swaps the adapter and
                // notifies it.
                AndroidUtilities.runOnUiThread(() -> applyIfCurrent(lower));
            }

            // Drops results of a query that has been replaced in the meantime
            private void applyIfCurrent(String q) {
                if (!q.equals(MusicSearchFragment.this.query)) return;
                // The adapter is swapped only once results are ready, so the history list stays on
                // screen until the first results arrive.
                if (recyclerView.getAdapter() != resultsAdapter) recyclerView.setAdapter(resultsAdapter);
                publishResults();
            }
        }, 0);
    }

    /**
     * Copies the staged rows into the live list in one step and refreshes the adapter. When the
     * results adapter is attached and nothing matched, the empty-state title is set to the
     * no-results message.
     */
    private void publishResults() {
        this.results.clear();
        this.results.addAll(this.newResults);
        resultsAdapter.notifyDataSetChanged();
        if (recyclerView.getAdapter() == resultsAdapter) {
            if (this.results.size() == 0) {
                emptyStateView.setEmptyVisible(false, false);
                emptyStateView.emptyTitle.setText(LocaleUtils.getString(R.string.MusicSearchEmpty));
                emptyStateView.emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One row of the results list. Kinds 1 to 5 are section headers with no payload, kind 6
     * carries song, and kinds 7 to 10 carry playlist, folder, album or artist in that order; only
     * the field matching kind is set.
     */
    private static class ListItem {
        public int kind;
        public ImageItem song;
        public TransferBatch playlist;
        public TransferBatch folder;
        public TransferBatch album;
        public TransferBatch artist;
        /**
         * Resolves the localized section title for header kinds 1 to 5; any row kind yields an
         * empty string.
         */
        public String getLabel() {
            int res;
            switch (kind) {
                case 1:
                    res = R.string.Songs;
                    break;
                case 2:
                    res = R.string.PlayLists;
                    break;
                case 3:
                    res = R.string.Folders;
                    break;
                case 4:
                    res = R.string.Albums;
                    break;
                case 5:
                    res = R.string.Artists;
                    break;
                default:
                    return "";
            }
            return LocaleUtils.getString(res);
        }

    }

    /**
     * Loads history before the base class shows the page, so the history adapter has data on its
     * first bind, and subscribes to library updates; onHide removes the subscription.
     */
    @Override
    public boolean onShow() {
        loadHistory();
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.MEDIA_LIBRARY_UPDATED);
        return super.onShow();
    }

    /**
     * Removing the observer here pairs with addObserver in onShow; without it a hidden page would
     * keep reloading history on library updates.
     */
    @Override
    public void onHide() {
        playerBar.unregisterObservers();
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.MEDIA_LIBRARY_UPDATED);
        super.onHide();
    }

    /**
     * Focuses the search field each time the page gains focus; adjust-pan mode makes the window
     * shift instead of resize when the keyboard opens.
     */
    @Override
    public void onFocus() {
        super.onFocus();
        if (searchBar2 != null) {
            searchBar2.setSearchFocused(true);
            getParentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    /**
     * Handles only MEDIA_LIBRARY_UPDATED with a first argument of 1, reloading history and
     * refreshing its adapter. The first argument must be an Integer, or the cast throws.
     */
    @Override
    public void onEvent(int id, Object... args) {
        if (id == NotificationCenter.MEDIA_LIBRARY_UPDATED) {
            int flag = (int) args[0];
            if (flag == 1) {
                loadHistory();
                historyAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Starts on the history adapter, which matches showingHistory's initial true, and sets one
     * click listener that serves both adapters by checking that flag.
     */
    @Override
    public View createView(Context context) {
        super.createView(context);
        initDefaultActionBar();


        resultsAdapter = new ResultsAdapter();
        historyAdapter = new SearchHistoryAdapter();

        recyclerView.setAdapter(historyAdapter);
        recyclerView.setOnItemClickListener(new CustomRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position < 0) {
                    return;
                }

                // The keyboard is hidden on every handled tap, before either mode is checked.
                if (getParentActivity() != null) AndroidUtilities.hideKeyboard(getParentActivity().getCurrentFocus());


                // In history mode the tapped entry is written into the search field; the bounds
                // check guards against history having shrunk since the row was bound.
                if (showingHistory) {
                    if (position < history.size()) {
                        String topic = history.get(position);
                        searchBar2.setQuery(topic, true);
                    }
                } else {


                    // Any tap in results mode records the current query as a recent search under
                    // key 1, before the tapped row is even looked up.
                    if (!TextUtils.isEmpty(query))
                        MediaLibrary.getInstance().addRecent(1, query);

                    if (position < results.size()) {

                        ListItem item = results.get(position);

                        // The queue holds every song row currently listed, in list order, so
                        // playback can go on through the other matches after the tapped song.
                        if (item.kind == 6) {

                            List<MediaItem> queue = new ArrayList<>();
                            for (ListItem queueItem : results) {
                                if (queueItem.kind == 6) {
                                    queue.add(queueItem.song);
                                }
                            }
                            TransferBatch tempQueue = PlaylistManager.getInstance().createTemporaryPlaylist(queue);
                            PlaylistManager.getInstance().setCurrentPlaylist(tempQueue);


                            PlaybackController.getInstance().play(item.song);
                        } else if (item.kind == 7) {
                            presentFragment(new PlayListFragment(item.playlist));
                        } else if (item.kind == 8) {
                            // Folder, album and artist rows open the same list fragment with the
                            // arguments 2 and 6; only the batch passed differs.
                            presentFragment(new MediaListFragment(item.folder, 2, 6));
                        } else if (item.kind == 9) {
                            presentFragment(new MediaListFragment(item.album, 2, 6));
                        } else if (item.kind == 10) {
                            presentFragment(new MediaListFragment(item.artist, 2, 6));
                        }

                    }
                }

            }
        });

        // Added at the bottom of the content frame. The list's bottom padding equals the player's
        // height and clipping to padding is off, so the last rows can scroll clear of the player
        // bar.
        playerBar = new MiniPlayerView(context, this);
        contentFrame.addView(playerBar, LayoutParamsFactory.frameParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
        recyclerView.setPadding(0, 0, 0, MiniPlayerView.getContextViewHeight());
        recyclerView.setClipToPadding(false);

        emptyStateView.setStickerType(3);

        return fragmentView;
    }

    /**
     * Turns off the base page's search, action mode and overflow menu and adds one search item
     * whose text listener drives this screen; back calls finishSearch.
     */
    @Override
    public void initDefaultActionBar() {
        super.initActionBar(new AbstractActionBarPage.MenuOptions() {
            @Override
            protected boolean hasSearch() {
                return false;
            }

            @Override
            protected boolean hasActionMode() {
                return false;
            }

            @Override
            protected boolean hasMoreMenu() {
                return false;
            }
        });
        bindMenuActions(new AbstractActionBarPage.MenuActions() {
            @Override
            protected void onBackPressed() {
                finishSearch();
            }
        });

        searchBar2 = actionBar.createMenu().addItem(0, R.drawable.ic_search).setSearchField(true).setSearchListener(new SearchToolbar.SearchTextListener() {
            @Override
            public void onTextChanged(EditText editText) {
                // The text is trimmed, so whitespace-only input counts as empty and returns to
                // history.
                String text = editText.getText().toString().trim();
                // Empty text switches back to history and cancels any search job that has not run
                // yet, so its results are not applied.
                if (text.length() == 0) {
                    showingHistory = true;
                    if (recyclerView.getAdapter() != historyAdapter) {
                        recyclerView.setAdapter(historyAdapter);
                    }
                    if (pendingSearch != null) {
                        MiscUtils.mainHandler.cancelRunnable(pendingSearch);
                        pendingSearch = null;
                    }
                } else {
                    // History mode is left before the search is posted, so taps from then on index
                    // results.
                    showingHistory = false;
                    search(text);
                }
            }
        });
        searchBar2.setSearchFieldHint(LocaleUtils.getString(R.string.SearchHint));
        actionBar.setSearchCloseable(false);
    }

    @Override
    protected String getTitle() {
        return "MusicSearch";
    }

    /**
     * Lists recent searches as rows with a history icon; each row's trailing icon removes that
     * entry from the library's recent list under key 1. The list shown here changes only when
     * history is reloaded, which onEvent does for MEDIA_LIBRARY_UPDATED with flag 1.
     */
    private class SearchHistoryAdapter extends CustomRecyclerView.BaseAdapter {

        @Override
        public boolean isSelectable(RecyclerView.ViewHolder holder) {
            return true;
        }

        @Override
        public int getItemCount() {
            return history.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final String text = history.get(position);
            ActionRow p = (ActionRow) holder.itemView;
            p.setText(text);
            p.setImage(R.drawable.ic_history);
            // A new listener is set on every bind and captures the text as final, so a recycled
            // row removes the entry it currently shows.
            p.trailingIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MediaLibrary.getInstance().removeRecent(1, text);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ActionRow p = new ActionRow(parent.getContext());
            p.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new CustomRecyclerView.CellViewHolder(p);
        }
    }

    /**
     * Renders results with one view type per row kind: kinds 6 to 10 map to their own row views,
     * and any other value, in practice headers 1 to 5, gets a section header. Header rows are not
     * selectable, and the option button on each content row opens the action menu that matches its
     * item.
     */
    private class ResultsAdapter extends CustomRecyclerView.BaseAdapter {

        @Override
        public boolean isSelectable(RecyclerView.ViewHolder holder) {
            View view = holder.itemView;
            return !(view instanceof SectionHeaderView);
        }

        @Override
        public int getItemCount() {
            return results.size();
        }

        @Override
        public int getItemViewType(int i) {
            ListItem item = results.get(i);
            return item.kind;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ListItem result = results.get(position);
            // Kinds 1 to 5 are headers; only the songs header shows the Play all pill.
            if (result.kind <= 5) {
                SectionHeaderView p = (SectionHeaderView) holder.itemView;
                p.setTitle(result.getLabel());
                if (result.kind == 1) {
                    p.setPlayVisible(true);
                    // Play all queues every listed song in list order and starts from the first;
                    // it does nothing when no song rows are present.
                    p.playAllLabel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getParentActivity() != null) AndroidUtilities.hideKeyboard(getParentActivity().getCurrentFocus());
                            List<MediaItem> queue = new ArrayList<>();
                            for (ListItem queueItem : results) {
                                if (queueItem.kind == 6) {
                                    queue.add(queueItem.song);
                                }
                            }
                            if (queue.size() > 0) {
                                TransferBatch tempQueue = PlaylistManager.getInstance().createTemporaryPlaylist(queue);
                                PlaylistManager.getInstance().setCurrentPlaylist(tempQueue);
                                PlaybackController.getInstance().play(queue.get(0));
                            }

                        }
                    });
                } else {
                    p.setPlayVisible(false);
                }
            } else if (result.kind == 6) {
                MediaRow p = (MediaRow) holder.itemView;
                p.setMedia(result.song);
                // Each listener captures the row bound at this moment and is replaced on every
                // bind, so a recycled view acts on its current item.
                p.setOnOptionButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getParentActivity() != null) {
                            AndroidUtilities.hideKeyboard(getParentActivity().getCurrentFocus());
                            MediaActionDialog.showForItem(getParentActivity(), result.song);
                        }
                    }
                });
            }else if (result.kind == 7) {
                FavoritesItemView p = (FavoritesItemView) holder.itemView;
                p.bindPlaylist(result.playlist);
                p.setOnOptionButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getParentActivity() != null) {
                            AndroidUtilities.hideKeyboard(getParentActivity().getCurrentFocus());
                            MediaActionDialog.showPlaylistMenu(getParentActivity(), result.playlist);
                        }
                    }
                });
            }else if (result.kind == 8) {
                FolderRow p = (FolderRow) holder.itemView;
                p.bindSection(result.folder, false);
                p.setOnOptionButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getParentActivity() != null) {
                            AndroidUtilities.hideKeyboard(getParentActivity().getCurrentFocus());
                            MediaActionDialog.showFolderMenu(getParentActivity(), result.folder, false);
                        }
                    }
                });
            }else if (result.kind == 9) {
                AlbumItemView p = (AlbumItemView) holder.itemView;
                p.bindAlbum(result.album);
                p.setOnOptionButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getParentActivity() != null) {
                            AndroidUtilities.hideKeyboard(getParentActivity().getCurrentFocus());
                            MediaActionDialog.showAlbumMenu(getParentActivity(), result.album);
                        }
                    }
                });
            }else if (result.kind == 10) {
                PlaylistItemView p = (PlaylistItemView) holder.itemView;
                p.bindArtist(result.artist);
                p.setOnOptionButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getParentActivity() != null) {
                            AndroidUtilities.hideKeyboard(getParentActivity().getCurrentFocus());
                            MediaActionDialog.showArtistMenu(getParentActivity(), result.artist);
                        }
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // Any view type outside 6 to 10 falls through to a section header.
            if (viewType == 6) {
                view  = new MediaRow(parent.getContext());
            }else if (viewType == 7) {
                view  = new FavoritesItemView(parent.getContext());
            }else if (viewType == 8) {
                view  = new FolderRow(parent.getContext());
            }else if (viewType == 9) {
                view  = new AlbumItemView(parent.getContext());
            }else if (viewType == 10) {
                view  = new PlaylistItemView(parent.getContext());
            }else {
                view = new SectionHeaderView(parent.getContext());
            }

            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new CustomRecyclerView.CellViewHolder(view);
        }
    }



    /**
     * Header row: a single-line title followed by a rounded pill holding a play icon and a Play
     * all label. The adapter reaches playAllLabel directly to attach its click handler.
     */
    private static class SectionHeaderView extends LinearLayout {

        private TextView title;
        private TextView playAllLabel;
        private ImageView icon;
        private LinearLayout playButtonBox;

        public SectionHeaderView(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);

            title = new TextView(context);
            title.setTextColor(ThemeColors.getColor("windowBackgroundWhitePrimaryText"));
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0f);
            title.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            title.setLines(1);
            title.setMaxLines(1);
            addView(title, LayoutParamsFactory.linearParamsWithMargins(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 10, 0, 0, 0));

            playButtonBox = new LinearLayout(context);
            // Rounded pill background with a 100dp radius, using the secondary colour and a
            // variant that adjustColor derives from it with factor 1.5.
            playButtonBox.setBackground(ThemeColors.createRoundedDrawable(AndroidUtilities.dp(100), ThemeColors.getColor("secondary"), ThemeColors.adjustColor(ThemeColors.getColor("secondary"),1.5f)));
            playButtonBox.setPadding(AndroidUtilities.dp(6),AndroidUtilities.dp(4),AndroidUtilities.dp(8),AndroidUtilities.dp(4));
            addView(playButtonBox,LayoutParamsFactory.linearParamsWithMargins(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT |Gravity.CENTER_VERTICAL,10,1,0,0));

            icon = new ImageView(context);
            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            icon.setImageResource(R.drawable.ic_play);
            // The multiply filter tints the play icon with the same text colour as the label
            // beside it.
            icon.setColorFilter(new PorterDuffColorFilter(ThemeColors.getColor("windowBackgroundDarkPrimaryText"), PorterDuff.Mode.MULTIPLY));
            playButtonBox.addView(icon, LayoutParamsFactory.linearParams(14,14,Gravity.LEFT | Gravity.CENTER_VERTICAL));

            playAllLabel = new TextView(context);
            playAllLabel.setTextColor(ThemeColors.getColor("windowBackgroundDarkPrimaryText"));
            playAllLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
            playAllLabel.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            playAllLabel.setEllipsize(TextUtils.TruncateAt.END);
            playAllLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            playAllLabel.setLines(1);
            playAllLabel.setMaxLines(1);
            playAllLabel.setText(LocaleUtils.getString(R.string.PlayAll));
            playButtonBox.addView(playAllLabel, LayoutParamsFactory.linearParamsWithMargins(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL,4,0,0,0));

        }

        /**
         * Hiding uses INVISIBLE rather than GONE, so the pill keeps its space in the layout.
         */
        public void setPlayVisible(boolean visible) {
            playButtonBox.setVisibility(visible ? VISIBLE : INVISIBLE);
        }


        public void setTitle(String scope) {
            title.setText(scope);
        }
    }
}
