/*
 * Builds one horizontal row of a leading icon, a one-line label and a close icon, and reverses the
 * order of the children for right-to-left locales. The label takes all the width left between the
 * two fixed icons. Both icons are tinted with the primary text color so they match the label.
 * Callers fill the row through setImage and setText, or work on the public views directly.
 */
package app.ui;

import threading.AndroidUtilities;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.videouget.R;

import layout.LayoutParamsFactory;
import app.core.LocaleUtils;
import app.core.ThemeColors;

public class ActionRow extends LinearLayout {

    /**
     * Both icons are 20dp square with 10dp on each side; leadingIcon has no image until setImage
     * is called.
     */
    public ImageView leadingIcon, trailingIcon;
    public TextView label;

    public ActionRow(Context context) {
        super(context);
        setOrientation(HORIZONTAL);

        leadingIcon = new ImageView(context);
        leadingIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);

        label = new TextView(context);
        label.setTextColor(ThemeColors.getColor("windowBackgroundWhitePrimaryText"));
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        label.setLines(1);
        label.setSingleLine(true);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setGravity(LocaleUtils.isRTL ? Gravity.RIGHT : Gravity.LEFT);

        trailingIcon = new ImageView(context);
        trailingIcon.setImageResource(R.drawable.ic_close);
        trailingIcon.setColorFilter(new PorterDuffColorFilter(ThemeColors.getColor("windowBackgroundWhitePrimaryText"), PorterDuff.Mode.MULTIPLY));

        // In right-to-left locales the children are added in reverse order, so leadingIcon ends up
        // on the right and the close icon on the left.
        if (LocaleUtils.isRTL) {
            addView(trailingIcon, LayoutParamsFactory.createLinear(20, 20, Gravity.CENTER_VERTICAL, 10, 0, 10, 0));
            // A width of 0 with weight 1 gives the label whatever space the icons leave, and -2 is
            // WRAP_CONTENT for the height.
            addView(label, LayoutParamsFactory.createLinearWeighted(0, -2, 1, Gravity.CENTER_VERTICAL));
            addView(leadingIcon, LayoutParamsFactory.createLinear(20, 20, Gravity.CENTER_VERTICAL, 10, 0, 10, 0));
        } else {
            addView(leadingIcon, LayoutParamsFactory.createLinear(20, 20, Gravity.CENTER_VERTICAL, 10, 0, 10, 0));
            addView(label, LayoutParamsFactory.createLinearWeighted(0, -2, 1, Gravity.CENTER_VERTICAL));
            addView(trailingIcon, LayoutParamsFactory.createLinear(20, 20, Gravity.CENTER_VERTICAL, 10, 0, 10, 0));
        }
        setPadding(0, AndroidUtilities.dp(14), 0, AndroidUtilities.dp(14));
    }

    public void setImage(int res) {
        // The tint is applied again on every call, so any resource passed in is drawn in the
        // primary text color.
        leadingIcon.setColorFilter(new PorterDuffColorFilter(ThemeColors.getColor("windowBackgroundWhitePrimaryText"), PorterDuff.Mode.MULTIPLY));
        leadingIcon.setImageResource(res);
    }

    public void setText(String text) {
        label.setText(text);
    }

}
