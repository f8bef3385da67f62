/*
 * A single-line, end-ellipsized text view styled from ThemeColors as a rounded grey field, whose
 * text is set through setTitle.
 */
package ui.search;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import app.core.LocaleUtils;
import app.core.ThemeColors;
import threading.AndroidUtilities;

/** The browser's url bar: a rounded 36dp box showing one line of text, usually the page URL. */
public class SearchBarView extends TextView {

    public SearchBarView(Context context) {
        super(context);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        setTextColor(ThemeColors.getColor("windowBackgroundWhitePrimaryText"));
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        // Aligns text to the reading start side, right under RTL and left otherwise, and always
        // centres it vertically.
        setGravity((LocaleUtils.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        // Equal side padding and none at top or bottom, so vertical placement comes from the
        // gravity alone.
        setPadding(AndroidUtilities.dp(12), 0, AndroidUtilities.dp(12), 0);
        setBackground(ThemeColors.createRoundRectDrawable(AndroidUtilities.dp(18), ThemeColors.getColor("windowBackgroundGray")));
    }

    public void setTitle(String title) {
        setText(title);
    }
}
