/*
 * Shows a full-height bottom sheet that asks the user to pick one to five stars. It then sends the
 * user to the app's store page or to a feedback screen. Each star's click handler calls setRating
 * with its zero-based index. setRating recolors the stars and swaps the button and caption texts.
 * On the first tap it also enables the button by hiding its overlay and attaching the click
 * handler. That handler reads the last stored rating, where index 4 means all five stars.
 */
package app.core;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.talmeria.videouget.MyApp;
import com.talmeria.videouget.R;
import com.talmeria.videouget.skeleton.ActionBarView;
import com.talmeria.videouget.skeleton.BaseBottomSheet;

import layout.LayoutParamsFactory;

import threading.AndroidUtilities;

public class RateDialogHelper {

    private static volatile RateDialogHelper instance;

    private RateDialogHelper() {
    }

    public static RateDialogHelper getInstance() {
        RateDialogHelper i = instance;
        if (i == null) {
            synchronized (RateDialogHelper.class) {
                i = instance;
                if (i == null) {
                    instance = i = new RateDialogHelper();
                }
            }
        }
        return i;
    }

    /**
     * Builds a fresh dialog on every call, so no rating state carries over from an earlier
     * showing.
     */
    public void showRateDialog(Activity activity) {
        new RateDialog(activity).show();
    }

    private static class RateDialog extends BaseBottomSheet {

        private ImageView[] starViews;
        private TextView ratingText;
        private TextView feedbackButton;
        private View buttonOverlay;
        /**
         * Zero-based index of the last tapped star (0 is one star, 4 is five). It starts at 0 but
         * is only used once setRating has enabled the button.
         */
        private int rating;
        private Activity activity;
        /**
         * Guards the one-time enabling in setRating, so the button gets its click listener only
         * once.
         */
        private boolean buttonEnabled;

        public RateDialog(Activity activity) {
            // Non-draggable, full height and not closed by an outside touch, so the user leaves
            // through the button.
            super(activity, false);
            this.activity = activity;
            setDraggable(false);
            setHeightPercent(100);
            setHandleVisible(false);
            setCancelableOnTouchOutside(false);
            setFullWidth(true);
            NestedScrollView scrollView = new NestedScrollView(activity);
            scrollView.setVerticalScrollBarEnabled(false);
            setCustomView(scrollView);
            FrameLayout containerView = new FrameLayout(activity);
            scrollView.addView(containerView);
            ActionBarView actionBar = new ActionBarView(activity);
            actionBar.setOccupyStatusBar(false);
            actionBar.setTitle(ResourceHelper.getFormattedString(R.string.RateDialogTitle, "VideoUGet"));
            actionBar.setTitleColor(ThemeColors.getColor("windowBackgroundWhitePrimaryText"));
            containerView.addView(actionBar, LayoutParamsFactory.createParams(-1, -2));

            LinearLayout starLayout = new LinearLayout(activity);
            starLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Children of the FrameLayout are placed by top margins alone: stars at 60, caption at
            // 126 and button at 170. Resizing one element means shifting the margins of those
            // below it.
            containerView.addView(starLayout, LayoutParamsFactory.createMarginParams(-1, -2, Gravity.TOP, 20, 60, 20, 0));
            starViews = new ImageView[5];
            for (int i = 0; i < starViews.length; i++) {
                ImageView star = new ImageView(activity);
                starViews[i] = star;
                star.setScaleType(ImageView.ScaleType.CENTER);
                star.setImageResource(R.drawable.ic_star);
                // Every star starts grey; setRating later recolors the chosen ones with the
                // "rateStar" color.
                star.setColorFilter(new PorterDuffColorFilter(ThemeColors.getColor("windowBackgroundGray2"), PorterDuff.Mode.MULTIPLY));
                // Zero width with weight 1 splits the row into five equal cells.
                starLayout.addView(star, LayoutParamsFactory.createWeightParams(0, -2, 1f));
                // Copied into a final local so each listener captures its own index: star i
                // reports rating i.
                final int index = i;
                star.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setRating(index);
                    }
                });
            }

            ratingText = new TextView(activity);
            ratingText.setTextColor(ThemeColors.getColor("windowBackgroundWhiteSecondaryText"));
            ratingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            ratingText.setEllipsize(TextUtils.TruncateAt.END);
            ratingText.setGravity(Gravity.CENTER_HORIZONTAL);
            ratingText.setLines(1);
            ratingText.setMaxLines(1);
            ratingText.setText(ResourceHelper.getString(R.string.LookingForwardToYourComments));
            containerView.addView(ratingText, LayoutParamsFactory.createMarginParams(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 10, 126, 10, 0));

            feedbackButton = new TextView(activity);
            feedbackButton.setTextColor(ThemeColors.getColor("windowBackgroundDarkPrimaryText"));
            feedbackButton.setBackground(ThemeColors.getSelectorBackground(10, ThemeColors.getColor("primary"), ThemeColors.getColor("listSelectorForColor")));
            feedbackButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            feedbackButton.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            feedbackButton.setEllipsize(TextUtils.TruncateAt.END);
            feedbackButton.setGravity(Gravity.CENTER);
            feedbackButton.setLines(1);
            feedbackButton.setMaxLines(1);
            feedbackButton.setText(ResourceHelper.getString(R.string.Feedback));
            containerView.addView(feedbackButton, LayoutParamsFactory.createMarginParams(-1, 46, Gravity.TOP, 10, 170, 10, 10));

            // Half-transparent overlay that dims the button until a star is picked
            buttonOverlay = new View(activity);
            buttonOverlay.setBackground(ThemeColors.getRoundedDrawable(10, Color.WHITE));
            buttonOverlay.setAlpha(0.5f);
            // Added after the button with identical layout params, so it is drawn exactly over the
            // button.
            containerView.addView(buttonOverlay, LayoutParamsFactory.createMarginParams(-1, 46, Gravity.TOP, 10, 170, 10, 10));

        }

        /**
         * Paints stars 0 through newRating in the rate color and the rest grey; for example,
         * newRating 2 lights the first three stars.
         */
        private void setRating(int newRating) {
            for (int i = 0; i < starViews.length; i++) {
                if (i <= newRating) {
                    starViews[i].setImageResource(R.drawable.ic_star);
                    starViews[i].setColorFilter(new PorterDuffColorFilter(ThemeColors.getColor("rateStar"), PorterDuff.Mode.MULTIPLY));
                } else {
                    starViews[i].setImageResource(R.drawable.ic_star);
                    starViews[i].setColorFilter(new PorterDuffColorFilter(ThemeColors.getColor("windowBackgroundGray2"), PorterDuff.Mode.MULTIPLY));
                }
            }
            // Only the fifth star (index 4) switches to the store prompt; indexes 0 to 3 all lead
            // to feedback.
            if (newRating == 4) {
                feedbackButton.setText(ResourceHelper.getString(R.string.RateOnPlayStore));
                ratingText.setText(ResourceHelper.getString(R.string.RateTextExcellent));
            } else {
                feedbackButton.setText(ResourceHelper.getString(R.string.Feedback));
                ratingText.setText(ResourceHelper.getString(R.string.RateTextFeedback));
            }
            // First tap only: hide the overlay and attach the listener. The listener reads the
            // rating field when clicked, not newRating, so later taps change where it goes.
            if (!buttonEnabled) {
                buttonEnabled = true;
                buttonOverlay.setVisibility(View.GONE);
                feedbackButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses before launching anything, and skips the launch if the
                        // activity is already finishing.
                        dismiss();
                        if (activity != null && !activity.isFinishing()) {
                            if (rating == 4) {
                                String packageName = MyApp.appContext.getPackageName();
                                // Uses the running app's own package name to choose the store
                                // listing.
                                AndroidUtilities.openStore(activity, packageName);
                            } else {
                                AndroidUtilities.openFeedback(activity);
                            }
                            // Logs event 7003 with the final rating, but only when the activity
                            // was still alive.
                            AppLogger.logInfo(7003, rating);
                        }
                    }
                });
            }
            // Its place after the listener setup does not matter, because the listener reads this
            // field only at click time. Each tap logs event 7002 with its index.
            rating = newRating;
            AppLogger.logInfo(7002, newRating);
        }
    }


}
