/*
 * Lists recent browser history followed by built-in sites, with a search field for text or a URL.
 * Submitted text or a tapped row goes to a browser. When a BrowserFragment lies below (or inPlace
 * is set), the text is sent as a LOAD_INPUT notification and this screen closes. Otherwise a new
 * BrowserFragment is presented. Rows are built on MiscUtils.dbQueue into newItems and then copied
 * into items on the UI thread by updateItems. Deleting a history row repeats this, with an
 * animated diff.
 */
package browser;

import threading.AndroidUtilities;
import threading.MiscUtils;
import threading.NotificationCenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talmeria.videouget.MyApp;
import com.talmeria.videouget.R;
import com.talmeria.videouget.skeleton.ActionBarView;
import com.talmeria.videouget.skeleton.SearchToolbar;

import app.screen.SwipeListFragment;

import widgets.CustomRecyclerView;

import app.ui.ActionRow;
import app.ui.drawable.ArrowMenuDrawable;

import app.core.DatabaseHolder;
import app.core.LocaleUtils;

import app.history.BrowserHistory;
import app.history.BrowserHistoryDao;

import analyzer.SiteUrls;
import site.HelpItem;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends SwipeListFragment {

    /**
     * Set in onFragmentCreate and used only from tasks on the database queue.
     */
    private BrowserHistoryDao history;
    /**
     * items is what the adapter shows and is only changed by updateItems on the UI thread;
     * newItems is replaced whole by loadItems on the database queue.
     */
    private List<SearchItem> items = new ArrayList<>(), newItems = new ArrayList<>();
    private SuggestionAdapter adapter;
    /**
     * When true, a submitted search is sent to the existing browser with LOAD_INPUT instead of
     * opening a new one.
     */
    private boolean inPlace;
    /**
     * Put into the search field on the first resume once searchItem exists, then set to null so it
     * is applied only once.
     */
    private String pendingQuery;
    private SearchToolbar searchItem;

    /**
     * id is the history row id, or -1 for a built-in site; the adapter uses -1 to pick the
     * circular icon and hide the delete button.
     */
    private static class SearchItem {
        private long id;
        private int icon;
        private String title;
        private String url;

        private static SearchItem fromHistory(BrowserHistory entry) {
            SearchItem item = new SearchItem();
            item.id = entry.id;
            item.title = entry.title;
            item.icon = R.drawable.ic_history;
            item.url = entry.url;
            return item;
        }

        private static SearchItem fromSite(HelpItem site) {
            SearchItem item = new SearchItem();
            item.id = -1;
            item.title = site.title;
            item.icon = site.icon;
            item.url = site.url;
            return item;
        }

    }

    /**
     * Not in place and with an empty pending query, so the search field starts blank.
     */
    public SearchFragment() {
        this(false, "");
    }

    public SearchFragment(boolean inPlace, String pendingQuery) {
        this.inPlace = inPlace;
        this.pendingQuery = pendingQuery;
    }

    /**
     * Deletes by history id on the database queue, rebuilds newItems on the same thread, then
     * applies an animated update on the UI thread.
     */
    private void deleteEntry(SearchItem item) {
        MiscUtils.dbQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                history.deleteById(item.id);

                loadItems();
                AndroidUtilities.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateItems(true);
                    }
                });
            }
        });
    }

    private void updateItems(boolean animated) {
        if (animated) {
            // The old rows are copied first, because items is cleared and refilled in place while
            // the diff still needs them.
            List<SearchItem> oldItems = new ArrayList<>(items);
            items.clear();
            items.addAll(newItems);
            // Rows match by id alone, and equal ids count as equal contents, so kept rows are not
            // rebound. Deleting id 7 from ids [7, 5, -1, -1] yields [5, -1, -1], dispatched as one
            // removal at position 0.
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
                    return areItemsTheSame(oldItemPosition, newItemPosition);
                }

                @Override
                public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                    SearchItem oldItem = oldItems.get(oldItemPosition);
                    SearchItem newItem = items.get(newItemPosition);
                    return oldItem != null && newItem != null && oldItem.id == newItem.id;
                }
            }).dispatchUpdatesTo(adapter);
        } else {
            items.clear();
            items.addAll(newItems);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Must run off the UI thread because it queries the history DAO. It builds a new list for
     * newItems from scratch, so a copy still reading the old one is not disturbed, and skips sites
     * with an empty URL.
     */
    private void loadItems() {
        List<SearchItem> loaded = new ArrayList<>();
        // History rows come first, so the built-in sites always follow them.
        BrowserHistory[] historyEntries = history.findRecent();
        for (BrowserHistory entry : historyEntries)
            loaded.add(SearchItem.fromHistory(entry));
        for (HelpItem entry : SiteUrls.getSites())
        {
            if (!TextUtils.isEmpty(entry.url))
                loaded.add(SearchItem.fromSite(entry));
        }
        // The new list is published by one reference assignment.
        newItems = loaded;
    }

    @Override
    public boolean onFragmentCreate() {
        history = DatabaseHolder.getInstance().getBrowserHistoryDao();
        return super.onFragmentCreate();
    }

    @Override
    public void onResume() {
        super.onResume();
        // searchItem is null until initDefaultActionBar has run in createView.
        if (searchItem != null) {
            searchItem.showSearch(true);
            if (!TextUtils.isEmpty(pendingQuery))
            {
                searchItem.setSearchText(pendingQuery, false);
                pendingQuery = null;
            }
            // The window pans over the keyboard instead of resizing.
            getParentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public View createView(Context context) {
        super.createView(context);

        initDefaultActionBar();

        recyclerView.setAdapter(adapter = new SuggestionAdapter());
        recyclerView.setOnItemClickListener(new CustomRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Taps are ignored once the fragment is detached from its activity or layout.
                if (getParentActivity() == null || getParentLayout() == null) return;

                String query;

                // The adapter reports items.size() rows, so positions normally fall in the first
                // branch; the second maps a larger position onto the site list by subtracting the
                // item count.
                if (position < items.size())
                    query = items.get(position).url;
                else query = SiteUrls.getSites().get(position - items.size()).url;

                // A browser just below this screen is reused through LOAD_INPUT; otherwise a new
                // browser is presented with the chosen URL.
                if (getParentLayout().getPrevFragment() instanceof BrowserFragment)
                {
                    NotificationCenter.getInstance().postNotification(NotificationCenter.LOAD_INPUT, query);
                    finishFragment();
                }
                else presentFragment(new BrowserFragment(query), true, true);
            }
        });

        // The first load is not animated, because the list starts out empty.
        MiscUtils.dbQueue.postRunnable(new Runnable() {
            @Override
            public void run() {

                loadItems();
                AndroidUtilities.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateItems(false);
                    }
                });
            }
        });

        return fragmentView;
    }

    @Override
    public void initDefaultActionBar() {
        SearchToolbar search = actionBar.getMenu().addItem(0, R.drawable.ic_search).setSearchShown(true, false).setSearchTextListener(new SearchToolbar.SearchTextListener() {
            @Override
            public void onSearchSubmit(EditText editText) {
                String url = editText.getText().toString();
                // Empty text is ignored, and non-empty text goes to the existing browser or to a
                // new one.
                if(!TextUtils.isEmpty(url)) {
                    if(inPlace)
                    {
                        NotificationCenter.getInstance().postNotification(NotificationCenter.LOAD_INPUT, url);
                        finishFragment();
                    }
                    else presentFragment(new BrowserFragment(url), true, false);
                }
            }

            @Override
            public void onSearchChanged(EditText editText) {

            }
        });
        search.setSearchFieldHint(LocaleUtils.getString(R.string.SearchOrTypeUrl));
        actionBar.setBackButtonDrawable(new ArrowMenuDrawable(false));
        // The search field cannot be closed, so the screen stays in search mode.
        actionBar.setSearchCloseable(false);
        actionBar.setActionBarMenuOnItemClick(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                switch (id) {
                    case -1:
                        finishFragment();
                        break;
                }
            }
        });
        // Kept for onResume, which opens the search field and fills in pendingQuery.
        searchItem = search;
    }

    @Override
    protected boolean isAnimatedActionBar() {
        return false;
    }

    @Override
    protected String getScreenName() {
        return "BrowserSearch";
    }

    /**
     * Reads the fragment's items list directly, so it must only be touched on the UI thread after
     * updateItems.
     */
    private class SuggestionAdapter extends CustomRecyclerView.BaseAdapter {

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return true;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ActionRow row = (ActionRow) holder.itemView;
            SearchItem item = items.get(position);
            row.setText(item.title);
            // Both branches set the delete icon's visibility because rows are recycled between
            // sites and history entries. Site icons are loaded with Glide, cropped to the center
            // and then to a circle.
            if (item.id == -1) {
                Glide.with(MyApp.instance).load(item.icon)
                        .transform(new CenterCrop(), new CircleCrop()).into(row.leadingIcon);
                // INVISIBLE keeps the icon's space, so site rows line up with history rows.
                row.trailingIcon.setVisibility(View.INVISIBLE);
            } else {
                row.setImage(item.icon);
                row.trailingIcon.setVisibility(View.VISIBLE);
                // Each bind sets a new listener, so a recycled row deletes the entry it currently
                // shows.
                row.trailingIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteEntry(item);
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows fill the list width and wrap their content in height.
            ActionRow row = new ActionRow(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new CustomRecyclerView.CellViewHolder(row);
        }
    }
}
