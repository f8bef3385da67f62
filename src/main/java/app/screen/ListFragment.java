/*
 * Base class for list screens whose root is the list container itself, optionally wrapped in a
 * pull-to-refresh layout. createView builds the container and copies its parts into public fields
 * for subclasses. It asks the hook methods whether to add an empty view, whether to block touches
 * on it, whether to add a list indicator and whether to wrap everything in a refresh layout.
 * scheduleRefresh and stopRefresh manage a delayed task that clears the refresh spinner.
 */
package app.screen;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cells.GradientOverlay;

import com.talmeria.videouget.skeleton.BaseFragment;

import app.core.ThemeColors;

import widgets.DownloadHeader;

import widgets.CustomRecyclerView;
import recycler.ListIndicator;

import threading.AndroidUtilities;

/**
 * Same list setup as SwipeListFragment, but the list or its refresh layout is itself the root, and
 * every subclass must decide hasListIndicator.
 */
public abstract class ListFragment extends ForwardingFragment {

    /**
     * These fields point to parts of the ListContainerView. They are set in createView and are
     * null before it runs.
     */
    public CustomRecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public GradientOverlay loadingPlaceholder;
    public ListIndicator listIndicator;
    public DownloadHeader emptyStateView;

    protected ListContainerView listContainer;
    protected androidx.swiperefreshlayout.widget.SwipeRefreshLayout refreshLayout;

    /**
     * Clears the spinner only if it is still spinning, so a late run changes nothing.
     */
    private Runnable hideRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    };

    public ListFragment(BaseFragment parent) {
        super(parent);
    }

    @Override
    public View createView(Context context) {
        // Each container hook forwards to an overridable method of this fragment, so subclasses
        // change behaviour through those methods, not through the container.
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
        recyclerView = listContainer.recyclerView;
        emptyStateView = listContainer.emptyView;
        loadingPlaceholder = listContainer.loadingPlaceholder;
        layoutManager = listContainer.layoutManager;
        listIndicator = listContainer.listIndicator;

        // This hook is read once, in createView, so an override that changes its answer later has
        // no effect on a view already built.
        if (useRefreshLayout()) {
            refreshLayout = new androidx.swiperefreshlayout.widget.SwipeRefreshLayout(context);
            fragmentView = refreshLayout;
            refreshLayout.setColorSchemeColors(ThemeColors.getColor("windowBackgroundWhitePrimaryText"));
            refreshLayout.setDistanceToTriggerSync(300);
            // addView gives the container the refresh layout's default params. The next lines
            // widen them to match the parent in both directions.
            refreshLayout.addView(listContainer);
            ViewGroup.LayoutParams params = listContainer.getLayoutParams();
            params.width = -1;
            params.height = -1;
        } else {
            fragmentView = listContainer;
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
     * Only cancels a pending hide. It does not clear a spinner that is already showing.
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

    protected abstract boolean hasListIndicator();

    protected boolean useRefreshLayout() {
        return false;
    }

    /**
     * Cancelling first leaves at most one hide pending, so the latest call wins. For example,
     * scheduleRefresh(2000) followed 100 ms later by scheduleRefresh(500) hides the spinner at
     * about 600 ms.
     */
    protected void scheduleRefresh(long delay) {
        AndroidUtilities.cancelRunOnUIThread(hideRefreshRunnable);
        AndroidUtilities.runOnUIThread(hideRefreshRunnable, delay);
    }
}
