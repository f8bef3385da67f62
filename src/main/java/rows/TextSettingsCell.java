/*
 * Lays out a settings row as two TextViews in a FrameLayout. The title fills the row and the value
 * sits at the trailing edge, both mirrored for right-to-left locales. setTextAndValue stores the
 * texts and the divider flag, then asks for a new layout. onMeasure caps the value at half the
 * width and moves the title's trailing margin past it. onDraw paints the divider on the bottom
 * pixel row.
 */
package rows;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.core.LocaleUtils;
import app.core.ThemeColors;
import threading.AndroidUtilities;

/** A settings row with a title and an optional trailing value. */
public class TextSettingsCell extends FrameLayout {

    private final TextView textView;
    private final TextView valueView;
    private final Paint dividerPaint = new Paint();
    /**
     * In dp, converted with AndroidUtilities.dp at every use, for the side margins and the
     * divider's inset.
     */
    private final int padding;
    /**
     * Read by onMeasure for the extra pixel of height and by onDraw to paint the line.
     */
    private boolean needDivider;

    public TextSettingsCell(Context context, int padding) {
        super(context);
        this.padding = padding;
        dividerPaint.setColor(ThemeColors.getColor("windowBackgroundWhiteDivider"));

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(ThemeColors.getColor("windowBackgroundWhitePrimaryText"));
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity((LocaleUtils.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, (LocaleUtils.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP);
        // Both side margins start equal; onMeasure later overwrites the title's trailing one on
        // every pass.
        params.leftMargin = params.rightMargin = AndroidUtilities.dp(padding);
        addView(textView, params);

        valueView = new TextView(context);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        valueView.setTextColor(ThemeColors.getColor("windowBackgroundWhiteSecondaryText"));
        valueView.setSingleLine(true);
        valueView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        valueView.setGravity((LocaleUtils.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, (LocaleUtils.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP);
        params.leftMargin = params.rightMargin = AndroidUtilities.dp(padding);
        addView(valueView, params);
    }

    public void setText(String text, boolean divider) {
        setTextAndValue(text, null, divider);
    }

    public void setTextAndValue(String text, String value, boolean divider) {
        textView.setText(text);
        valueView.setText(value);
        // GONE, not INVISIBLE, so onMeasure skips measuring it. The title then keeps only the
        // padding as its trailing margin.
        valueView.setVisibility(value != null ? VISIBLE : GONE);
        needDivider = divider;
        // Without a divider the view is marked as not drawing itself, so onDraw is skipped
        // entirely.
        setWillNotDraw(!divider);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The value takes at most half of the row; the title ends where the value begins.
        int half = MeasureSpec.getSize(widthMeasureSpec) / 2;
        // The maximum width is only reset when the half width has changed since the last pass.
        if (valueView.getMaxWidth() != half) {
            valueView.setMaxWidth(half);
        }
        // This becomes the title's trailing margin. Example: 1080 px wide, density 3, padding 16
        // gives half 540 and end 48. A 200 px value then makes end 48 + 200 + 48 = 296, so the
        // title stops 296 px from the trailing edge.
        int end = AndroidUtilities.dp(padding);
        if (valueView.getVisibility() == VISIBLE) {
            valueView.measure(MeasureSpec.makeMeasureSpec(half, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            end += valueView.getMeasuredWidth() + AndroidUtilities.dp(padding);
        }
        LayoutParams params = (LayoutParams) textView.getLayoutParams();
        if (LocaleUtils.isRTL) {
            params.leftMargin = end;
        } else {
            params.rightMargin = end;
        }
        // The height spec from the parent is ignored. The row is always exactly 50 dp, plus one
        // pixel that holds the divider line when needDivider is set.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(50) + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // The line is drawn on the last pixel row, inset by padding on both sides.
            canvas.drawLine(AndroidUtilities.dp(padding), getHeight() - 1, getWidth() - AndroidUtilities.dp(padding), getHeight() - 1, dividerPaint);
        }
    }
}
