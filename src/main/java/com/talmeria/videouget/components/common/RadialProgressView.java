/*
 * An indeterminate ProgressBar whose spinner size is set through padding: on each resize, the
 * padding shrinks the content box to size by size in the view's centre.
 */
package com.talmeria.videouget.components.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.ProgressBar;

/** An indeterminate round spinner of a given size and colour. */
public class RadialProgressView extends ProgressBar {

    private int size;

    public RadialProgressView(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public void setProgressColor(int color) {
        setIndeterminateTintList(ColorStateList.valueOf(color));
    }

    /** The spinner's diameter in px, centred in the view. */
    public void setSize(int size) {
        this.size = size;
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (size > 0) {
            // A 100 by 60 view with size 40 gets padding 30 horizontally and 10 vertically, and a
            // view smaller than size gets none. While size is 0, the padding is left as it is.
            int x = Math.max(0, (w - size) / 2);
            int y = Math.max(0, (h - size) / 2);
            setPadding(x, y, x, y);
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
