package com.talmeria.videouget.skeleton;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.LocaleUtils;
import app.core.ThemeColors;
import layout.LayoutParamsFactory;
import threading.AndroidUtilities;

/**
 * A row of the popup of a menu item: an icon and a text. Rows set GONE stay hidden in the popup.
 */
public class MenuSubItem extends LinearLayout {

    public MenuSubItem(Context context, int icon, String text) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        setBackground(ThemeColors.createSelectorDrawable(ThemeColors.getColor("listSelectorSDK21")));

        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageResource(icon);
        // MULTIPLY tints the icon's pixels with the theme's icon color instead of replacing them.
        imageView.setColorFilter(new PorterDuffColorFilter(ThemeColors.getColor("windowBackgroundWhiteIcon"), PorterDuff.Mode.MULTIPLY));

        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(ThemeColors.getColor("windowBackgroundWhitePrimaryText"));
        textView.setSingleLine(true);
        textView.setText(text);

        addView(imageView, LayoutParamsFactory.createLinear(24, 24));
        // The 16 gap always sits on the label's side facing the icon: on the left in left-to-right
        // layouts and on the right in RTL.
        addView(textView, LayoutParamsFactory.createLinear(-2, -2, Gravity.CENTER_VERTICAL,
                LocaleUtils.isRTL ? 0 : 16, 0, LocaleUtils.isRTL ? 16 : 0, 0));
        // Flipping the direction places the icon at the right edge with the label to its left.
        if (LocaleUtils.isRTL) {
            setLayoutDirection(LAYOUT_DIRECTION_RTL);
        }
    }
}
