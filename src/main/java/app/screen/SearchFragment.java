/*
 * Searches the media library's videos as the user types, showing recent searches while the field
 * is empty and matching videos otherwise. Each text change either swaps back to the history
 * adapter or calls scheduleSearch. That method filters into filteredResults on
 * MiscUtils.searchQueue, then copies the matches into results on the UI thread, but only if query
 * still holds the same text. History is recent-search list 0 of MediaLibrary, reloaded on
 * searchHistoryChanged events between onStart and onStop. Tapping a result saves the query to that
 * list and opens the video in VideoViewer.
 */
package app.screen;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.talmeria.videouget.R;
import com.talmeria.videouget.skeleton.SearchToolbar;
import com.talmeria.videouget.video.VideoViewer;

import app.core.LocaleUtils;
import app.playlist.MediaActionDialog;
import app.playlist.MediaLibrary;
import app.playlist.PlaylistManager;
import app.ui.ActionRow;
import app.ui.DownloadTaskView;
import downloads.MediaItem;
import downloads.VideoItem;
import widgets.CustomRecyclerView;
import threading.AndroidUtilities;
import threading.MiscUtils;
import threading.NotificationCenter;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends SwipeListFragment
        implements NotificationCenter.EventListener {

    /**
     * Both adapters are created in createView. Whichever one is attached to recyclerView decides
     * what a click position indexes and whether the empty-state message applies.
     */
    private ResultsAdapter resultsAdapter;
    private HistoryAdapter historyAdapter;


    /**
     * Holds the latest trimmed, lowercased search text, or the empty string while history is
     * shown. It is written on the UI thread and compared in applyIfCurrent to discard stale
     * results.
     */
    private String query;
    /**
     * Keeps the queued search for the latest text so the next keystroke, or clearing the field,
     * can cancel it.
     */
    private Runnable pendingSearch;
    /**
     * Is null until initDefaultActionBar builds the menu, which is why onResume checks it.
     */
    private SearchToolbar searchItem;
    /**
     * ResultsAdapter reads results, which changes only in refreshResults on the UI thread.
     * filteredResults is rebuilt on searchQueue and copied across from there.
     */
    private List<MediaItem> results = new ArrayList<>();
    private List<MediaItem> filteredResults = new ArrayList<>();

    /**
     * Backs HistoryAdapter and is replaced wholesale by loadHistory.
     */
    private List<String> history = new ArrayList<>();
    private boolean showingHistory = true;

    /**
     * Clears before refilling, so repeated reloads never duplicate entries.
     */
    private void loadHistory() {
        history.clear();
        history.addAll(MediaLibrary.getInstance().getRecentSearches(0));
    }

    /**
     * Runs on searchQueue. q is already lowercased, so only the title needs lowercasing. An
     * empty q keeps every video.
     */
    private void filterResults(String q) {
        filteredResults.clear();
        for (VideoItem item : MediaLibrary.getInstance().videos) {
            if (!TextUtils.isEmpty(q)) {
                // Example: the title "My Cat Video" lowercases to "my cat video", which contains
                // "cat", so the item is kept. A title without "cat" is skipped.
                if (!item.title.toLowerCase().contains(q)) {
                    continue;
                }else {
                    // Writes the matching query onto the library's own item object, so the value
                    // stays on it after this search.
                    item.searchText = q;
                }
            }
            filteredResults.add(item);
        }
    }

    /**
     * Each keystroke cancels the previous search before posting a new one. query holds the latest
     * lowercased text, so a late result for an older text is dropped in applyIfCurrent().
     */
    private void scheduleSearch(String raw) {
        // Lowercasing here and on the title makes matching case-insensitive: the typed text "Cat"
        // becomes the query "cat".
        final String q = raw.toLowerCase();
        query = q;

        // Drops the previous search if it is still queued. A search that is already running
        // finishes, and its results are screened in applyIfCurrent.
        MiscUtils.searchQueue.cancelRunnable(pendingSearch);
        pendingSearch = new Runnable() {
            @Override
            public void run() {
                filterResults(q);
                // The results touch recyclerView and the adapters, so they are applied on the UI
                // thread.
                AndroidUtilities.runOnUiThread(() -> applyIfCurrent(q));
            }

            // Applies the results only if the query has not changed meanwhile
            void applyIfCurrent(String qf) {
                // Example: typing "ca" and then "cat" sets query to "cat" before the "ca" search
                // posts back, so applyIfCurrent("ca") does nothing.
                if (qf.equals(query)) {
                    // The first result after history was shown swaps in the results adapter; later
                    // results keep it.
                    if (recyclerView.getAdapter() != resultsAdapter) {
                        recyclerView.setAdapter(resultsAdapter);
                    }
                    refreshResults();
                }
            }
        };

        // Delay 0 runs the filter as soon as searchQueue reaches it.
        MiscUtils.searchQueue.postRunnable(pendingSearch, 0);
    }

    /**
     * Copies the background list on the UI thread and redraws. An empty result while the results
     * adapter is attached turns the empty-state view into a no-matches message, with progress off
     * and the subtitle hidden.
     */
    private void refreshResults() {
        results.clear();
        results.addAll(filteredResults);
        resultsAdapter.notifyDataSetChanged();

        if (recyclerView.getAdapter() == resultsAdapter) {
            if (results.size() == 0) {
                emptyStateView.showProgress(false, false);
                emptyStateView.titleView.setText(LocaleUtils.getString(
                        R.string.VideoSearchEmpty));
                emptyStateView.subtitleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads history and subscribes before the base start. onStop unsubscribes, so history events
     * arrive only while the fragment is started.
     */
    @Override
    public boolean onStart() {
        loadHistory();
        NotificationCenter.getInstance().addObserver(this,
                         NotificationCenter.searchHistoryChanged);
        return super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        NotificationCenter.getInstance().removeObserver(this,
                        NotificationCenter.searchHistoryChanged);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once the action bar exists, each resume reopens the search field and sets the window to
        // pan for the keyboard rather than resize.
        if (searchItem != null) {
            searchItem.openSearch(true);
            getParentActivity().getWindow()
                    .setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    @Override
    public void onEvent(int id, Object... args) {
        if (id == NotificationCenter
                .searchHistoryChanged) {
            // The first argument names which recent-search list changed. Only list 0, the list
            // this screen shows, is reloaded.
            int listId = (Integer) args[0];
            if (listId == 0) {
                loadHistory();
                historyAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public View createView(Context ctx) {
        super.createView(ctx);

        initDefaultActionBar();

        resultsAdapter = new ResultsAdapter();
        historyAdapter = new HistoryAdapter();

        // History is shown first; typing swaps in the results adapter.
        recyclerView.setAdapter(historyAdapter);

        recyclerView.setOnItemClickListener(
                new CustomRecyclerView.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int pos) {
                        // Ignores negative positions, which index neither list.
                        if (pos < 0) return;
                        if (getParentActivity() != null) {
                            AndroidUtilities
                                    .hideKeyboard(getParentActivity()
                                                    .getCurrentFocus());
                        }
                        // The attached adapter says which list pos indexes: typing swaps in the
                        // results adapter only when the background search is done.
                        if (recyclerView.getAdapter() == historyAdapter) {
                            final String entry = history.get(pos);
                            searchItem.setSearchText(entry,
                                    true);
                        } else {
                            // Saves the current lowercased query to recent list 0 before opening
                            // the video, so a search that led to a tap enters history.
                            if (!TextUtils.isEmpty(query)) {
                                MediaLibrary.getInstance().addRecent(0, query);
                            }
                            final MediaItem video =
                                    results.get(pos);
                            if (video != null) {
                                // The playlist and the viewer's parent fragment are set before
                                // openMedia, so the viewer opens with both already in place.
                                PlaylistManager.getInstance().setCurrentPlaylist(PlaylistManager.getInstance().videosPlaylist);
                                VideoViewer.getInstance().setParentFragment(SearchFragment.this);
                                VideoViewer.getInstance().openMedia(video);
                            }
                        }
                    }
                });

        emptyStateView.setStickerType(2);
        return fragmentView;
    }

    @Override
    public void initDefaultActionBar() {
        // The options answer false for search, sort and select, and the back handler routes back
        // presses to goBack(). The search field itself is added separately as menu item 0.
        super.initActionBar(new SearchToolbarOptions(this));
        bindMenuActions(new SearchBackHandler(this));
        searchItem =
                actionBar.createMenu()
                        .addItem(0, R.drawable.ic_search)
                        .setSearchField(true)
                        .setSearchListener(
                                new SearchToolbar.SearchTextListener() {
                                    @Override
                                    public void onTextChanged(EditText field) {
                                        String query = field.getText().toString().trim();
                                        // Whitespace-only text is empty after trim, so it shows
                                        // history instead of searching.
                                        if (query.length() == 0) {
                                            showingHistory = true;
                                            // A search already running then fails its check in
                                            // applyIfCurrent and leaves the history list shown.
                                            SearchFragment.this.query = query;
                                            if (recyclerView != null) {
                                                if (recyclerView.getAdapter() != historyAdapter) {
                                                    recyclerView.setAdapter(historyAdapter);
                                                }
                                            }
                                            // Clearing also cancels any queued search and forgets
                                            // it, so only a new keystroke schedules another.
                                            if (pendingSearch != null) {
                                                MiscUtils.searchQueue.cancelRunnable(pendingSearch);
                                                pendingSearch = null;
                                            }
                                        } else {
                                            showingHistory = false;
                                            scheduleSearch(query);
                                        }
                                    }
                                });
        searchItem.setSearchFieldHint(LocaleUtils.getString(R.string.SearchHint));
        actionBar.setSearchCloseable(false);
    }

    @Override
    protected String getTitleKey() {
        return "VideoSearch";
    }

    /**
     * Shows the recent searches. A row click fills the search field, and the trailing icon removes
     * that entry from list 0. The list on screen changes only when onEvent reloads it.
     */
    private class HistoryAdapter extends CustomRecyclerView.BaseAdapter {
        @Override
        public int getItemCount() {
            return history.size();
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return true;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            ActionRow row = new ActionRow(parent.getContext());

            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, with the height fitting the
            // row.
            row.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));

            return new CustomRecyclerView.CellViewHolder(row);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The remove listener captures this entry's text at bind time, so it removes by text,
            // not by position.
            final String entry = history.get(position);
            ActionRow row = (ActionRow) holder.itemView;
            row.setText(entry);
            row.setImage(R.drawable.ic_history);
            row.trailingIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MediaLibrary.getInstance().removeRecent(0, entry);
                }
            });
        }
    }

    /**
     * Shows matching videos as DownloadTaskView rows. Each row's option button opens
     * MediaActionDialog for its item.
     */
    private class ResultsAdapter extends CustomRecyclerView.BaseAdapter {
        @Override
        public int getItemCount() {
            return results.size();
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return true;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            DownloadTaskView taskView = new DownloadTaskView(parent.getContext());

            taskView.setLayoutParams(
                    new RecyclerView.LayoutParams(-1, -2));

            return new CustomRecyclerView.CellViewHolder(taskView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final MediaItem item = results.get(position);
            if (item != null) {
                DownloadTaskView taskView = (DownloadTaskView) holder.itemView;
                taskView.bindMedia(item, true);
                taskView.setOnOptionButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Does nothing without a parent activity, since both the keyboard call and
                        // the dialog need one.
                        if (getParentActivity() != null) {
                            AndroidUtilities.hideKeyboard(getParentActivity()
                                    .getCurrentFocus());
                            MediaActionDialog.showForItem(getParentActivity(), item);
                        }
                    }
                });
            }
        }
    }
}
