/*
 * Holds a RecyclerView and its LinearLayoutManager so a caller can jump to a row with a pixel
 * offset in one step, optionally halting any running scroll first.
 */
package widget;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** Jumps a list to a far position at once, where a smooth scroll would take too long. */
public class FastScroller {

    private final RecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;
    private int scrollDirection;

    public FastScroller(RecyclerView recyclerView, LinearLayoutManager layoutManager) {
        this.recyclerView = recyclerView;
        this.layoutManager = layoutManager;
    }

    /** 0 when the target lies below the first visible row, 1 when above. */
    public void setScrollDirection(int direction) {
        scrollDirection = direction;
    }

    /** Puts the row at position offset px below the top of the list. */
    public void scrollTo(int position, int offset, boolean animated, boolean stopScroll) {
        // Stopping first keeps a fling or smooth scroll already in progress from moving the list
        // away again after the jump.
        if (stopScroll) {
            recyclerView.stopScroll();
        }
        // Lays the list out directly with the row's start edge offset px from the list's start
        // edge, with no animation.
        layoutManager.scrollToPositionWithOffset(position, offset);
    }
}
