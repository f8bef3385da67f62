/*
 * Builds a horizontal row made of a video icon and a single-line label taken from the
 * HowToDownload string resource. The icon and the text share the theme color
 * windowBackgroundWhiteSecondaryText. The row is clickable but its click does nothing.
 */
package ui;

import threading.AndroidUtilities;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.videouget.R;

import layout.LayoutParamsFactory;

import app.core.LocaleUtils;
import app.core.ThemeColors;

public class HowToDownloadView extends LinearLayout {

    public HowToDownloadView(Context context) {
        super(context);

        setOrientation(LinearLayout.HORIZONTAL);
        // The padding is 6 dp on the left and 8 dp on the right, with 4 dp at the top and bottom.
        setPadding(AndroidUtilities.dp(6), AndroidUtilities.dp(4), AndroidUtilities.dp(8), AndroidUtilities.dp(4));
        setGravity(Gravity.CENTER_VERTICAL);

        ImageView icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        icon.setImageResource(R.drawable.ic_tab_video);
        // MULTIPLY tints the icon's pixels with the theme color, so it matches the label text.
        icon.setColorFilter(new PorterDuffColorFilter(
                ThemeColors.getColor("windowBackgroundWhiteSecondaryText"), PorterDuff.Mode.MULTIPLY));
        addView(icon, LayoutParamsFactory.createLinear(18, 18));

        TextView titleTextView = new TextView(context);
        titleTextView.setTextColor(ThemeColors.getColor("windowBackgroundWhiteSecondaryText"));
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        titleTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        // With one line and END ellipsizing, long translations are cut off with an ellipsis
        // instead of wrapping.
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        titleTextView.setLines(1);
        titleTextView.setMaxLines(1);
        titleTextView.setText(LocaleUtils.getString(R.string.HowToDownload));
        addView(titleTextView, LayoutParamsFactory.createLinearWithMargins(-2, -2, 8.0f, 0, 0, 0));

        // Setting a listener also makes the row clickable, so taps on it are handled here and do
        // not reach the parent.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Consumes the click without any action
            }
        });
    }
}
