/*
 * Base class for the screens that FragmentLayout drives: the layout sets itself as parent, and
 * calls onFragmentCreate when the fragment is added, onFragmentResume and onFragmentPause as it
 * becomes or stops being the visible top, and onFragmentDestroy on removal. Each of these runs its
 * group of overridable hooks in a fixed order. The fragment reaches its activity only through the
 * parent layout's context, so navigation, dialog and window calls do nothing or return null before
 * the layout is set. It also tracks one visible dialog, which is dismissed on pause or when
 * another dialog is shown.
 */
package com.talmeria.videouget.skeleton;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import app.core.ThemeColors;
import threading.AndroidUtilities;

/**
 * One screen of a FragmentLayout. The layout creates the action bar, then asks createView for the
 * content; it runs the create, resume, pause and destroy hooks. Screens override the hooks under
 * several names: each group has one method that the layout calls, and it calls all the others.
 */
public class BaseFragment {

    // fragmentView and rootView are the same view, as are actionBar and toolbar, and parentView
    // and parentLayout. The layout keeps each pair equal.
    protected View fragmentView;
    protected View rootView;
    protected ActionBarView actionBar;
    protected ActionBarView toolbar;
    protected FragmentLayout parentLayout;
    protected FragmentLayout parentView;

    // True while the fragment is not the resumed top of its layout.
    boolean paused = true;
    private Dialog visibleDialog;

    public BaseFragment() {
    }

    void setParentLayout(FragmentLayout layout) {
        // Both fields point at the same layout, so subclasses may use either name.
        parentLayout = parentView = layout;
    }

    public View createView(Context context) {
        return null;
    }

    // ===== Create: the layout calls onFragmentCreate when the fragment is added =====

    public boolean onFragmentCreate() {
        // The && chain stops at the first hook that returns false and skips the rest; for example,
        // if onStart returns false, neither registerListeners, registerObservers nor onShow runs,
        // and the result is false.
        return onStart() && registerListeners() && registerObservers() && onShow();
    }

    public boolean onStart() {
        return true;
    }

    public boolean registerListeners() {
        return true;
    }

    public boolean registerObservers() {
        return true;
    }

    public boolean onShow() {
        return true;
    }

    // ===== Destroy: the layout calls onFragmentDestroy when the fragment is removed =====

    public void onFragmentDestroy() {
        // Unlike creation, every destroy hook runs, in this order, with onDestroy last.
        onStop();
        unregisterListeners();
        unregisterObservers();
        onHide();
        onDestroy();
    }

    public void onStop() {
    }

    public void unregisterListeners() {
    }

    public void unregisterObservers() {
    }

    public void onHide() {
    }

    /**
     * Also called on its own when the layout throws the fragment's views away to rebuild them.
     */
    public void onDestroy() {
    }

    // ===== Resume and pause: the visible top of the layout =====

    public boolean onFragmentResume() {
        // Always returns true; the three hooks run in this order each time the fragment comes to
        // the top.
        onResume();
        onFocus();
        checkPermission();
        return true;
    }

    public void onResume() {
    }

    public void onFocus() {
    }

    public void checkPermission() {
    }

    public void onFragmentPause() {
        onPause();
        // The dialog is dismissed only if it is showing and all three hooks agree; the chain stops
        // at the first false, so a screen can keep its dialog through a pause by overriding any
        // one of them.
        if (visibleDialog != null && visibleDialog.isShowing() && onDialogShown(visibleDialog)
                && canDismissDialog(visibleDialog) && onDismissDialog(visibleDialog)) {
            visibleDialog.dismiss();
        }
    }

    public void onPause() {
    }

    // ===== Back =====

    /**
     * Returns true when the layout may pop this fragment.
     */
    public boolean onBackPressed() {
        return true;
    }

    public boolean isBackAllowed() {
        // Gives the same answer as onBackPressed, so overriding onBackPressed is enough.
        return onBackPressed();
    }

    // ===== Flags asked by the layout and the activity =====

    /**
     * False for a screen without an action bar.
     */
    public boolean hasBackButton() {
        return true;
    }

    /**
     * Whether a dialog shown by this fragment is dismissed when it pauses.
     */
    public boolean onDialogShown(Dialog dialog) {
        return true;
    }

    public boolean canDismissDialog(Dialog dialog) {
        return true;
    }

    public boolean onDismissDialog(Dialog dialog) {
        return true;
    }

    public boolean onTouch(MotionEvent event) {
        return false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public boolean onInterceptTouch(MotionEvent event) {
        return false;
    }

    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    public boolean isSwipeBackEnabled() {
        return true;
    }

    protected boolean isAnimatedActionBar() {
        return true;
    }

    public boolean shouldKeepActionBar() {
        return true;
    }

    public boolean isSearchEnabled() {
        return true;
    }

    protected int getFragmentType() {
        return 0;
    }

    public boolean isSheet() {
        return false;
    }

    /**
     * The colour under the status bar: the action bar's, unless the screen draws its own.
     */
    public int getBackgroundColor() {
        return ThemeColors.getColor("actionBarDefault");
    }

    /**
     * Dark navigation-bar icons on a bright bar (the window colour), by MainActivity's rule.
     */
    public boolean usesLightBars() {
        // Compares the window colour's brightness with a fixed threshold; the status-bar checks
        // below use luminance above 0.7 instead.
        return AndroidUtilities.getColorBrightness(ThemeColors.getColor("windowBackgroundWhite")) >= 0.721f;
    }

    public boolean usesLightStatusBar() {
        // Depends on getBackgroundColor, so a screen that overrides that colour changes this
        // answer as well.
        return ColorUtils.calculateLuminance(getBackgroundColor()) > 0.7f;
    }

    /**
     * Light or dark status-bar icons for a screen drawn in this colour under the status bar.
     */
    protected void updateStatusBarColor(int color) {
        Activity activity = getParentActivity();
        if (activity != null) {
            // Passes whether the given colour is bright, for the status bar, and usesLightBars,
            // for the navigation bar; with no activity nothing changes.
            AndroidUtilities.setWindowAppearance(activity.getWindow(),
                    ColorUtils.calculateLuminance(color) > 0.7f, usesLightBars());
        }
    }

    // ===== Screen name, for logs =====

    protected String getTitleKey() {
        return getClass().getSimpleName();
    }

    protected String getName() {
        return getClass().getSimpleName();
    }

    protected String getScreenName() {
        return getClass().getSimpleName();
    }

    protected String getTabName() {
        return getClass().getSimpleName();
    }

    protected String getTabId() {
        return getClass().getSimpleName();
    }

    protected String getTitle() {
        return getClass().getSimpleName();
    }

    protected String getPageName() {
        return getClass().getSimpleName();
    }

    // ===== Results the activity forwards to the top fragment =====

    public void onResult(int requestCode, int resultCode, Intent data) {
    }

    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    // ===== Host =====

    public Activity getParentActivity() {
        // Only an Activity context counts: before the layout is set, or under any other context,
        // this returns null, and so do getActivity, getContext and getFragmentContext.
        if (parentLayout != null && parentLayout.getContext() instanceof Activity) {
            return (Activity) parentLayout.getContext();
        }
        return null;
    }

    public Activity getActivity() {
        return getParentActivity();
    }

    public Context getContext() {
        return getParentActivity();
    }

    public Context getFragmentContext() {
        return getParentActivity();
    }

    public FragmentLayout getParentLayout() {
        return parentLayout;
    }

    protected int getThemeColor(String key) {
        return ThemeColors.getColor(key);
    }

    protected int getThemedColor(String key) {
        return ThemeColors.getColor(key);
    }

    // ===== Navigation =====

    public boolean presentFragment(BaseFragment fragment) {
        // Returns false when there is no parent layout, otherwise the layout's answer; both forms
        // pass true as the fourth argument.
        return parentLayout != null && parentLayout.presentFragment(fragment, false, false, true);
    }

    public boolean presentFragment(BaseFragment fragment, boolean removeLast, boolean noAnimation) {
        return parentLayout != null && parentLayout.presentFragment(fragment, removeLast, noAnimation, true);
    }

    /**
     * A sheet or dialog is shown, not pushed.
     */
    public void presentFragment(Dialog dialog) {
        showDialog(dialog);
    }

    public void finishFragment() {
        finishFragment(true);
    }

    public void finishFragment(boolean animated) {
        if (parentLayout != null) {
            // With no parent layout nothing happens.
            parentLayout.removeFragment(this);
        }
    }

    public void goBack() {
        finishFragment();
    }

    public void navigateBack() {
        finishFragment();
    }

    public void finishSearch() {
        finishFragment();
    }

    public void removeSelf(boolean animated) {
        if (parentLayout != null) {
            parentLayout.removeFragment(this);
        }
    }

    // ===== Dialogs =====

    public Dialog showDialog(Dialog dialog) {
        return showDialog(dialog, false, null);
    }

    /**
     * Shows one dialog at a time for this fragment: a previous one is dismissed first. Returns
     * null when there is no activity or showing fails.
     */
    public Dialog showDialog(Dialog dialog, boolean replace, DialogInterface.OnDismissListener onDismiss) {
        // Nothing is shown without a live activity, and the previous dialog is then left as it is.
        if (dialog == null || getParentActivity() == null || getParentActivity().isFinishing()) {
            return null;
        }
        // A failure while dismissing the old dialog is swallowed, so the new dialog is still
        // shown.
        try {
            if (visibleDialog != null && visibleDialog.isShowing()) {
                visibleDialog.dismiss();
            }
        } catch (Exception e) {
        }
        try {
            visibleDialog = dialog;
            // Replaces any dismiss listener already on the dialog, such as one set through
            // DialogBuilder, and forwards to onDismiss instead. visibleDialog is cleared only when
            // the closing dialog is still the current one, so a replaced dialog that closes later
            // leaves the newer reference in place.
            visibleDialog.setOnDismissListener(d -> {
                if (onDismiss != null) {
                    onDismiss.onDismiss(d);
                }
                if (d == visibleDialog) {
                    visibleDialog = null;
                }
            });
            visibleDialog.show();
            return visibleDialog;
        } catch (Exception e) {
            // If show throws, the reference is dropped and null is returned, so a later pause has
            // nothing to dismiss.
            visibleDialog = null;
        }
        return null;
    }
}
