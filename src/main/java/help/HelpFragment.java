/*
 * Builds one scrolling help screen for a HelpItem: its icon, the step text formatted with the site
 * title, and two buttons. The first button opens the site's own app through the package manager,
 * or otherwise pushes a BrowserFragment on the site's url. The second only posts
 * EVENT_SHOW_LINK_DIALOG through NotificationCenter. All views are made in code in createView, and
 * site is the only state.
 */
package help;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talmeria.videouget.R;
import com.talmeria.videouget.skeleton.ActionBarView;
import com.talmeria.videouget.skeleton.BaseFragment;

import app.core.LocaleUtils;
import app.core.ThemeColors;
import app.ui.drawable.ArrowMenuDrawable;
import browser.BrowserFragment;
import layout.LayoutParamsFactory;
import site.HelpItem;
import threading.AndroidUtilities;
import threading.NotificationCenter;

/**
 * How to download from a site that is not opened in the in-app browser: copy the video's link in
 * the site's app, then paste it here.
 */
public class HelpFragment extends BaseFragment {

    /**
     * Dereferenced in createView without a null check, so a null site fails when the view is
     * built.
     */
    private final HelpItem site;

    public HelpFragment(HelpItem site) {
        this.site = site;
    }

    @Override
    public View createView(Context context) {
        actionBar.setTitle(site.title);
        actionBar.setBackButtonDrawable(new ArrowMenuDrawable(false));
        actionBar.setActionBarMenuOnItemClick(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                // Only id -1 is handled; any other menu id does nothing.
                if (id == -1) finishFragment();
            }
        });

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView icon = new ImageView(context);
        icon.setImageResource(site.icon);
        layout.addView(icon, LayoutParamsFactory.createLinear(64, 64, Gravity.CENTER_HORIZONTAL, 0, 24, 0, 0));

        TextView steps = new TextView(context);
        steps.setTextColor(ThemeColors.getColor("windowBackgroundWhitePrimaryText"));
        steps.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // Adds AndroidUtilities.dp(4) to each line with a multiplier of 1, so the spacing adds to
        // the normal line height instead of scaling it.
        steps.setLineSpacing(AndroidUtilities.dp(4), 1);
        steps.setText(LocaleUtils.getFormattedString(R.string.SiteHelpSteps, site.title));
        // Full width and wrapped height, with side margins of 20 so the text lines up with the
        // buttons below.
        layout.addView(steps, LayoutParamsFactory.createLinear(-1, -2, Gravity.TOP, 20, 24, 20, 0));

        // The site's app when it is installed, else its start page in the browser.
        layout.addView(createButton(context, LocaleUtils.getFormattedString(R.string.SiteHelpOpen, site.title), v -> {
            // An empty packageName skips the lookup. getLaunchIntentForPackage also returns null
            // when the app is not installed or has no launch activity, and both cases fall through
            // to the browser.
            Intent intent = TextUtils.isEmpty(site.packageName) ? null
                    : context.getPackageManager().getLaunchIntentForPackage(site.packageName);
            if (intent != null) {
                context.startActivity(intent);
            } else {
                presentFragment(new BrowserFragment(site.url));
            }
        }), LayoutParamsFactory.createLinear(-1, 46, Gravity.TOP, 20, 32, 20, 0));

        // Only posts EVENT_SHOW_LINK_DIALOG; what appears is up to its listener, and this screen
        // stays open.
        layout.addView(createButton(context, LocaleUtils.getString(R.string.SiteHelpPaste),
                v -> NotificationCenter.getInstance().postNotificationName(NotificationCenter.EVENT_SHOW_LINK_DIALOG)),
                LayoutParamsFactory.createLinear(-1, 46, Gravity.TOP, 20, 14, 20, 20));

        // The column sits in a ScrollView so that long step text or a large font can still scroll
        // to the buttons.
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(layout);
        fragmentView = scrollView;
        fragmentView.setBackgroundColor(ThemeColors.getColor("windowBackgroundWhite"));
        return fragmentView;
    }

    /**
     * Gives both action buttons the same look: centred text in fonts/rmedium.ttf over the ripple
     * background that ThemeColors builds from dp(4), the primary color and listSelectorSDK21.
     */
    private static TextView createButton(Context context, String text, View.OnClickListener listener) {
        TextView button = new TextView(context);
        button.setTextColor(ThemeColors.getColor("windowBackgroundDarkPrimaryText"));
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        button.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        button.setGravity(Gravity.CENTER);
        button.setText(text);
        button.setBackground(ThemeColors.createRippleBackground(AndroidUtilities.dp(4),
                ThemeColors.getColor("primary"),
                ThemeColors.getColor("listSelectorSDK21")));
        button.setOnClickListener(listener);
        return button;
    }
}
