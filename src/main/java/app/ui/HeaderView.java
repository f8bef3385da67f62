/*
 * Draws a gray section header 32dp tall, with a medium-weight title on the start side and an
 * optional second text on the end side. setText writes the title and hides the end text, so
 * setRightText must be called after it to show both. The extra constructor replaces the 16dp side
 * margins of both texts, and setTextColor recolors both at once. The whole view is marked as an
 * accessibility heading.
 */
package app.ui;

import threading.AndroidUtilities;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import layout.LayoutParamsFactory;
import app.core.LocaleUtils;
import app.core.ThemeColors;

public class HeaderView extends FrameLayout {

    /**
     * leftText holds the title and fills the whole frame; rightText wraps its content and stays
     * hidden after setText until setRightText shows it.
     */
    private TextView leftText, rightText;

    public HeaderView(Context context) {
        super(context);
        setBackgroundColor(ThemeColors.getColor("windowBackgroundGray"));

        leftText = new TextView(getContext());
        leftText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        leftText.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        leftText.setTextColor(ThemeColors.getColor("windowBackgroundGrayPrimaryText"));
        leftText.setGravity((LocaleUtils.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        addView(leftText, LayoutParamsFactory.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, (LocaleUtils.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, 16, 0, 16, 0));

        rightText = new TextView(getContext());
        rightText.setPadding(AndroidUtilities.dp(2), 0, AndroidUtilities.dp(2), 0);
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        rightText.setTextColor(ThemeColors.getColor("windowBackgroundGrayPrimaryText"));
        rightText.setGravity(LocaleUtils.isRTL ? Gravity.LEFT : Gravity.RIGHT);
        addView(rightText, LayoutParamsFactory.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, (LocaleUtils.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP, 16, 0, 16, 0));

        ViewCompat.setAccessibilityHeading(this, true);
    }

    /** With the texts' side margins, left and right, in dp instead of 16. */
    public HeaderView(Context context, int leftMargin, int rightMargin) {
        // This runs after this(context), so these dp values overwrite the 16dp margins that the
        // base constructor passed to createFrame.
        this(context);
        ((LayoutParams) leftText.getLayoutParams()).leftMargin = AndroidUtilities.dp(leftMargin);
        ((LayoutParams) leftText.getLayoutParams()).rightMargin = AndroidUtilities.dp(rightMargin);
        ((LayoutParams) rightText.getLayoutParams()).leftMargin = AndroidUtilities.dp(leftMargin);
        ((LayoutParams) rightText.getLayoutParams()).rightMargin = AndroidUtilities.dp(rightMargin);
    }

    public CharSequence getText() {
        return leftText.getText();
    }

    public TextView getTextView() {
        return leftText;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width keeps the parent's size but is forced to EXACTLY, and the height is always
        // 32dp whatever the parent asks for; an AT_MOST 1080 width spec, for example, becomes
        // EXACTLY 1080.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(32), MeasureSpec.EXACTLY)
        );
    }

    public void setRightText(String text) {
        rightText.setText(text);
        rightText.setVisibility(VISIBLE);
    }

    public void setText(String text) {
        leftText.setText(text);
        // Resets the end text completely, so it is both hidden and without a click listener after
        // each new title.
        rightText.setVisibility(GONE);
        rightText.setOnClickListener(null);
    }

    public void setTextColor(String key) {
        int color = ThemeColors.getColor(key);
        leftText.setTextColor(color);
        rightText.setTextColor(color);
    }

}
