/*
 * Overrides LinearSmoothScroller's final placement so the target row settles at a fixed spot
 * chosen at construction, shifted by a pixel offset set beforehand.
 */
package widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * Smooth scroll that snaps the target row to the middle (0), the bottom (1) or the top (2) of the
 * list, moved down by an offset in px. Top matches where FastScroller puts a far row.
 */
public class SmoothScroller extends LinearSmoothScroller {

    private final int snapPosition;
    private int offset;

    public SmoothScroller(Context context, int snapPosition) {
        super(context);
        this.snapPosition = snapPosition;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        switch (snapPosition) {
            case 0:
                // Distance from the view's centre to the box's centre. Example: box 0 to 1000,
                // view 100 to 200: 500 - 150 = 350 px, plus offset.
                return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2) + offset;
            case 1:
                return boxEnd - viewEnd + offset;
            // Any snapPosition other than 0 or 1 aligns the starts; snapPreference is not
            // consulted in any branch.
            default:
                return boxStart - viewStart + offset;
        }
    }
}
