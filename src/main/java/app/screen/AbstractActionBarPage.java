/*
 * Builds a fragment's action bar and its selection-mode bar from a MenuOptions set of flags, and
 * routes their clicks to a MenuActions handler. initActionBar creates the views and stores them in
 * the protected fields. bindMenuActions then installs one listener that maps each menu id to a
 * MenuActions method. initActionBar must therefore run first: otherwise the back icon gets no
 * click listener, and updatePlayButtons finds no play items to show or hide. Subclasses override
 * the flags to drop items and override the handler hooks to act on their own selection.
 */
package app.screen;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.core.LocaleUtils;
import app.core.ThemeColors;
import app.playlist.MediaLibrary;
import app.playlist.PlaylistManager;
import app.medialist.PlayListFragment;
import app.ui.drawable.ArrowMenuDrawable;
import audioplayer.PlaybackController;
import downloads.MediaItem;
import downloads.TransferBatch;
import layout.LayoutParamsFactory;
import threading.AndroidUtilities;

import com.talmeria.videouget.R;
import com.talmeria.videouget.components.common.NumberTextView;
import com.talmeria.videouget.skeleton.ActionBarMenu;
import com.talmeria.videouget.skeleton.ActionBarView;
import com.talmeria.videouget.skeleton.BaseFragment;
import com.talmeria.videouget.skeleton.MenuSubItem;
import com.talmeria.videouget.skeleton.SearchToolbar;

import java.util.List;

// Abstract class providing action bar functionality for fragments
public abstract class AbstractActionBarPage extends BaseFragment {

    /**
     * Shared counter for the ids below. Static initializers run in declaration order, so
     * MENU_MORE_ID is 10000, MENU_SEARCH_ID 10001 and so on, up to MENU_DELETE_ID at 10012.
     * Reordering or inserting a line shifts every id after it. Starting at 10000 keeps them clear
     * of the -1 that onItemClick treats as the back button.
     */
    private static int nextMenuId = 10000;
    protected static final int MENU_MORE_ID = nextMenuId++;
    protected static final int MENU_SEARCH_ID = nextMenuId++;
    protected static final int MENU_SELECT_ALL_ID = nextMenuId++;
    /**
     * Used only as the id of the selection-mode overflow button. Like MENU_MORE_ID it has no
     * branch in onItemClick, so a click reported with it would reach onOtherMenuItem.
     */
    protected static final int MENU_ACTION_MORE_ID = nextMenuId++;
    protected static final int MENU_SELECT_ID = nextMenuId++;
    protected static final int MENU_REFRESH_ID = nextMenuId++;
    protected static final int MENU_SORT_ID = nextMenuId++;
    protected static final int MENU_SETTINGS_ID = nextMenuId++;
    protected static final int MENU_PLAY_NEXT_ID = nextMenuId++;
    protected static final int MENU_PLAY_LATER_ID = nextMenuId++;
    protected static final int MENU_ADD_TO_PLAYLIST_ID = nextMenuId++;
    protected static final int MENU_PROPERTIES_ID = nextMenuId++;
    protected static final int MENU_DELETE_ID = nextMenuId++;

    /**
     * Normal-bar views, set by initActionBar only when the matching MenuOptions flag is true. Any
     * of them may stay null, so subclasses must null-check them before use.
     */
    protected ActionBarMenu actionBarMenu;
    protected ArrowMenuDrawable backButtonDrawable;
    protected SearchToolbar moreMenu;
    protected MenuSubItem multiSelectItem;
    protected MenuSubItem refreshItem;
    protected MenuSubItem settingsItem;
    protected MenuSubItem sortItem;
    protected SearchToolbar searchButton;

    /**
     * Selection-mode views, built only when hasActionMode is true. The sub-items below exist only
     * when hasActionModeMore is also true.
     */
    protected ActionBarMenu actionModeBar;
    protected NumberTextView selectionCountView;
    protected SearchToolbar actionModeMoreMenu;
    protected MenuSubItem playNextItem;
    protected MenuSubItem playLaterItem;
    protected MenuSubItem addToPlaylistItem;
    protected MenuSubItem deleteItem;
    protected MenuSubItem propertiesItem;
    protected SearchToolbar selectAllButton;
    protected ImageView actionModeBackIcon;

    // controls what action bar elements should be shown
    public class MenuOptions {

        /**
         * Every flag defaults to true except hasActionModeIcon and hasSettings; a subclass
         * overrides a method to change it. Sub-item flags matter only when their parent is on:
         * hasSelect, hasRefresh, hasSort and hasSettings need hasMoreMenu, and the selection-mode
         * items need hasActionMode, plus hasActionModeMore for the five overflow entries.
         */
        protected boolean hasBackButton() {
            return true;
        }

        protected boolean hasMoreMenu() {
            return true;
        }

        protected boolean hasSearch() {
            return true;
        }

        protected boolean hasSelect() {
            return true;
        }

        protected boolean hasActionMode() {
            return true;
        }

        /**
         * Off by default, so the selection bar has no back arrow unless a subclass turns it on.
         * bindMenuActions wires onIconClick only when this icon was built.
         */
        protected boolean hasActionModeIcon() {
            return false;
        }

        protected boolean hasActionModeMore() {
            return true;
        }

        protected boolean hasRefresh() {
            return true;
        }

        protected boolean hasSettings() {
            return false;
        }

        protected boolean hasSort() {
            return true;
        }

        protected boolean hasSelectAll() {
            return true;
        }

        protected boolean hasSelectionCount() {
            return true;
        }

        protected boolean hasAddToPlaylist() {
            return true;
        }

        protected boolean hasDelete() {
            return true;
        }

        protected boolean hasPlayLater() {
            return true;
        }

        protected boolean hasPlayNext() {
            return true;
        }

        protected boolean hasProperties() {
            return true;
        }
    }

    // handles menu item click events
    public class MenuActions {

        /**
         * Hooks default to doing nothing. The list actions below act on getSelectedItems, which
         * returns null here, so they return early until a subclass supplies the selection.
         */
        protected void onRefresh() {
        }

        protected void onSelect() {
        }

        protected void onSearch() {
        }

        /**
         * Unlike the other hooks this one has a default action, opening the settings screen. It is
         * reached only when hasSettings put the settings sub-item in the menu.
         */
        protected void onSettings() {
            presentFragment(new SettingsFragment());
        }

        protected void onIconClick() {
        }

        protected void onOtherMenuItem(int id) {
        }

        protected void onSort() {
        }

        /**
         * Passes false as the second argument, while playLater passes true; that flag is the only
         * difference between the two. A null or empty list returns before onActionDone, so
         * onActionDone runs only after items were added.
         */
        protected void playNext(List<MediaItem> values) {
            if (values == null || values.size() == 0) {
                return;
            }
            PlaylistManager.getInstance().addToCurrentPlaylist(values, false);
            onActionDone();
        }

        protected void playLater(List<MediaItem> values) {
            if (values == null || values.size() == 0) {
                return;
            }
            PlaylistManager.getInstance().addToCurrentPlaylist(values, true);
            onActionDone();
        }

        protected void addToPlaylist(List<MediaItem> values) {
            if (values == null || values.size() == 0) {
                return;
            }
            // The picker and the dialogs below need an activity, so a detached fragment returns
            // here and does nothing.
            if (getParentActivity() == null) {
                return;
            }
            PlaylistManager.getInstance().showPlaylistPicker(getParentActivity(),
                    values,
                    new PlaylistManager.CreateCallback() {
                        @Override
                        public void onDone() {
                            onActionDone();
                        }

                        // After a playlist is chosen, onActionDone runs before the chosen
                        // playlist's screen is opened.
                        @Override
                        public void onPlaylistPicked(TransferBatch batch) {
                            onActionDone();
                            presentFragment(new PlayListFragment(batch));
                        }
                    });
        }

        protected void delete(List<MediaItem> values) {
            if (values == null || values.size() == 0) {
                return;
            }
            if (getParentActivity() == null) {
                return;
            }
            // isConfirmRequired and getMode are hooks with defaults of false and 0, passed to the
            // dialog so subclasses can change them. onActionDone runs from the dialog's callback
            // rather than right away.
            MediaLibrary.getInstance().showDeleteDialog(getParentActivity(),
                    values,
                    isConfirmRequired(),
                    getMode(),
                    new Runnable() {
                        @Override
                        public void run() {
                            onActionDone();
                        }
                    }
            );
        }

        protected void showProperties(List<MediaItem> values) {
            if (values == null || values.size() == 0) {
                return;
            }
            if (getParentActivity() == null) {
                return;
            }
            MediaLibrary.getInstance().showProperties(getParentActivity(), values);
        }

        protected boolean isConfirmRequired() {
            return false;
        }

        protected int getMode() {
            return 0;
        }

        /**
         * Called through canOpenMenu each time the bar asks whether a menu may open. The play next
         * and play later items are shown only while PlaybackController has a current song, and
         * hidden otherwise. If either item was not built, the update is skipped entirely. It
         * returns true on every path, so opening is never blocked.
         */
        protected boolean updatePlayButtons() {
            if (playNextItem == null || playLaterItem == null) {
                return true;
            }
            int visibility = View.GONE;
            if (PlaybackController.getInstance().getCurrentSong() != null) {
                visibility = View.VISIBLE;
            }
            playNextItem.setVisibility(visibility);
            playLaterItem.setVisibility(visibility);
            return true;
        }

        protected void onSelectAll() {
        }

        protected void onActionDone() {
        }

        /**
         * Returns null by default, which makes playNext, playLater, addToPlaylist, showProperties
         * and delete return at once. Subclasses override it to return the current selection.
         */
        protected List<MediaItem> getSelectedItems() {
            return null;
        }

        protected void onBackPressed() {
        }
    }

    /**
     * Returning true consumes every touch event, so the view it is attached to absorbs taps
     * instead of passing them on.
     */
    private static boolean ignoreTouch(View v, MotionEvent event) {
        return true;
    }

    // binds menu actions handler to UI elements
    public void bindMenuActions(MenuActions actions) {
        actionBar.setActionBarMenuOnItemClick(new ActionBarView.ActionBarMenuListener() {
            @Override
            public boolean canOpenMenu() {
                // Lets the handler refresh item visibility before a menu opens; see
                // updatePlayButtons.
                return actions.updatePlayButtons();
            }

            @Override
            public void onItemClick(int id) {
                // -1 is the id handled as the back button.
                if (id == -1) {
                    actions.onBackPressed();
                } else if (id == MENU_SEARCH_ID) {
                    actions.onSearch();
                } else if (id == MENU_SELECT_ID) {
                    actions.onSelect();
                } else if (id == MENU_REFRESH_ID) {
                    actions.onRefresh();
                } else if (id == MENU_SORT_ID) {
                    actions.onSort();
                } else if (id == MENU_SETTINGS_ID) {
                    actions.onSettings();
                } else if (id == MENU_SELECT_ALL_ID) {
                    actions.onSelectAll();
                } else if (id == MENU_PLAY_NEXT_ID) {
                    // Each selection-based action reads getSelectedItems at click time, so it acts
                    // on the selection current at that moment.
                    actions.playNext(actions.getSelectedItems());
                } else if (id == MENU_PLAY_LATER_ID) {
                    actions.playLater(actions.getSelectedItems());
                } else if (id == MENU_ADD_TO_PLAYLIST_ID) {
                    actions.addToPlaylist(actions.getSelectedItems());
                } else if (id == MENU_PROPERTIES_ID) {
                    actions.showProperties(actions.getSelectedItems());
                } else if (id == MENU_DELETE_ID) {
                    actions.delete(actions.getSelectedItems());
                } else {
                    // Any id not listed above goes here, including items a subclass added itself
                    // and the two overflow-button ids.
                    actions.onOtherMenuItem(id);
                }
            }
        });

        // The icon is wired only if initActionBar already built it, so bindMenuActions must be
        // called after initActionBar.
        if (actionModeBackIcon != null) {
            actionModeBackIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actions.onIconClick();
                }
            });
        }
    }

    protected void initDefaultActionBar() {
        initActionBar(null);
    }

    protected void initActionBar(MenuOptions opts) {
        // A null argument, as passed by initDefaultActionBar, means every default flag applies.
        if (opts == null) {
            opts = new MenuOptions();
        }

        if (opts.hasBackButton()) {
            backButtonDrawable = new ArrowMenuDrawable(false);
            actionBar.setBackButtonDrawable(backButtonDrawable);
        }

        // The normal menu is always created, even when every item flag is off.
        actionBarMenu = actionBar.createMenu();
        if (opts.hasSearch()) {
            searchButton = actionBarMenu.addItem(
                    MENU_SEARCH_ID,
                    R.drawable.ic_search);
        }
        if (opts.hasMoreMenu()) {
            moreMenu = actionBarMenu.addItem(
                    MENU_MORE_ID,
                    R.drawable.ic_more_vertical);
            if (opts.hasSelect()) {
                multiSelectItem = moreMenu.addSubItem(MENU_SELECT_ID,
                        R.drawable.ic_multi_check,
                        LocaleUtils.getString(R.string.Select));
            }
            if (opts.hasRefresh()) {
                refreshItem = moreMenu.addSubItem(MENU_REFRESH_ID,
                        R.drawable.ic_refresh,
                        LocaleUtils.getString(R.string.Refresh));
            }
            if (opts.hasSort()) {
                sortItem = moreMenu.addSubItem(MENU_SORT_ID,
                        R.drawable.ic_sort,
                        LocaleUtils.getString(R.string.SortBy));
            }
            if (opts.hasSettings()) {
                settingsItem = moreMenu.addSubItem(MENU_SETTINGS_ID,
                        R.drawable.ic_settings,
                        LocaleUtils.getString(R.string.Settings));
            }
        }


        if (opts.hasActionMode()) {
            actionModeBar = actionBar.createActionMode();
            if (opts.hasActionModeIcon()) {
                actionModeBackIcon = new ImageView(actionModeBar.getContext());
                actionModeBackIcon.setScaleType(ImageView.ScaleType.CENTER);
                actionModeBackIcon.setBackgroundDrawable(ThemeColors.createSelectorDrawable(
                        getThemedColor("actionBarActionModeDefaultSelector")));
                // MULTIPLY tints the arrow with the theme's action-mode icon colour, the same
                // colour the count text gets below.
                actionModeBackIcon.setColorFilter(new PorterDuffColorFilter(getThemedColor("actionBarActionModeDefaultIcon"), PorterDuff.Mode.MULTIPLY));
                actionModeBackIcon.setPadding(AndroidUtilities.dp(1), 0, 0, 0);
                actionModeBackIcon.setImageDrawable(new ArrowMenuDrawable(true));
                actionModeBar.addView(actionModeBackIcon,
                        LayoutParamsFactory.createLinear(54, -1, Gravity.LEFT | Gravity.TOP));
            }
            if (opts.hasSelectionCount()) {
                selectionCountView = new NumberTextView(actionModeBar.getContext());
                selectionCountView.setTextSize(18);
                selectionCountView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
                selectionCountView.setTextColor(getThemedColor("actionBarActionModeDefaultIcon"));
                // Leaves 65 units of left margin when hasBackButton is true and 10 otherwise. The
                // margin follows hasBackButton, not whether the selection-mode icon was added.
                int left = opts.hasBackButton() ? 65 : 10;
                actionModeBar.addView(selectionCountView,
                        LayoutParamsFactory.createLinear(0, -1, 1.0f, left, 0, 0, 0));
                // Consumes touches on the count, so taps on it do nothing.
                selectionCountView.setOnTouchListener((v, event) -> ignoreTouch(v, event));
            }

            if (opts.hasSelectAll()) {
                selectAllButton = actionModeBar.addItem(MENU_SELECT_ALL_ID, R.drawable.ic_multi_select_all);
            }
            if (opts.hasActionModeMore()) {
                actionModeMoreMenu = actionModeBar.addItem(MENU_ACTION_MORE_ID, R.drawable.ic_more_vertical);
                if (opts.hasPlayNext()) {
                    playNextItem = actionModeMoreMenu.addSubItem(MENU_PLAY_NEXT_ID, R.drawable.ic_play_next, LocaleUtils.getString(R.string.PlayNext));
                }
                if (opts.hasPlayLater()) {
                    playLaterItem = actionModeMoreMenu.addSubItem(MENU_PLAY_LATER_ID, R.drawable.ic_play_later, LocaleUtils.getString(R.string.PlayLater));
                }
                if (opts.hasAddToPlaylist()) {
                    addToPlaylistItem = actionModeMoreMenu.addSubItem(MENU_ADD_TO_PLAYLIST_ID, R.drawable.ic_add_to_playlist, LocaleUtils.getString(R.string.AddToPlayList));
                }
                if (opts.hasProperties()) {
                    propertiesItem = actionModeMoreMenu.addSubItem(MENU_PROPERTIES_ID, R.drawable.ic_info, LocaleUtils.getString(R.string.Properties));
                }
                if (opts.hasDelete()) {
                    deleteItem = actionModeMoreMenu.addSubItem(MENU_DELETE_ID, R.drawable.ic_delete, LocaleUtils.getString(R.string.Delete));
                }
            }
        }
    }
}
