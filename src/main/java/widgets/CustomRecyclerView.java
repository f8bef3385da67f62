/*
 * Feeds every touch the list sees to a GestureDetector through an item touch listener that never
 * intercepts, so scrolling and row children behave as usual while single taps and long presses
 * become item callbacks. Each gesture is resolved to a row by findRowUnder, which rejects rows
 * without an adapter position, rows the SelectionAdapter reports as disabled, and touches landing
 * on a clickable view inside the row. A data observer on the current adapter toggles an optional
 * empty view whenever the item count may have changed. The two click listener types are exclusive:
 * setting one clears the other.
 */
package widgets;

import android.content.Context;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that reports taps and long presses on its rows with the adapter position, and
 * shows an empty view while its adapter holds no items.
 */
public class CustomRecyclerView extends RecyclerView {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemClickListenerExtended {
        void onItemClick(View view, int position, float x, float y);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int position);
    }

    /**
     * RecyclerView.ViewHolder is abstract, so this empty subclass lets an adapter wrap any row
     * view directly.
     */
    public static class CellViewHolder extends RecyclerView.ViewHolder {
        public CellViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Adapter base. The list asks isEnabled before it reports a tap; by default that falls through
     * isSelectable to canHold, so a subclass may answer under any of the three names.
     */
    public static abstract class SelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return isSelectable(holder);
        }

        public boolean isSelectable(RecyclerView.ViewHolder holder) {
            return canHold(holder);
        }

        public boolean canHold(RecyclerView.ViewHolder holder) {
            return true;
        }

        public boolean isViewRecyclable(RecyclerView.ViewHolder holder) {
            return true;
        }

        public boolean canRecycle(RecyclerView.ViewHolder holder) {
            return true;
        }

        public boolean isFullWidth(RecyclerView.ViewHolder holder) {
            return true;
        }

        public boolean isDraggable(RecyclerView.ViewHolder holder) {
            return true;
        }
    }

    /**
     * Adds nothing to SelectionAdapter; extending either gives the same behaviour.
     */
    public static abstract class BaseAdapter extends SelectionAdapter {
    }

    private OnItemClickListener onItemClickListener;
    private OnItemClickListenerExtended onItemClickListenerExtended;
    private OnItemLongClickListener onItemLongClickListener;
    private View emptyView;
    private int selectorColor;
    private final GestureDetector gestureDetector;

    /**
     * Only callbacks that can change the item count are overridden; range changes and moves keep
     * the count, and so the empty view, as it is.
     */
    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public CustomRecyclerView(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = findRowUnder(e);
                // With no click listener the tap is not consumed and no click sound plays.
                if (child == null || (onItemClickListener == null && onItemClickListenerExtended == null)) {
                    return false;
                }
                int position = getChildAdapterPosition(child);
                child.playSoundEffect(android.view.SoundEffectConstants.CLICK);
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(child, position);
                } else {
                    // Row-relative coordinates. Example: a tap at (300, 820) on a row at x 0, y
                    // 800 reports (300, 20).
                    onItemClickListenerExtended.onItemClick(child, position, e.getX() - child.getX(), e.getY() - child.getY());
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = findRowUnder(e);
                if (child == null || onItemLongClickListener == null) {
                    return;
                }
                // Haptic feedback plays only when the listener returns true, accepting the long
                // press.
                if (onItemLongClickListener.onItemLongClick(child, getChildAdapterPosition(child))) {
                    child.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                }
            }
        });
        addOnItemTouchListener(new SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Every event goes to the detector, and returning false keeps the list from
                // claiming the stream, so scrolling and the rows' own handlers still work.
                gestureDetector.onTouchEvent(e);
                return false;
            }
        });
    }

    /**
     * The row under the touch, or null when there is none, it has no adapter position, its adapter
     * says it is not enabled, or a clickable view inside the row takes the touch itself.
     */
    private View findRowUnder(MotionEvent e) {
        View child = findChildViewUnder(e.getX(), e.getY());
        // A row without an adapter position has nothing to report to the listeners, so it is
        // ignored.
        if (child == null || getChildAdapterPosition(child) == NO_POSITION) {
            return null;
        }
        RecyclerView.Adapter<?> adapter = getAdapter();
        if (adapter instanceof SelectionAdapter && !((SelectionAdapter) adapter).isEnabled(getChildViewHolder(child))) {
            return null;
        }
        // Coordinates are converted into the row's own space before its children are tested; a tap
        // on a button inside the row is left to that button.
        if (child instanceof ViewGroup && hasClickableChildAt((ViewGroup) child, e.getX() - child.getLeft(), e.getY() - child.getTop())) {
            return null;
        }
        return child;
    }

    private static boolean hasClickableChildAt(ViewGroup group, float x, float y) {
        // Walks from the last child, which is drawn on top, back to the first.
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View view = group.getChildAt(i);
            // Bounds are half-open: a touch exactly on a view's right or bottom edge is outside
            // it.
            if (view.getVisibility() != VISIBLE || x < view.getLeft() || x >= view.getRight() || y < view.getTop() || y >= view.getBottom()) {
                continue;
            }
            if (view.isClickable() || view.isLongClickable()) {
                return true;
            }
            // Recurses with coordinates shifted into the nested group's space, so clickable views
            // at any depth count.
            if (view instanceof ViewGroup && hasClickableChildAt((ViewGroup) view, x - view.getLeft(), y - view.getTop())) {
                return true;
            }
        }
        return false;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        // Clearing the other type means onSingleTapUp never has two click listeners to choose
        // between.
        onItemClickListenerExtended = null;
    }

    public void setOnItemClickListener(OnItemClickListenerExtended listener) {
        onItemClickListenerExtended = listener;
        onItemClickListener = null;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    public void setSelectorDrawableColor(int color) {
        selectorColor = color;
    }

    public void setEmptyView(View view) {
        emptyView = view;
        // Applies the current state at once, since the observer only fires on later data changes.
        checkIfEmpty();
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        RecyclerView.Adapter<?> old = getAdapter();
        if (old != null) {
            // Unregistering keeps the old adapter's data changes from toggling this list's empty
            // view.
            old.unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        checkIfEmpty();
    }

    private void checkIfEmpty() {
        if (emptyView == null) {
            return;
        }
        RecyclerView.Adapter<?> adapter = getAdapter();
        // A missing adapter counts as empty. Only the empty view's visibility changes; the list
        // itself stays shown.
        boolean empty = adapter == null || adapter.getItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
    }
}
