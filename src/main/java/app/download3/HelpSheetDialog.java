/*
 * Bottom sheet that offers to open the download walkthrough: a scrollable column with a circled
 * question mark, a title, a message and one button, below a grip drawn on the scroll view. When
 * the host activity is a MainActivity, the button pushes a DownloadHelpFragment and closes the
 * sheet. The trackDismiss flag decides whether dismiss() posts helpDismissed; the button clears it
 * first and leaves that notification to the pushed fragment's onResume.
 */
package app.download3;

import threading.NotificationCenter;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import app.core.LocaleUtils;
import app.core.ThemeColors;
import com.talmeria.videouget.MainActivity;
import com.talmeria.videouget.R;
import com.talmeria.videouget.skeleton.BaseBottomSheet;
import layout.LayoutParamsFactory;
import threading.AndroidUtilities;

public class HelpSheetDialog extends BaseBottomSheet {
    // When set, dismissing the sheet posts the help-dismissed notification
    private boolean trackDismiss;

    /**
     * tracking sets the starting value of trackDismiss; the calls below configure the sheet before
     * any view is attached, and swipe dismissal is turned off.
     */
    public HelpSheetDialog(Activity activity, boolean tracking) {
        super(activity, false);
        this.trackDismiss = tracking;

        setApplyTopPadding(false);
        setDimBehindAlpha(100);
        setApplyBottomPadding(false);
        setCanDismissWithSwipe(false);
        setAllowNestedScroll(true);

        NestedScrollView scrollView = new NestedScrollView(activity) {
            // Reused across draws, so onDraw allocates no rectangle.
            private RectF rect = new RectF();

            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                // Small rounded grip at the top of the sheet
                final int sidesSize = AndroidUtilities.dp(6);
                final int lineSize = AndroidUtilities.dp(36);
                // The grip is 36 dp wide, horizontally centered, and runs from 6 dp to 10 dp down.
                // Example at density 3 on a 1080 px wide view: lineSize 108, left (1080 - 108) / 2
                // = 486, right 594, top 18, bottom 30.
                rect.set((getMeasuredWidth() - lineSize) / 2, sidesSize, (getMeasuredWidth() + lineSize) / 2, sidesSize + AndroidUtilities.dp(4));
                // The color is set on every draw because the paint object is shared through
                // ThemeColors.
                ThemeColors.paint.setColor(ThemeColors.getColor("key_sheet_scrollUp"));
                canvas.drawRoundRect(rect, AndroidUtilities.dp(2), AndroidUtilities.dp(2), ThemeColors.paint);
            }
        };
        scrollView.setVerticalScrollBarEnabled(false);
        setCustomView(scrollView);

        LinearLayout contentView = new LinearLayout(activity);
        contentView.setGravity(Gravity.CENTER_HORIZONTAL);
        contentView.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(contentView);

        TextView iconText = new TextView(activity);
        iconText.setTextColor(ThemeColors.getColor("windowBackgroundDarkPrimaryText"));
        iconText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
        iconText.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        iconText.setText("?");
        iconText.setGravity(Gravity.CENTER);
        iconText.setBackground(ThemeColors.createCircleBackground(AndroidUtilities.dp(60),
                ThemeColors.getColor("primary")));
        contentView.addView(iconText, LayoutParamsFactory.createLinear(60, 60, 0, 40, 0, 0));

        TextView titleText = new TextView(activity);
        titleText.setTextColor(ThemeColors.getColor("windowBackgroundWhitePrimaryText"));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        titleText.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        titleText.setGravity(Gravity.CENTER_HORIZONTAL);
        titleText.setText(LocaleUtils.getString(R.string.DownloadHelpSheetTitle));
        contentView.addView(titleText, LayoutParamsFactory.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 14, 24, 14, 0));

        TextView messageText = new TextView(activity);
        messageText.setTextColor(ThemeColors.getColor("windowBackgroundWhiteSecondaryText"));
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        messageText.setText(LocaleUtils.getString(R.string.DownloadHelpSheetMessage));
        contentView.addView(messageText, LayoutParamsFactory.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 14, 6, 14, 0));

        TextView okText = new TextView(activity);
        okText.setTextColor(ThemeColors.getColor("windowBackgroundDarkPrimaryText"));
        okText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        okText.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        okText.setEllipsize(TextUtils.TruncateAt.END);
        okText.setLines(1);
        okText.setMaxLines(1);
        okText.setGravity(Gravity.CENTER);
        okText.setText(LocaleUtils.getString(R.string.DownloadHelpSheetView));
        okText.setBackground(ThemeColors.createRippleBackground(AndroidUtilities.dp(4),
                ThemeColors.getColor("primary"),
                ThemeColors.getColor("listSelectorForColor")));
        contentView.addView(okText, LayoutParamsFactory.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 46, 14, 20, 14, 14));

        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside a MainActivity the tap does nothing and the sheet stays open.
                if (activity instanceof MainActivity) {
                    // Cleared before dismiss() so the overridden dismiss() below skips its
                    // notification; the pushed fragment posts helpDismissed from its onResume
                    // instead.
                    trackDismiss = false;
                    ((MainActivity) activity).pushFragment(new DownloadHelpFragment());
                    dismiss();
                }
            }
        });
    }

    @Override
    public void dismiss() {
        // The notification goes out after the base dismiss has run, and only while trackDismiss is
        // still set.
        super.dismiss();
        if (trackDismiss) {
            NotificationCenter.getInstance().postNotificationName(NotificationCenter.helpDismissed);
        }
    }
}
