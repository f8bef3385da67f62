/*
 * Builds a horizontal, vertically centred row of icon items for an ActionBarView: addItem creates
 * each item bound to this row, its id and its icon, and setItemsColor recolours the items later.
 */
package com.talmeria.videouget.skeleton;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import layout.LayoutParamsFactory;

/**
 * A horizontal row of icon items in an ActionBarView: its right-hand menu, or its action-mode bar.
 * Screens may add their own views to it.
 */
public class ActionBarMenu extends LinearLayout {

    /**
     * The bar that owns this row; isActionMode tells whether the row is that bar's action-mode row
     * or its ordinary menu.
     */
    final ActionBarView parentBar;
    final boolean isActionMode;

    public ActionBarMenu(Context context, ActionBarView parentBar, boolean isActionMode) {
        super(context);
        this.parentBar = parentBar;
        this.isActionMode = isActionMode;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public SearchToolbar addItem(int id, int icon) {
        SearchToolbar item = new SearchToolbar(getContext(), this, id, icon);
        addView(item, LayoutParamsFactory.createLinear(48, -1));
        return item;
    }

    public SearchToolbar addIcon(int id, int icon) {
        return addItem(id, icon);
    }

    /**
     * Only SearchToolbar children are recoloured, so views that a screen adds itself keep their
     * own colours.
     */
    void setItemsColor(int color) {
        for (int a = 0; a < getChildCount(); a++) {
            View child = getChildAt(a);
            if (child instanceof SearchToolbar) {
                ((SearchToolbar) child).setIconColor(color);
            }
        }
    }
}
