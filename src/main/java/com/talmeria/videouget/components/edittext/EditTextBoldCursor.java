/*
 * Keeps one rectangle GradientDrawable as the text cursor; each setter changes its colour or size
 * and hands it to the EditText again. setTextCursorDrawable does not exist below API 29, so there
 * the settings are stored but have no effect.
 */
package com.talmeria.videouget.components.edittext;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.widget.EditText;

import threading.AndroidUtilities;

/** EditText whose cursor colour, height and width can be set (on API 29 and up). */
public class EditTextBoldCursor extends EditText {

    private final GradientDrawable cursorDrawable = new GradientDrawable();
    private int cursorSize;

    public EditTextBoldCursor(Context context) {
        super(context);
        cursorDrawable.setShape(GradientDrawable.RECTANGLE);
        // The cursor starts 2dp wide with height 0.
        cursorDrawable.setSize(AndroidUtilities.dp(2), 0);
    }

    public void setHintColor(int color) {
        setHintTextColor(color);
    }

    public void setCursorColor(int color) {
        cursorDrawable.setColor(color);
        applyCursor();
    }

    /** Cursor height in px; 0 follows the line height. */
    public void setCursorSize(int size) {
        cursorSize = size;
        // Keeps the current width, read back from the drawable's intrinsic width.
        cursorDrawable.setSize(cursorDrawable.getIntrinsicWidth(), size);
        applyCursor();
    }

    /** Cursor width in dp. */
    public void setCursorWidth(float width) {
        // Uses the stored height, so a width change keeps a height set earlier.
        cursorDrawable.setSize(AndroidUtilities.dp(width), cursorSize);
        applyCursor();
    }

    private void applyCursor() {
        if (Build.VERSION.SDK_INT >= 29) {
            setTextCursorDrawable(cursorDrawable);
        }
    }
}
