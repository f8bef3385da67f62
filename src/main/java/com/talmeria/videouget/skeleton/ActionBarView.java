/*
 * Builds the top bar as a FrameLayout whose children share one 56-dp band: the title, a back
 * button and a menu that are created on first use, and an action-mode row laid over them. The
 * measured height is the bar height plus, when the bar occupies the status bar, the status-bar
 * height, and updateInsets moves every existing child down by that same amount. All clicks reach
 * one ActionBarMenuListener. An open search field and the action mode each hide the title and the
 * menu, and back closes an open search before it reports -1.
 */
package com.talmeria.videouget.skeleton;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.LocaleUtils;
import app.core.ThemeColors;
import layout.LayoutParamsFactory;
import threading.AndroidUtilities;

/**
 * The bar at the top of a screen or sheet: back button, title, a menu of icon items on the right,
 * an action-mode bar laid over it, and a search field that a menu item can open. Every click goes
 * to one listener; the back button sends -1.
 */
public class ActionBarView extends FrameLayout {

    /**
     * onItemClick forwards to onMenuItemClick, so a screen may override either one; overriding
     * onItemClick without calling super stops onMenuItemClick from running.
     */
    public static abstract class ActionBarMenuListener {
        public void onItemClick(int id) {
            onMenuItemClick(id);
        }

        public void onMenuItemClick(int id) {
        }

        /**
         * Asked before an item's popup opens; false keeps it closed.
         */
        public boolean canOpenMenu() {
            return true;
        }
    }

    private ImageView backButton;
    private final TextView titleTextView;
    private ActionBarMenu menu;
    private ActionBarMenu actionMode;
    /**
     * Views that setActionMode made invisible, kept so that exactly these views are shown again
     * when the action mode ends.
     */
    private View[] hiddenByActionMode;
    ActionBarMenuListener listener;

    /**
     * True by default, so the bar reserves status-bar space until setOccupyStatusBar(false) is
     * called.
     */
    private boolean occupyStatusBar = true;
    private boolean addToContainer = true;
    private boolean searchCloseable = true;
    /**
     * The search item whose field is open, or null; onSearchFieldVisible sets it, and both the
     * back button and setActionMode read it.
     */
    private SearchToolbar openSearchItem;
    /**
     * Stored colours let views created later start out right: a back button created afterwards is
     * tinted with itemsColor, and getItemsColor and getItemsSelector hand the colours to the rows.
     */
    private int itemsColor;
    private int actionModeItemsColor;
    private int actionModeSelector;

    public ActionBarView(Context context) {
        super(context);
        setBackgroundColor(ThemeColors.getColor("actionBarDefault"));
        itemsColor = ThemeColors.getColor("actionBarDefaultIcon");
        actionModeItemsColor = ThemeColors.getColor("actionBarActionModeDefaultIcon");
        actionModeSelector = ThemeColors.getColor("actionBarActionModeDefaultSelector");

        titleTextView = new TextView(context);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        titleTextView.setTextColor(ThemeColors.getColor("actionBarDefaultTitle"));
        titleTextView.setSingleLine(true);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleTextView.setGravity(Gravity.CENTER_VERTICAL | (LocaleUtils.isRTL ? Gravity.RIGHT : Gravity.LEFT));
        // The title fills the band's width with 16-dp side margins; createBackButton widens these
        // margins later.
        addView(titleTextView, LayoutParamsFactory.createFrame(-1, 56, Gravity.TOP | Gravity.LEFT, 16, 0, 16, 0));
        // Runs once the title exists so that its top margin already leaves room for the status
        // bar; each later child creation calls it again.
        updateInsets();
    }

    public static int getCurrentActionBarHeight() {
        return AndroidUtilities.dp(56);
    }

    /**
     * The bar's height with the status bar space above it when it occupies the status bar.
     */
    public int getTotalHeight() {
        // Example: if dp(56) is 147 pixels and statusBarHeight is 63, the bar is 210 pixels tall;
        // with occupyStatusBar false it is 147.
        return getCurrentActionBarHeight() + (occupyStatusBar ? AndroidUtilities.statusBarHeight : 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces an exact height whatever the parent offers, so the bar never grows or shrinks
        // with its content; the width spec is passed through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getTotalHeight(), MeasureSpec.EXACTLY));
    }

    public void setOccupyStatusBar(boolean value) {
        occupyStatusBar = value;
        // getTotalHeight follows the flag, and the layout request in updateInsets makes the bar
        // remeasure with its new height and margins.
        updateInsets();
    }

    public void setAddToContainer(boolean value) {
        addToContainer = value;
    }

    public boolean isAddToContainer() {
        return addToContainer;
    }

    public void setSearchCloseable(boolean value) {
        searchCloseable = value;
    }

    // ===== Title =====

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public void setTitleColor(int color) {
        titleTextView.setTextColor(color);
    }

    public void setTitleColor(int color, boolean forActionMode) {
        titleTextView.setTextColor(color);
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    // ===== Back button =====

    public void setBackButtonDrawable(Drawable drawable) {
        createBackButton().setImageDrawable(drawable);
    }

    public void setBackButtonImage(int resId) {
        createBackButton().setImageResource(resId);
    }

    /**
     * The button is created on first use only, and later calls return the same view. Creating it
     * widens both title margins to 72 dp, so the title clears the 54-dp button on either side,
     * left-to-right or right-to-left.
     */
    private ImageView createBackButton() {
        if (backButton == null) {
            backButton = new ImageView(getContext());
            backButton.setScaleType(ImageView.ScaleType.CENTER);
            backButton.setBackground(ThemeColors.createSelectorDrawable(ThemeColors.getColor("actionBarDefaultSelector")));
            backButton.setColorFilter(new PorterDuffColorFilter(itemsColor, PorterDuff.Mode.MULTIPLY));
            backButton.setOnClickListener(v -> onBackClick());
            addView(backButton, LayoutParamsFactory.createFrame(54, 56, Gravity.TOP | (LocaleUtils.isRTL ? Gravity.RIGHT : Gravity.LEFT)));
            LayoutParams params = (LayoutParams) titleTextView.getLayoutParams();
            params.leftMargin = params.rightMargin = AndroidUtilities.dp(72);
            // The new button needs the same top inset as the other children.
            updateInsets();
        }
        return backButton;
    }

    /**
     * An open search field takes the back press first when searchCloseable is true; only otherwise
     * does the listener get -1, and with no listener nothing happens.
     */
    private void onBackClick() {
        if (openSearchItem != null && searchCloseable) {
            openSearchItem.closeSearch();
        } else if (listener != null) {
            listener.onItemClick(-1);
        }
    }

    public void setActionBarMenuOnItemClick(ActionBarMenuListener listener) {
        this.listener = listener;
    }

    // ===== Menu =====

    public ActionBarMenu createMenu() {
        if (menu == null) {
            menu = new ActionBarMenu(getContext(), this, false);
            addView(menu, LayoutParamsFactory.createFrame(-2, 56, Gravity.TOP | (LocaleUtils.isRTL ? Gravity.LEFT : Gravity.RIGHT)));
            updateInsets();
        }
        return menu;
    }

    public ActionBarMenu getMenu() {
        return createMenu();
    }

    public ActionBarMenu getActionMenu() {
        return createMenu();
    }

    public ActionBarMenu getActionBarMenu() {
        return createMenu();
    }

    public ActionBarMenu getDefaultMenu() {
        return createMenu();
    }

    public SearchToolbar addItem(int id, int icon) {
        return createMenu().addItem(id, icon);
    }

    /**
     * A colour for the action mode is stored and applied to that row only; otherwise the back
     * button's tint and the menu's items change. The stored value also reaches a back button or
     * row created later.
     */
    public void setItemsColor(int color, boolean forActionMode) {
        if (forActionMode) {
            actionModeItemsColor = color;
            if (actionMode != null) {
                actionMode.setItemsColor(color);
            }
        } else {
            itemsColor = color;
            if (backButton != null) {
                backButton.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
            }
            if (menu != null) {
                menu.setItemsColor(color);
            }
        }
    }

    public void setMenuColor(int color, boolean forActionMode) {
        setItemsColor(color, forActionMode);
    }

    public void setActionModeSelector(int color, boolean forActionMode) {
        actionModeSelector = color;
    }

    int getItemsColor(boolean forActionMode) {
        return forActionMode ? actionModeItemsColor : itemsColor;
    }

    int getItemsSelector(boolean forActionMode) {
        // The ordinary selector is read from the theme on every call rather than stored, so only
        // the action-mode selector can be overridden.
        return forActionMode ? actionModeSelector : ThemeColors.getColor("actionBarDefaultSelector");
    }

    // ===== Action mode =====

    public ActionBarMenu createActionMode() {
        if (actionMode == null) {
            actionMode = new ActionBarMenu(getContext(), this, true);
            actionMode.setBackgroundColor(ThemeColors.getColor("actionBarDefault"));
            actionMode.setVisibility(GONE);
            // Touches on the bar's empty part stay with it, not with the back button beneath.
            actionMode.setClickable(true);
            addView(actionMode, LayoutParamsFactory.createFrame(-1, 56, Gravity.TOP | Gravity.LEFT));
            updateInsets();
        }
        return actionMode;
    }

    public ActionBarMenu getSelectionMenu() {
        return createActionMode();
    }

    public void showActionMode() {
        // Does nothing until createActionMode has run, because setActionMode returns early while
        // actionMode is null.
        setActionMode(true, null, null, null, null, null, 0);
    }

    public void showSelectionBar() {
        showActionMode();
    }

    public void hideActionMode() {
        setActionMode(false, null, null, null, null, null, 0);
    }

    public void showNormalBar() {
        hideActionMode();
    }

    public boolean isActionModeShowing() {
        return actionMode != null && actionMode.getVisibility() == VISIBLE;
    }

    /**
     * Shows or hides the action-mode bar. While it shows, the title and the menu are hidden, and
     * so are the given views, until it hides again.
     */
    public void setActionMode(boolean show, String tag, Drawable background, View[] hide,
                              boolean[] hideFlags, View translate, int translationDuration) {
        // Returns early when there is no action-mode row or the requested state already holds, so
        // a repeated show cannot overwrite hiddenByActionMode and lose the views hidden first.
        if (actionMode == null || show == isActionModeShowing()) {
            return;
        }
        if (show) {
            hiddenByActionMode = hide;
            setViewsVisible(hide, INVISIBLE);
            actionMode.setVisibility(VISIBLE);
        } else {
            actionMode.setVisibility(GONE);
            // Touches on the bar's empty part stay with it, not with the back button beneath.
            actionMode.setClickable(true);
            // When hiding, the hide argument is not read: the views saved at show time are made
            // visible again, and the saved list is cleared.
            setViewsVisible(hiddenByActionMode, VISIBLE);
            hiddenByActionMode = null;
        }
        int visibility = show ? INVISIBLE : VISIBLE;
        // While a search field is open, the title stays invisible even after the action mode ends,
        // because the search still covers its place.
        titleTextView.setVisibility(openSearchItem != null ? INVISIBLE : visibility);
        if (menu != null) {
            menu.setVisibility(visibility);
        }
    }

    /**
     * A null array and null entries are skipped.
     */
    private static void setViewsVisible(View[] views, int visibility) {
        if (views != null) {
            for (View view : views) {
                if (view != null) {
                    view.setVisibility(visibility);
                }
            }
        }
    }

    // ===== Search =====

    /**
     * Called by a search item: while its field is open the title and the other items hide.
     */
    void onSearchFieldVisible(SearchToolbar item, boolean visible) {
        // Any call with visible false clears openSearchItem, whichever item makes it.
        openSearchItem = visible ? item : null;
        int visibility = visible ? INVISIBLE : VISIBLE;
        titleTextView.setVisibility(visibility);
        if (menu != null) {
            menu.setVisibility(visibility);
        }
    }

    /**
     * The left margin of the search field: after the back button when there is one.
     */
    int getSearchFieldLeft() {
        // 72 dp matches the title margin set when the back button is created, and 16 dp matches
        // the title's starting margin.
        return backButton != null ? AndroidUtilities.dp(72) : AndroidUtilities.dp(16);
    }

    private void updateInsets() {
        int top = occupyStatusBar ? AndroidUtilities.statusBarHeight : 0;
        // Children not created yet are null and skipped; each creator calls this again after
        // adding its child.
        for (View view : new View[]{titleTextView, backButton, menu, actionMode}) {
            if (view != null) {
                ((LayoutParams) view.getLayoutParams()).topMargin = top;
            }
        }
        requestLayout();
    }

    /**
     * The same offset that updateInsets applies as the children's top margin.
     */
    int getStatusBarOffset() {
        return occupyStatusBar ? AndroidUtilities.statusBarHeight : 0;
    }
}
