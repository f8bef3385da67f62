package app.ui.tabs;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talmeria.videouget.skeleton.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.core.LocaleUtils;
import app.core.ThemeColors;
import layout.LayoutParamsFactory;
import app.miniplayer.MiniPlayerView;
import widgets.CustomRecyclerView;
import recycler.ListScrollHelper;
import app.screen.ListContainerView;
import threading.AndroidUtilities;
import widget.SlidingTabStrip;

/**
 * A 48-high tab strip sits on top with a 1-high divider at offset 47, and the pager fills the rest
 * from offset 48. In RTL the tab list is reversed and the pager starts on its last index, so the
 * first tab given still shows first.
 */
public class TabPagerView extends FrameLayout {

    /** Callback for item click events. */
    public interface OnItemClickListener<T> {
        void onItemClick(View view, T item);
    }

    /** Abstract adapter supporting item selection and edit mode. */
    public static abstract class SelectableTabContent<T> extends CustomRecyclerView.SelectionAdapter {
        /**
         * The adapter displays items. setTabItems stages the next list in pendingItems, and
         * refreshTabData copies it into items.
         */
        public List<T> items = new ArrayList<>();
        public List<T> pendingItems = new ArrayList<>();
        /**
         * Holds item objects, not positions, so contains and remove match by equals.
         */
        public List<T> selectedItems = new ArrayList<>();
        public boolean editMode;
        public OnItemClickListener<T> listener;

        /** Whether the item at the given position can be selected. */
        public boolean isItemSelectable(int dataPosition) {
            // The default makes every position selectable. enterEditMode, setAllSelected and
            // toggleItemSelection all check this.
            return true;
        }

        /** Check if two items represent the same entity. */
        protected abstract boolean isSameItem(T oldItem, T newItem);

        /** Create a diff callback comparing the displayed items with the pending ones. */
        protected DiffUtil.Callback createDiffCallback() {
            // The old list is items and the new list is pendingItems, so the diff must be
            // calculated before items is overwritten.
            return new DiffUtil.Callback() {
                @Override
                public int getOldListSize() {
                    return items.size();
                }

                @Override
                public int getNewListSize() {
                    return pendingItems.size();
                }

                // areContentsTheSame() answers exactly as areItemsTheSame(), so every pair that
                // areItemsTheSame() matches is also reported equal by areContentsTheSame().
                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    return areItemsTheSame(oldItemPosition, newItemPosition);
                }

                @Override
                public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                    // An out-of-range position maps to null. Null items never match, and
                    // isSameItem is never called with null.
                    T oldItem =
                        (oldItemPosition >= 0 && oldItemPosition < items.size())
                            ? items.get(oldItemPosition)
                            : null;
                    T newItem =
                        (newItemPosition >= 0 && newItemPosition < pendingItems.size())
                            ? pendingItems.get(newItemPosition)
                            : null;
                    return newItem != null && oldItem != null && isSameItem(oldItem, newItem);
                }
            };
        }

        public void setOnItemClickListener(OnItemClickListener<T> listener) {
            this.listener = listener;
        }

        /** Removes the item at the given position from the displayed list. */
        public void removeItem(int position) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * A single tab definition, managing its own adapter,
     * refresh state, and empty view.
     */
    public static abstract class TabItem<T> {
        /** Get the tab label text. */
        protected abstract String getLabel();

        /** Get the tab unique ID. */
        protected abstract int getTabId();

        /** Get the title for the empty view. */
        protected abstract String getTitle();

        /** Get the sticker type for the empty view. */
        protected abstract int getStickerType();

        /** Get the adapter for this tab. */
        protected abstract SelectableTabContent<T> getAdapter();

        /** Called after edit mode has been exited. */
        protected abstract void loadData();

        /** Return true if this tab supports pull-to-refresh. */
        protected boolean isRefreshable() {
            // While this returns false, no SwipeRefreshLayout is built for the tab, refreshLayout
            // stays null, and startTabRefresh does nothing.
            return false;
        }

        /** Called when the empty view is clicked. */
        protected boolean onEmptyViewClick() {
            // Clicks on the empty view call this and ignore the result.
            return false;
        }

        /** Handle item click (default: ignored). */
        protected void onItemClicked(View view, int position) {}

        /** Handle item long-click (default: ignored). */
        protected boolean onItemLongClicked(View view, int position) {
            // Returning false leaves a long press outside edit mode unconsumed.
            return false;
        }

        /**
         * Called after edit mode has been entered, with the position of the
         * pre-selected item or a negative value.
         */
        protected abstract void onItemSelected(int position);

        /** Called after the selection has changed. */
        protected abstract void notifyDataChanged();

        /** Handle a refresh request (default: ignored). */
        protected void onRefreshTriggered(boolean showAnimation) {}

        // Internal holder references
        private ListContainerView holder;
        /**
         * Assigned only in instantiateItem, and only for refreshable tabs.
         */
        private SwipeRefreshLayout refreshLayout;
        /**
         * Set when the data became empty before the page view existed. instantiateItem then shows
         * the empty state once the holder is assigned.
         */
        private boolean emptyPending;
        /**
         * Registered on the adapter by instantiateItem for the page it builds; destroyItem removes
         * it with that page.
         */
        private RecyclerView.AdapterDataObserver dataObserver;

        /** Hides the refresh indicator if it is still showing. */
        public Runnable refreshTask = new Runnable() {
            @Override
            public void run() {
                // Clears refreshing only while it is on, so a late run after a manual stop
                // does nothing.
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        };

        /** Schedules refreshTask after the delay, cancelling any pending one. */
        public void postRefresh(long delayMillis) {
            // Cancelling first keeps at most one task pending, and the delay restarts from the
            // latest call.
            AndroidUtilities.cancelRunOnUiThread(refreshTask);
            AndroidUtilities.runOnUiThread(refreshTask, delayMillis);
        }

        /** Cancel any pending refresh task. */
        public void cancelRefresh() {
            AndroidUtilities.cancelRunOnUiThread(refreshTask);
        }

        /** Shows this tab's empty state in its holder. */
        private void showEmptyState() {
            // Does nothing until instantiateItem has assigned the holder.
            ListContainerView holderView = holder;
            if (holderView != null) {
                holderView.emptyView.showProgress(false, false);
                holder.emptyView.setStickerType(getStickerType());
                holder.emptyView.title.setText(getTitle());
                holder.emptyView.subtitle.setVisibility(View.GONE);
            }
        }
    }

    // Internal components
    private final ViewPager pager;
    private final TabPagerAdapter adapter;
    private final SlidingTabStrip tabStrip;

    /**
     * A private copy, so reversing it for RTL leaves the caller's list untouched.
     */
    private List<TabItem> tabs = new ArrayList<>();
    private BaseFragment host;

    public TabPagerView(Context context, BaseFragment host, List<TabItem> tabs) {
        super(context);
        this.host = host;
        // Tabs are copied and reordered before the adapter is created, because the adapter reads
        // this list for its count and pages.
        this.tabs.addAll(tabs);
        if (LocaleUtils.isRtl) {
            Collections.reverse(this.tabs);
        }

        // ViewPager
        pager =
            new ViewPager(context) {
                // An IllegalArgumentException thrown during touch handling is swallowed, and the
                // event is reported as not handled.
                @Override
                public boolean onInterceptTouchEvent(MotionEvent ev) {
                    try {
                        return super.onInterceptTouchEvent(ev);
                    } catch (IllegalArgumentException e) {
                        return false;
                    }
                }

                @Override
                public boolean onTouchEvent(MotionEvent ev) {
                    try {
                        return super.onTouchEvent(ev);
                    } catch (IllegalArgumentException e) {
                        return false;
                    }
                }
            };
        addView(
            pager,
            LayoutParamsFactory.build(
                LayoutParams.MATCH_PARENT, -1.0F, Gravity.TOP | Gravity.LEFT, 0, 48, 0, 0));

        adapter = new TabPagerAdapter();
        pager.setAdapter(adapter);
        if (LocaleUtils.isRtl) {
            // The list is reversed, so the last index holds the first tab given. With 3 tabs the
            // pager starts at index 2.
            pager.setCurrentItem(tabs.size() - 1);
        }

        // Tab strip
        tabStrip = new SlidingTabStrip(context);
        tabStrip.setViewPager(pager);
        tabStrip.setShouldExpand(true);
        tabStrip.setIndicatorHeight(AndroidUtilities.dp(2));
        tabStrip.setUnderlineHeight(0);
        tabStrip.setTabPaddingLeftRight(AndroidUtilities.dp(40));
        tabStrip.setOnPageChangeListener(
            new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    // Any page change ends edit mode for the tab of the current index. When a
                    // drag starts, that is still the page being left.
                    exitEditMode(getCurrentTabId());
                }
            });
        addView(
            tabStrip,
            LayoutParamsFactory.build(
                LayoutParams.MATCH_PARENT, 48, Gravity.TOP | Gravity.LEFT, 10, 0, 10, 0));

        // Divider below tab strip
        View divider = new View(context);
        divider.setBackgroundColor(ThemeColors.getColor("windowBackgroundWhiteDivider"));
        // An offset of 47 puts the divider on the bottom row of the 48-high strip.
        addView(
            divider,
            LayoutParamsFactory.build(
                LayoutParams.MATCH_PARENT, 1, Gravity.TOP | Gravity.LEFT, 0, 47, 0, 0));
    }

    /** Cancels every tab's pending refresh task; the host calls it when it is destroyed. */
    public void onDestroy() {
        for (TabItem tab : tabs) {
            tab.cancelRefresh();
        }
    }

    /** Updates the tab strip. */
    public void refreshTabStrip() {
        tabStrip.updateTabs();
    }

    public void requestPagerLayout() {
        pager.requestLayout();
    }

    /**
     * Triggers a pull-to-refresh for the specified tab.
     *
     * <p>No-op if the tab does not have a refresh layout (i.e. it is not
     * refreshable) or if a refresh is already in progress.
     *
     * @param tabId the unique identifier returned by {@link TabItem#getTabId()}
     */
    public void startTabRefresh(int tabId) {
        TabItem tab = findTab(tabId);
        if (tab == null) {
            return;
        }
        // Only refreshable tabs go on, and only while no refresh runs, so repeated calls start
        // one refresh at most.
        if (tab.refreshLayout == null || tab.refreshLayout.isRefreshing()) {
            return;
        }
        tab.refreshLayout.setRefreshing(true);
        // Passes true here. A user swipe reaches onRefreshTriggered with false.
        tab.onRefreshTriggered(true);
    }

    /**
     * A linear search. With duplicate ids the first tab in current order wins.
     */
    private TabItem findTab(int tabId) {
        for (TabItem tab : tabs) {
            if (tab.getTabId() == tabId) {
                return tab;
            }
        }
        return null;
    }

    public boolean isFirstPage() {
        return pager.getCurrentItem() == 0;
    }

    public int getCurrentTabId() {
        // Indexes the reordered list, so in RTL the id follows the on-screen page, not the
        // constructor order.
        return tabs.get(pager.getCurrentItem()).getTabId();
    }

    /**
     * Enter edit mode for the specified tab.
     *
     * <p>When {@code position} is non-negative and refers to an item that is not
     * selectable, or the tab is already in edit mode, no action is taken. Otherwise
     * the tab's adapter enters edit mode with the item at {@code position}
     * pre-selected (when provided), and a full-range refresh is issued.
     * Finally {@link TabItem#onItemSelected(int)} is invoked.
     *
     * @param tabId    the unique identifier returned by {@link TabItem#getTabId()}
     * @param position adapter position of the item to pre-select, or a negative value to
     *                 enter edit mode without any initial selection
     */
    public void enterEditMode(int tabId, int position) {
        TabItem tab = findTab(tabId);
        if (tab == null) {
            return;
        }
        // All state is read and written through getAdapter(), so edit mode, selection and items
        // are shared only if it returns the same adapter on every call.
        SelectableTabContent content = tab.getAdapter();
        // position indexes items directly. A position past the end reaches items.get and throws
        // there.
        if (position >= 0 && !content.isItemSelectable(position)) {
            return;
        }
        if (content.editMode) {
            return;
        }
        content.editMode = true;
        if (position >= 0) {
            content.selectedItems.add(content.items.get(position));
        }
        // Rebinds every row with payload 1 so each row can redraw its selection state.
        content.notifyItemRangeChanged(0, content.getItemCount(), 1);
        // Receives the position unchanged, including a negative value.
        tab.onItemSelected(position);
    }

    /**
     * Exit edit mode for the given tab.
     *
     * <p>Disables edit mode, clears all selections, and issues a full-range
     * refresh. The tab's {@link TabItem#loadData()} is called afterwards.
     *
     * @param tabId identifier of the tab to exit edit mode for
     * @return {@code true} if edit mode was active and was exited; {@code false} otherwise
     */
    public boolean exitEditMode(int tabId) {
        TabItem tab = findTab(tabId);
        if (tab == null) {
            return false;
        }
        SelectableTabContent content = tab.getAdapter();
        if (!content.editMode) {
            return false;
        }
        content.editMode = false;
        // Selection is cleared before the rebind, so every row redraws as unselected.
        content.selectedItems.clear();
        content.notifyItemRangeChanged(0, content.getItemCount(), 1);
        tab.loadData();
        return true;
    }

    /**
     * Sets the "selected" state for all items in the tab's adapter.
     *
     * <p>Only works if the tab is currently in edit mode. Clears the existing
     * selection first, then adds every selectable item when {@code selected} is
     * {@code true}. A full-range refresh is issued afterwards.
     *
     * @param tabId    identifier of the tab to operate on
     * @param selected {@code true} to select all items, {@code false} to deselect all
     */
    public void setAllSelected(int tabId, boolean selected) {
        TabItem tab = findTab(tabId);
        if (tab == null) {
            return;
        }
        SelectableTabContent content = tab.getAdapter();
        if (!content.editMode) {
            return;
        }
        // Clearing first means deselect-all is just this step. With 5 items where only position 0
        // is not selectable, select-all leaves 4 selected.
        content.selectedItems.clear();
        if (selected) {
            for (int i = 0; i < content.items.size(); ++i) {
                if (!content.isItemSelectable(i)) {
                    continue;
                }
                content.selectedItems.add(content.items.get(i));
            }
        }
        content.notifyItemRangeChanged(0, content.getItemCount(), 1);
        tab.notifyDataChanged();
    }

    /**
     * Replaces the tab's item list with new data and applies it to the UI.
     *
     * <p>The incoming list is stored as {@code pendingItems} on the tab's adapter.
     * If a pull-to-refresh is in progress, the refresh indicator is dismissed,
     * the list is scrolled to the top and swapped in without a diff.
     * Otherwise the list is diff-animated when {@code animated} is {@code true}
     * and replaced directly when it is {@code false}.
     *
     * @param tabId    identifier of the tab to update
     * @param items    the new data list; {@code null} or empty leaves it empty
     * @param animated {@code true} to diff-animate item changes; {@code false} to replace instantly
     */
    public void setTabItems(int tabId, List items, boolean animated) {
        TabItem tab = findTab(tabId);
        if (tab == null) {
            return;
        }
        // A null or empty list leaves pendingItems empty, so the refresh that follows shows the
        // empty state.
        tab.getAdapter().pendingItems.clear();
        if (items != null && items.size() > 0) {
            tab.getAdapter().pendingItems.addAll(items);
        }
        // During a pull-to-refresh the indicator is dismissed and the scheduled refreshTask
        // cancelled. The list then jumps to the top and is swapped in without a diff, whatever
        // animated says.
        if (tab.refreshLayout != null && tab.refreshLayout.isRefreshing()) {
            tab.refreshLayout.setRefreshing(false);
            tab.cancelRefresh();
            refreshTabData(tab, false, true);
        } else {
            refreshTabData(tab, animated, false);
        }
    }

    /**
     * Toggles the selection state of an item at the given adapter position.
     *
     * <p>If the item is currently in {@code selectedItems} it is removed;
     * otherwise it is added. That item is refreshed and
     * {@link TabItem#notifyDataChanged()} is called.
     *
     * @param tab      the tab whose item is being toggled
     * @param position adapter position of the item to toggle
     */
    private void toggleItemSelection(final TabItem tab, int position) {
        SelectableTabContent content = tab.getAdapter();
        if (!content.isItemSelectable(position)) {
            return;
        }
        // Matching uses equals, so when two equal items are listed, toggling one changes the
        // selection state of both.
        if (content.selectedItems.contains(content.items.get(position))) {
            content.selectedItems.remove(content.items.get(position));
        } else {
            content.selectedItems.add(content.items.get(position));
        }
        // Only the toggled row is rebound.
        content.notifyItemChanged(position, 1);
        tab.notifyDataChanged();
    }

    /**
     * Applies {@code pendingItems} to the adapter's displayed {@code items}.
     *
     * <p>When {@code animated} is true, a {@link DiffUtil} diff is dispatched
     * to the adapter. Otherwise the list is replaced and the whole adapter is
     * notified; when {@code resetScroll} is true, the list is first scrolled
     * to the top. An empty result shows the tab's empty state.
     *
     * @param tab         the tab whose data to refresh
     * @param animated    {@code true} to use a diff animation
     * @param resetScroll {@code true} to jump the list to position 0 first
     */
    @SuppressWarnings("unchecked")
    private void refreshTabData(TabItem tab, boolean animated, boolean resetScroll) {
        if (tab == null || tab.getAdapter() == null) {
            return;
        }
        SelectableTabContent content = tab.getAdapter();
        if (animated) {
            // The callback reads items as the old list, so the diff runs before the swap. Updates
            // are dispatched after it, so the adapter already holds the new data when notified.
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(content.createDiffCallback());
            content.items.clear();
            content.items.addAll(content.pendingItems);
            result.dispatchUpdatesTo(content);
        } else {
            // The scroll reset applies only to the non-animated path.
            if (resetScroll) {
                if (tab.holder.listIndicator != null) {
                    tab.holder.listIndicator.scrollToPosition(0);
                }
                tab.holder.recyclerView.scrollToPosition(0);
            }
            content.items.clear();
            content.items.addAll(content.pendingItems);
            content.notifyDataSetChanged();
        }
        // An empty result shows the empty state now if the page exists. Otherwise emptyPending
        // defers it to instantiateItem. Any non-empty result cancels a deferred empty state.
        if (content.items.size() == 0) {
            if (tab.holder != null) {
                tab.showEmptyState();
            } else {
                tab.emptyPending = true;
            }
        } else {
            tab.emptyPending = false;
        }
    }

    // ===== Internal Classes =====

    /** Inner page adapter that creates each tab's content on demand. */
    private class TabPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by the view that instantiateItem returns.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).getLabel();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final TabItem tab = tabs.get(position);
            // A new view is built each time the pager instantiates the page, and holder always
            // points to the latest one.
            final TabContentView content = new TabContentView(host.getContext());
            tab.holder = content;
            ViewGroup view;
            // A refreshable tab returns the SwipeRefreshLayout wrapper as its page, so destroyItem
            // removes the wrapper along with its content.
            if (tab.isRefreshable()) {
                final SwipeRefreshLayout refreshLayout =
                    new SwipeRefreshLayout(host.getContext());
                view = refreshLayout;
                refreshLayout.setColorSchemeColors(
                    ThemeColors.getColor("windowBackgroundWhitePrimaryText"));
                // SwipeRefreshLayout takes this distance in pixels.
                refreshLayout.setDistanceToTriggerSync(300);
                view.addView(content);
                refreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // The layout already shows the indicator on a swipe, so the callback
                            // is told not to animate.
                            tab.onRefreshTriggered(false);
                        }
                    });
                container.addView(view);
                tab.refreshLayout = refreshLayout;
            } else {
                container.addView(content);
                view = content;
            }
            // Bottom padding equal to the mini player height, with clipping off, lets the last
            // rows scroll clear of it while content still draws through the padding.
            content.recyclerView.setPadding(0, 0, 0, MiniPlayerView.getContextViewHeight());
            content.recyclerView.setClipToPadding(false);
            content.recyclerView.setAdapter(tab.getAdapter());
            tab.getAdapter().registerAdapterDataObserver(
                tab.dataObserver = new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onItemRangeInserted(int itemRangeStart, int itemRangeCount) {
                        // Scrolls the list to 0 when a change starts at position 0 and the first visible row is 0.
                        if (itemRangeStart == 0
                            && content.layoutManager.findFirstVisibleItemPosition() == 0) {
                            content.recyclerView.scrollToPosition(0);
                        }
                    }

                    @Override
                    public void onItemRangeMoved(
                        int fromPosition, int toPosition, int itemCount) {
                        // The same check applies to moves into or out of position 0.
                        if (
                            (fromPosition == 0 || toPosition == 0)
                            && content.layoutManager.findFirstVisibleItemPosition() == 0) {
                            content.recyclerView.scrollToPosition(0);
                        }
                    }
                });
            content.recyclerView.setOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        // The keyboard hides when the user starts dragging the list.
                        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                            AndroidUtilities.hideKeyboard(host.getParentActivity().getCurrentFocus());
                        }
                    }
                });
            content.recyclerView.setOnItemClickListener(
                new CustomRecyclerView.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // In edit mode, taps toggle selection and are not forwarded to the tab.
                        if (tab.getAdapter().editMode) {
                            toggleItemSelection(tab, position);
                        } else {
                            tab.onItemClicked(view, position);
                        }
                    }
                });
            content.recyclerView.setOnItemLongClickListener(
                new CustomRecyclerView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(View view, int position) {
                        // In edit mode a long press toggles selection too and is always consumed.
                        if (tab.getAdapter().editMode) {
                            toggleItemSelection(tab, position);
                            return true;
                        }
                        return tab.onItemLongClicked(view, position);
                    }
                });
            // Applies an empty state that refreshTabData deferred while no holder existed.
            if (tab.emptyPending) {
                tab.showEmptyState();
            }
            content.emptyView.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tab.onEmptyViewClick();
                    }
                });
            content.scrollHelper =
                new ListScrollHelper(content.recyclerView, content.layoutManager);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes whichever view instantiateItem returned, wrapper or bare content.
            container.removeView((View) object);
            // The adapter outlives the page, so both of the page's observers are taken off it.
            TabItem tab = tabs.get(position);
            tab.getAdapter().unregisterAdapterDataObserver(tab.dataObserver);
            tab.holder.recyclerView.setAdapter(null);
        }
    }

    /** Page content view built on {@link ListContainerView}. */
    private static class TabContentView extends ListContainerView {
        private ListScrollHelper scrollHelper;

        public TabContentView(Context context) {
            super(context);
        }

        @Override
        protected boolean shouldAddListIndicator() {
            return true;
        }

        @Override
        protected boolean shouldBlockEmptyViewTouches() {
            return false;
        }
    }
}
