/*
 * Displays an integer as single-line, vertically centred text; both setters write the number in
 * decimal.
 */
package com.talmeria.videouget.components.common;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/** Shows a count, such as the number of selected rows in action mode. */
public class NumberTextView extends TextView {

    public NumberTextView(Context context) {
        super(context);
        setSingleLine(true);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setNumber(int number, boolean animated) {
        setText(String.valueOf(number));
    }

    /**
     * Gives the same result as setNumber called with the same arguments.
     */
    public void setCount(int count, boolean animated) {
        setNumber(count, animated);
    }
}
