/*
 * Lays out a 24dp icon and a one-line label in a frame, both centered vertically on the start
 * side, with the placement mirrored for right-to-left locales. setLabelAndIcon fills both in one
 * call.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import layout.LayoutParamsFactory;
import app.core.LocaleUtils;
import app.core.ThemeColors;

public class IconTextView extends FrameLayout {

    public ImageView icon;
    public TextView label;

    public IconTextView(Context context) {
        super(context);

        icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The 12dp margins on every side give the icon a 48dp square slot.
        addView(icon, LayoutParamsFactory.createFrame(24, 24, (LocaleUtils.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL, 12, 12, 12, 12));

        label = new TextView(context);
        label.setLines(1);
        label.setSingleLine(true);
        label.setGravity(Gravity.CENTER_HORIZONTAL);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        label.setTextColor(ThemeColors.getColor("windowBackgroundWhitePrimaryText"));
        // The 48dp start margin equals the icon's 12dp margin plus its 24dp width plus another
        // 12dp margin, so the label begins just past the icon's slot.
        addView(label, LayoutParamsFactory.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, (LocaleUtils.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL, LocaleUtils.isRTL ? 0 : 48, 0, LocaleUtils.isRTL ? 48 : 0, 0));
    }

    public void setLabelAndIcon(String text, int res) {
        label.setText(text);
        icon.setImageResource(res);
    }

}
