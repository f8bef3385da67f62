/*
 * Screen, or main-tab page, that shows the download list through a DownloadController. The base
 * class's recycler, header, action bar, counter and select-all views are handed to the controller
 * in createView. When built with a parent page, navigation, dialogs and the activity come from
 * that parent so the list can sit inside it. The controller listens for list changes only between
 * resume and pause. The menu hides the options that do not apply to downloads and routes selection
 * actions to the controller.
 */
package app.download3;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import app.core.LocaleUtils;
import app.screen.SwipeListFragment;
import com.talmeria.videouget.R;
import com.talmeria.videouget.skeleton.BaseFragment;
import downloads.MediaItem;

import java.util.List;

public class DownloadFragment extends SwipeListFragment {
    /**
     * Created together with the fragment. The controller has no views until createView binds them.
     */
    DownloadController controller = new DownloadController(this);

    /**
     * The main tabs page when this list is its Download tab: navigation, dialogs and the activity
     * go through it. Null for the standalone screen.
     */
    private BaseFragment parent;

    public DownloadFragment() {
    }

    public DownloadFragment(BaseFragment parent) {
        this.parent = parent;
    }

    @Override
    public void finishFragment(boolean animated) {
        // When embedded, closing is forwarded to the parent page rather than closing only this
        // list.
        if (parent != null) {
            parent.finishFragment(animated);
        } else {
            super.finishFragment(animated);
        }
    }

    @Override
    public boolean presentFragment(BaseFragment page) {
        return parent != null ? parent.presentFragment(page) : super.presentFragment(page);
    }

    @Override
    public Dialog showDialog(Dialog dialog, boolean replace, DialogInterface.OnDismissListener onDismiss) {
        return parent != null ? parent.showDialog(dialog, replace, onDismiss) : super.showDialog(dialog, replace, onDismiss);
    }

    @Override
    public Activity getParentActivity() {
        return parent != null ? parent.getParentActivity() : super.getParentActivity();
    }

    @Override
    public boolean onBackPressed() {
        // Returns false when the back press only ended selection mode, and true otherwise.
        return controller.handleBack();
    }

    // ===== LIFECYCLE =====

    @Override
    public boolean onFragmentResume() {
        // The listener refreshes the list at once. Before createView has run, that refresh is
        // skipped because no adapter exists yet.
        controller.registerListener();
        return super.onFragmentResume();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Removes the listener so no list updates arrive while the page is paused.
        controller.unregisterListener();
    }

    @Override
    public View createView(Context context) {
        super.createView(context);

        initDefaultActionBar();


        // bindHeader must come first, because setupRecycler uses the recycler, header and layout
        // manager it stores.
        controller.bindHeader(recyclerView, layoutManager, emptyStateView, actionBar, selectionCountView, selectAllButton);
        controller.setupRecycler(context);

        return fragmentView;
    }

    // ===== UI =====

    @Override
    public void initDefaultActionBar() {
        super.initActionBar(new DownloadCapabilities());
        actionBar.setTitle(LocaleUtils.getString(R.string.Download));
        bindMenuActions(new DownloadCallbacks());
    }

    @Override
    protected boolean hasListIndicator() {
        return true;
    }

    @Override
    protected String getName() {
        return "Download";
    }

    // ===== INNER CLASSES =====

    private class DownloadCapabilities extends MenuOptions {

        @Override
        protected boolean hasBackButton() {
            // The Download tab has no back arrow.
            return parent == null;
        }

        @Override
        protected boolean hasPlayNext() {
            return false;
        }

        @Override
        protected boolean hasPlayLater() {
            return false;
        }

        @Override
        protected boolean hasAddToPlaylist() {
            return false;
        }

        @Override
        protected boolean hasProperties() {
            return false;
        }

        @Override
        protected boolean hasSearch() {
            return false;
        }

        @Override
        protected boolean hasRefresh() {
            return false;
        }

        @Override
        protected boolean hasSort() {
            return false;
        }

    }

    private class DownloadCallbacks extends MenuActions {

        @Override
        protected void onBackPressed() {
            // The toolbar's back button first ends selection mode and only closes the screen when
            // no selection is active.
            if (controller.isSelecting()) {
                onActionDone();
            } else {
                DownloadFragment.this.finishFragment();
            }
        }

        @Override
        protected void onActionDone() {
            controller.clearSelection();
        }

        @Override
        protected void onIconClick() {
            onActionDone();
        }

        /**
         * The delete action goes through deleteSelected. That asks confirmDelete and clears the
         * selection afterwards.
         */
        @Override
        protected void delete(List<MediaItem> selectedItems) {
            // The passed list is not used. The controller deletes from its own selection, without
            // header rows.
            controller.deleteSelected();
        }

        @Override
        protected void onSelectAll() {
            controller.selectAll();
        }

        @Override
        protected void onSelect() {
            controller.enterSelectionMode();
        }
    }


}
