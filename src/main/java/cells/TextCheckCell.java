/*
 * Builds a fixed-height settings row from a FrameLayout holding an ellipsized single-line title
 * and a Switch on the trailing side. setTextAndCheck fills the row and decides whether a bottom
 * divider is measured and drawn. setChecked updates only the switch, so the owner must call it
 * after handling the row tap.
 */
package cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.core.LocaleUtils;
import app.core.ThemeColors;
import threading.AndroidUtilities;

/** A settings row with a title and a switch; the row's own tap changes it, not the switch. */
public class TextCheckCell extends FrameLayout {

    private final TextView textView;
    private final Switch checkBox;
    private final Paint dividerPaint = new Paint();
    /**
     * Horizontal inset in dp, applied to the title's leading side, to the switch's margins and to
     * both ends of the divider.
     */
    private final int padding;
    private boolean needDivider;

    public TextCheckCell(Context context, int padding) {
        super(context);
        this.padding = padding;
        dividerPaint.setColor(ThemeColors.getColor("windowBackgroundWhiteDivider"));

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(ThemeColors.getColor("windowBackgroundWhitePrimaryText"));
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity((LocaleUtils.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The trailing 70dp is left free so the title never runs under the switch; the sides swap
        // for RTL.
        params.leftMargin = AndroidUtilities.dp(LocaleUtils.isRTL ? 70 : padding);
        params.rightMargin = AndroidUtilities.dp(LocaleUtils.isRTL ? padding : 70);
        addView(textView, params);

        checkBox = new Switch(context);
        // Not clickable or focusable, so touches fall through to the row and the switch never
        // changes its own state.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, (LocaleUtils.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL);
        params.leftMargin = params.rightMargin = AndroidUtilities.dp(padding);
        addView(checkBox, params);
    }

    public void setTextAndCheck(String text, boolean checked, boolean divider) {
        textView.setText(text);
        checkBox.setChecked(checked);
        needDivider = divider;
        // FrameLayout skips onDraw unless told otherwise, so drawing is turned on only for rows
        // that show a divider.
        setWillNotDraw(!divider);
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is always 50dp, plus one pixel for the divider so the line does not cover the
        // content; the parent's height spec is ignored.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(50) + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // Drawn on the last pixel row and inset by padding at both ends; with padding 21 it
            // runs from 21dp to the width minus 21dp.
            canvas.drawLine(AndroidUtilities.dp(padding), getHeight() - 1, getWidth() - AndroidUtilities.dp(padding), getHeight() - 1, dividerPaint);
        }
    }
}
