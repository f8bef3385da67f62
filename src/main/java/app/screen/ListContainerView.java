/*
 * Builds a full-size list with a vertical linear layout. On top of it there may be an empty-state
 * view that shows a loading placeholder and is registered with the list through setEmptyView. The
 * three should* hooks decide which optional pieces the constructor adds: by default it adds the
 * empty view and blocks its touches, but skips the list indicator.
 */
package app.screen;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cells.GradientOverlay;
import widgets.DownloadHeader;
import layout.LayoutParamsFactory;
import widgets.CustomRecyclerView;
import recycler.ListIndicator;

// Frame holding a recycler list with an optional empty-state view
public class ListContainerView extends FrameLayout {

    public CustomRecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public GradientOverlay loadingPlaceholder;
    public DownloadHeader emptyView;
    public ListIndicator listIndicator;

    /**
     * The should* hooks are called from this constructor, before any subclass fields are
     * initialized. Overrides must not depend on subclass instance state.
     */
    public ListContainerView(Context c) {
        super(c);

        recyclerView = new CustomRecyclerView(getContext());
        // Predictive item animations let RecyclerView animate rows moving in and out of view
        // during adapter changes.
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(c) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return true;
            }
        });
        SimpleItemAnimator itemAnimator = new DefaultItemAnimator();
        // With change animations off, an updated row is rebound in place instead of cross-faded.
        itemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(itemAnimator);
        if (shouldAddListIndicator()) {
            listIndicator = new ListIndicator(recyclerView, true);
        }
        // The recycler is added first, so the empty view, added later, draws above it in the
        // frame.
        addView(recyclerView, LayoutParamsFactory.createFrame(-1, -1.0f));
        if (shouldAddEmptyView()) {
            loadingPlaceholder = new GradientOverlay(c);
            loadingPlaceholder.setIgnoreAnimation(true);
            loadingPlaceholder.setViewType(-1);
            // The placeholder is both handed to the empty view and added as its child, filling it.
            emptyView = new DownloadHeader(c, loadingPlaceholder, 0);
            emptyView.addView(loadingPlaceholder, LayoutParamsFactory.createFrame(-1, -1.0f));
            emptyView.setAnimateLayoutChange(true);
            emptyView.showProgress(true, false);
            // This only decides whether the empty view swallows touches. The view exists either
            // way once shouldAddEmptyView is true.
            if (shouldBlockEmptyViewTouches()) {
                emptyView.setOnTouchListener((v, event) -> ignoreTouch(v, event));
            }
            addView(emptyView, LayoutParamsFactory.createFrame(-1, -1, Gravity.LEFT | Gravity.TOP));
            recyclerView.setEmptyView(emptyView);
        }
    }
    /**
     * Returning true consumes the touch, so the list underneath gets none while the empty view
     * covers it.
     */
    private static boolean ignoreTouch(View v, MotionEvent event) {
        return true;
    }

    protected boolean shouldBlockEmptyViewTouches() {
        return true;
    }

    protected boolean shouldAddEmptyView() {
        return true;
    }

    /**
     * Off by default, so listIndicator stays null unless a subclass returns true.
     */
    protected boolean shouldAddListIndicator() {
        return false;
    }
}
