/*
 * Base class for action-bar pages whose content is a FrameLayout holding the list container,
 * either directly or inside a pull-to-refresh layout. createView builds the container, exposes its
 * parts through public fields and routes its decisions to overridable methods. Subclasses override
 * hasEmptyView, blocksEmptyViewTouches, hasListIndicator and useRefreshLayout, all of which are
 * read while the view is built. A delayed task clears the refresh spinner; scheduleRefresh posts
 * it and stopRefresh cancels it.
 */
package app.screen;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cells.GradientOverlay;

import app.core.ThemeColors;

import widgets.DownloadHeader;

import layout.LayoutParamsFactory;

import widgets.CustomRecyclerView;
import recycler.ListIndicator;

import threading.AndroidUtilities;

public abstract class SwipeListFragment extends AbstractActionBarPage {

    protected FrameLayout contentFrame;
    protected ListContainerView listContainer;
    public androidx.swiperefreshlayout.widget.SwipeRefreshLayout refreshLayout;

    public CustomRecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public GradientOverlay loadingPlaceholder;
    public ListIndicator listIndicator;
    public DownloadHeader emptyStateView;

    /**
     * Public, so code outside this class can post or cancel it. It stops the spinner only if the
     * spinner is still running.
     */
    public Runnable hideRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    };

    @Override
    public View createView(Context context) {
        // Each hook of the container asks the matching hook of this page.
        listContainer = new ListContainerView(context) {
            @Override
            protected boolean shouldBlockEmptyViewTouches() {
                return blocksEmptyViewTouches();
            }

            @Override
            protected boolean shouldAddEmptyView() {
                return hasEmptyView();
            }

            @Override
            protected boolean shouldAddListIndicator() {
                return hasListIndicator();
            }
        };
        // These fields alias the container's parts; emptyStateView is its emptyView.
        recyclerView = listContainer.recyclerView;
        emptyStateView = listContainer.emptyView;
        loadingPlaceholder = listContainer.loadingPlaceholder;
        layoutManager = listContainer.layoutManager;
        listIndicator = listContainer.listIndicator;
        // contentFrame is the root in both branches below. Only the list's direct parent changes,
        // never the page's root view.
        fragmentView = contentFrame = new FrameLayout(context);

        // Read once here, so the choice is fixed for the life of this view.
        if (useRefreshLayout()) {
            refreshLayout = new androidx.swiperefreshlayout.widget.SwipeRefreshLayout(context);
            refreshLayout.setColorSchemeColors(ThemeColors.getColor("windowBackgroundWhitePrimaryText"));
            refreshLayout.setDistanceToTriggerSync(300);
            refreshLayout.addView(listContainer);

            contentFrame.addView(refreshLayout, LayoutParamsFactory.createFrameFill(-1, -1));
        } else {
            contentFrame.addView(listContainer, LayoutParamsFactory.createFrameFill(-1, -1));
        }

        // When a drag starts, the soft keyboard for the focused view is hidden. getParentActivity
        // must be non-null while the list scrolls.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    AndroidUtilities.hideKeyboard(getParentActivity().getCurrentFocus());
                }
            }
        });

        return fragmentView;
    }

    /**
     * Only cancels a pending hide. A spinner that is already showing stays until something else
     * clears it.
     */
    protected void stopRefresh() {
        AndroidUtilities.cancelRunOnUIThread(hideRefreshRunnable);
    }

    protected boolean blocksEmptyViewTouches() {
        return true;
    }

    protected boolean hasEmptyView() {
        return true;
    }

    /**
     * Defaults to no indicator here, whereas ListFragment makes every subclass choose.
     */
    protected boolean hasListIndicator() {
        return false;
    }

    protected boolean useRefreshLayout() {
        return false;
    }

    /**
     * Cancelling first means only the latest delay counts. For example, scheduleRefresh(1000) and
     * then scheduleRefresh(300) right after clears the spinner at about 300 ms.
     */
    protected void scheduleRefresh(long delay) {
        AndroidUtilities.cancelRunOnUIThread(hideRefreshRunnable);
        AndroidUtilities.runOnUIThread(hideRefreshRunnable, delay);
    }
}
