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
    public GradientOverlay emptyContent;
    public DownloadHeader emptyView;
    public ListIndicator swipeHelper;

    /**
     * The uses* hooks are called from this constructor, before any subclass fields are
     * initialized. Overrides must not depend on subclass instance state.
     */
    public ListContainerView(Context c) {
        super(c);

        recyclerView = new CustomRecyclerView(getContext());
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(c) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return true;
            }
        });
        SimpleItemAnimator itemAnimator = new DefaultItemAnimator();
        // Turns off the cross-fade DefaultItemAnimator plays when an item changes.
        itemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(itemAnimator);
        if (usesSwipeHelper()) {
            swipeHelper = new ListIndicator(recyclerView, true);
        }
        addView(recyclerView, LayoutParamsFactory.createFrame(-1, -1.0f));
        // emptyView is added after the list, so it is drawn on top of it.
        if (usesEmptyState()) {
            emptyContent = new GradientOverlay(c);
            emptyContent.setIgnoreAnimation(true);
            emptyContent.setViewType(-1);
            emptyView = new DownloadHeader(c, emptyContent, 0);
            emptyView.addView(emptyContent, LayoutParamsFactory.createFrame(-1, -1.0f));
            emptyView.setAnimateLayoutChange(true);
            emptyView.showProgress(true, false);
            // This only decides whether the empty view swallows touches. The view exists either
            // way once usesEmptyState is true.
            if (usesEmptyView()) {
                emptyView.setOnTouchListener((v, event) -> ignoreTouch(v, event));
            }
            addView(emptyView, LayoutParamsFactory.createFrame(-1, -1, Gravity.LEFT | Gravity.TOP));
            recyclerView.setEmptyView(emptyView);
        }
    }
    private static boolean ignoreTouch(View v, MotionEvent event) {
        return true;
    }

    protected boolean usesEmptyView() {
        return true;
    }

    protected boolean usesEmptyState() {
        return true;
    }

    protected boolean usesSwipeHelper() {
        return false;
    }
}
