/*
 * A single-line TextView that ellipsizes at the end by default and, when asked, switches to an
 * endless marquee.
 */
package textwidgets;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

/** One line of text that scrolls sideways (marquee) when it does not fit. */
public class ScrollingTextView extends TextView {

    public ScrollingTextView(Context context) {
        super(context);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setScrollNonFitText(boolean scroll) {
        // A marquee only moves while the view is selected, hence setSelected(true); a repeat limit
        // of -1 repeats without end.
        if (scroll) {
            setEllipsize(TextUtils.TruncateAt.MARQUEE);
            setMarqueeRepeatLimit(-1);
            setHorizontallyScrolling(true);
            setSelected(true);
        } else {
            // Restores the end ellipsis and clears the selection, which stops the marquee.
            setEllipsize(TextUtils.TruncateAt.END);
            setSelected(false);
        }
    }
}
