/*
 * Subclasses SearchBarView without adding anything, so it looks and behaves exactly like it.
 */
package widget;

import android.content.Context;

import ui.search.SearchBarView;

/** The url bar as drawn in the download walkthrough's mock browser. */
public class TitleView extends SearchBarView {

    public TitleView(Context context) {
        super(context);
    }
}
