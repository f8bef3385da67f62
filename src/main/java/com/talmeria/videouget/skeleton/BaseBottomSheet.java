/*
 * Builds a dialog whose window is full width, wraps its content, sits at the bottom on a
 * transparent background and dims what lies behind at half strength. Inside, a root FrameLayout
 * holds a vertical sheet with rounded top corners: an optional handle bar first, then the single
 * custom view. Padding, handle, colours, size and focus are changed through setters after
 * construction, and a back press passes through the BackPressListener before the dialog is
 * dismissed.
 */
package com.talmeria.videouget.skeleton;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.core.ThemeColors;
import layout.LayoutParamsFactory;
import threading.AndroidUtilities;

/**
 * A dialog anchored at the bottom of the screen, full width, that shows one custom view on a
 * sheet with rounded top corners. Back closes it unless its BackPressListener returns false, also
 * when it is not cancelable: that only keeps touches outside from closing it.
 */
public class BaseBottomSheet extends Dialog {

    public interface BackPressListener {
        /**
         * Returns false to keep the sheet open.
         */
        boolean onBackPressed();
    }

    protected boolean expanded;

    private final LinearLayout sheetView;
    private final View handleView;
    private final GradientDrawable sheetBackground;
    private View customView;
    private BackPressListener backPressListener;
    private boolean applyTopPadding = true;
    private boolean applyBottomPadding = true;
    private int maxHeight;

    public BaseBottomSheet(Context context, boolean needFocus) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        sheetBackground = new GradientDrawable();
        float radius = AndroidUtilities.dp(12);
        // Radii come in pairs for top-left, top-right, bottom-right and bottom-left, so only the
        // two top corners are rounded, by 12 dp.
        sheetBackground.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        sheetBackground.setColor(ThemeColors.getColor("windowBackgroundWhite"));

        sheetView = new LinearLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Caps the height only when the parent offers more than maxHeight, keeping the
                // offered mode; maxHeight 0, the default, means no cap. Example: maxHeight 1200
                // and an offer of 1800 measures the sheet with 1200.
                if (maxHeight > 0 && MeasureSpec.getSize(heightMeasureSpec) > maxHeight) {
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.getMode(heightMeasureSpec));
                }
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        sheetView.setOrientation(LinearLayout.VERTICAL);
        sheetView.setBackground(sheetBackground);

        handleView = new View(context);
        handleView.setBackground(ThemeColors.createRoundRectDrawable(AndroidUtilities.dp(2),
                ThemeColors.getColor("windowBackgroundWhiteDivider")));
        handleView.setVisibility(View.GONE);
        // The handle is the sheet's first child, so the custom view added later always sits below
        // it; GONE means it takes no space until setHandleVisible(true).
        sheetView.addView(handleView, LayoutParamsFactory.createLinear(36, 4, Gravity.CENTER_HORIZONTAL, 0, 8, 0, 0));

        FrameLayout root = new FrameLayout(context);
        root.addView(sheetView, LayoutParamsFactory.createFrame(-1, -2, Gravity.BOTTOM));
        // The super method is needed because this class's setContentView would try to put root
        // into the sheet that root itself contains.
        super.setContentView(root);
        updatePadding();

        Window window = getWindow();
        // A transparent window background means only the sheet's rounded shape is drawn, with the
        // dim around it.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(0.5f);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Removes the previous custom view and detaches the new one from any former parent, since a
     * view can have only one parent; view must not be null, as getParent is called on it.
     */
    public void setCustomView(View view) {
        if (customView != null) {
            sheetView.removeView(customView);
        }
        customView = view;
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        sheetView.addView(view, LayoutParamsFactory.createLinear(-1, -2));
    }

    @Override
    public void setContentView(View view) {
        setCustomView(view);
    }

    @Override
    public void onBackPressed() {
        // No listener, or a listener that returns true, leads to dismiss; this is called directly,
        // so back closes the sheet whatever the cancelable setting is.
        if (backPressListener != null && !backPressListener.onBackPressed()) {
            return;
        }
        dismiss();
    }

    public void setBackPressListener(BackPressListener listener) {
        backPressListener = listener;
    }

    public int getThemeColor(String key) {
        return ThemeColors.getColor(key);
    }

    // ===== Look =====

    public void setApplyTopPadding(boolean value) {
        applyTopPadding = value;
        updatePadding();
    }

    public void setApplyBottomPadding(boolean value) {
        applyBottomPadding = value;
        updatePadding();
    }

    private void updatePadding() {
        // 8 dp at the top and the bottom by default; each side drops to 0 on its own.
        sheetView.setPadding(0, applyTopPadding ? AndroidUtilities.dp(8) : 0, 0, applyBottomPadding ? AndroidUtilities.dp(8) : 0);
    }

    public void setHandleVisible(boolean visible) {
        handleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setShowHandle(boolean visible) {
        setHandleVisible(visible);
    }

    public void setDimBehindAlpha(int alpha) {
        // alpha is on the 0 to 255 scale: 128 gives about 0.5, the amount set in the constructor,
        // and 255 gives full dim.
        getWindow().setDimAmount(alpha / 255f);
    }

    public void setSheetBackground(int color) {
        sheetBackground.setColor(color);
    }

    public void setBackgroundColor(int color) {
        setSheetBackground(color);
    }

    public void setSheetColor(int color) {
        setSheetBackground(color);
    }

    public void setDialogTint(int color) {
        setSheetBackground(color);
    }

    public void setAccentColor(int color) {
        setSheetBackground(color);
    }

    public void setNavigationBarColor(int color) {
        getWindow().setNavigationBarColor(color);
    }

    // ===== Size =====

    /**
     * The sheet takes this share of the screen height.
     */
    public void setHeightPercent(int percent) {
        // Example: on a 2000-pixel screen, 60 percent makes the window 1200 pixels tall, and the
        // sheet is set to fill that height instead of wrapping its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight() * percent / 100);
        sheetView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * The sheet takes at most this share of the screen height.
     */
    public void setMaxHeightPercent(int percent) {
        // Example: 2000 pixels at 80 percent gives a maxHeight of 1600, which applies from the
        // next measure; the screen height is read at the time of the call.
        maxHeight = screenHeight() * percent / 100;
    }

    public void setMaxHeight(int percent) {
        // The argument is a percentage, exactly as for setMaxHeightPercent.
        setMaxHeightPercent(percent);
    }

    private int screenHeight() {
        return getContext().getResources().getDisplayMetrics().heightPixels;
    }

    // ===== Behaviour =====

    public void setCancelableOnTouchOutside(boolean value) {
        setCanceledOnTouchOutside(value);
    }

    public void setFocusable(boolean focusable) {
        if (focusable) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    // The sheet is neither dragged nor animated, and it is laid out in full, so the following
    // settings change nothing.

    public void setCanDismissWithSwipe(boolean value) {
    }

    public void setDraggable(boolean value) {
    }

    public void setAllowNestedScroll(boolean value) {
    }

    public void setFullWidth(boolean value) {
    }

    public void setFullScreen(boolean value) {
    }

    public void setPeekHeight(int value) {
    }

    public void setUseFastDismiss(boolean value) {
    }

    public void setScrollOffset(int offset) {
    }

    public void setTopOffset(int offset) {
    }
}
