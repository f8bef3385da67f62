/*
 * Stores the last position passed to any of its three setters, which all write the same field.
 */
package recycler;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the position a list was last reset to. Screens reset it to 0 right before they jump their
 * list to the top; nothing reads it back.
 */
public class ListIndicator {

    private int position;

    /**
     * Keeps neither argument; the list and the orientation have no effect.
     */
    public ListIndicator(RecyclerView recyclerView, boolean vertical) {
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setScrollPosition(int position) {
        setPosition(position);
    }

    public void scrollToPosition(int position) {
        setPosition(position);
    }
}
