/*
 * Builds a FrameLayout holding a vertical pair of text lines on the reading-start side and a
 * tinted check icon on the other, swapping sides under RTL. setData fills the lines and decides
 * whether a one-pixel divider is drawn along the bottom; setChecked records the state and only
 * toggles the icon's visibility. An optional fixed height from setHeight overrides measurement,
 * with one extra pixel added while the divider is on.
 */
package widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.videouget.R;

import app.core.LocaleUtils;
import app.core.ThemeColors;
import threading.AndroidUtilities;

/**
 * A row with a text, an optional second line and a trailing check mark, used as a radio row (the
 * language list, the sort dialog).
 */
public class CheckItemView extends FrameLayout {

    private final TextView textView;
    private final TextView valueView;
    private final ImageView checkView;
    private final Paint dividerPaint = new Paint();
    private boolean needDivider;
    private boolean checked;
    private int height;

    public CheckItemView(Context context) {
        super(context);
        // Turned on here, then setData switches drawing off again for a row without a divider,
        // since the divider is all onDraw paints.
        setWillNotDraw(false);
        dividerPaint.setColor(ThemeColors.getColor("windowBackgroundWhiteDivider"));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        int gravity = (LocaleUtils.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity);
        // The larger margin lies on the check icon's side so text stops short of the icon; the
        // dp(20) on the other side matches the divider's start inset in onDraw.
        params.leftMargin = AndroidUtilities.dp(LocaleUtils.isRTL ? 56 : 20);
        params.rightMargin = AndroidUtilities.dp(LocaleUtils.isRTL ? 20 : 56);
        params.topMargin = params.bottomMargin = AndroidUtilities.dp(10);
        addView(texts, params);

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(ThemeColors.getColor("windowBackgroundWhitePrimaryText"));
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(gravity);
        texts.addView(textView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        valueView = new TextView(context);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        valueView.setTextColor(ThemeColors.getColor("windowBackgroundWhiteSecondaryText"));
        valueView.setSingleLine(true);
        valueView.setEllipsize(TextUtils.TruncateAt.END);
        valueView.setGravity(gravity);
        // Hidden until setData is given a non-empty second line.
        valueView.setVisibility(GONE);
        texts.addView(valueView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        checkView = new ImageView(context);
        checkView.setScaleType(ImageView.ScaleType.CENTER);
        checkView.setImageResource(R.drawable.ic_multi_check);
        // MULTIPLY tints the icon with the theme's primary colour.
        checkView.setColorFilter(new PorterDuffColorFilter(ThemeColors.getColor("primary"), PorterDuff.Mode.MULTIPLY));
        checkView.setVisibility(INVISIBLE);
        params = new LayoutParams(AndroidUtilities.dp(48), AndroidUtilities.dp(48), (LocaleUtils.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL);
        addView(checkView, params);
    }

    /** Fixes the row height, in dp; 0 lets the texts decide. */
    public void setHeight(int height) {
        this.height = height;
        requestLayout();
    }

    /** A row with a name and a second line; the two flags in the middle are not used. */
    public void setData(String text, String value, boolean unused1, boolean unused2, boolean divider) {
        textView.setText(text);
        valueView.setText(value);
        // A null or empty value collapses the row to its first line.
        valueView.setVisibility(TextUtils.isEmpty(value) ? GONE : VISIBLE);
        needDivider = divider;
        setWillNotDraw(!divider);
    }

    public void setItem(String text, boolean checked, boolean divider) {
        // Passes a null value, so these rows always show a single line.
        setData(text, null, false, false, divider);
        setChecked(checked);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        checkView.setVisibility(checked ? VISIBLE : INVISIBLE);
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (height > 0) {
            // Forced to exactly dp(height) plus 1 px for the divider line, so the texts cannot
            // change the row's height.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(height) + (needDivider ? 1 : 0), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // Inset dp(20) on the text's start side and flush with the other edge, in the bottom
            // pixel row, which is the extra pixel onMeasure adds when the height is fixed.
            canvas.drawLine(AndroidUtilities.dp(LocaleUtils.isRTL ? 0 : 20), getHeight() - 1, getWidth() - AndroidUtilities.dp(LocaleUtils.isRTL ? 20 : 0), getHeight() - 1, dividerPaint);
        }
    }
}
