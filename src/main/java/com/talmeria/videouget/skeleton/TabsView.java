/*
 * Lays out tab cells in a row at a fixed 48dp height and keeps one selected id. Every addition or
 * selection change walks all cells and switches each between its normal and selected look. Taps go
 * through onTabClick, which ignores the current tab and reports other tabs with scroll true.
 * setSelectedTabId changes the selection without telling the listener. Tabs are added first and
 * then given equal widths by layoutTabs.
 */
package com.talmeria.videouget.skeleton;

import android.content.Context;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.ThemeColors;
import layout.LayoutParamsFactory;
import threading.AndroidUtilities;

/**
 * The bottom tab bar: equal cells with an icon and a label. The selected cell shows its filled
 * icon; a tap on another cell selects it and tells the listener.
 */
public class TabsView extends LinearLayout {

    public interface TabSelectedListener {
        void onTabSelected(int id, boolean scroll);
    }

    public interface BadgeDrawer {
        void drawBadge(View view, Canvas canvas);
    }

    private TabSelectedListener delegate;
    // -1 until a tab is selected; the first tab added is then selected.
    private int selectedTabId = -1;

    public TabsView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to exactly 48dp whatever the parent allows; the width follows the
        // parent's spec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48), MeasureSpec.EXACTLY));
    }

    public void setDelegate(TabSelectedListener delegate) {
        this.delegate = delegate;
    }

    public void setSelectedTabId(int id) {
        // Unlike a tap, this never calls the listener; an id that matches no cell leaves every
        // cell unselected.
        selectedTabId = id;
        updateTabs();
    }

    public int getCurrentTabId() {
        return selectedTabId;
    }

    public View addTab(int id, String label, int icon, int selectedIcon) {
        return addTabWithBadge(id, label, icon, selectedIcon, null);
    }

    public View addTabWithBadge(int id, String label, int icon, int selectedIcon, BadgeDrawer badgeDrawer) {
        TabCell cell = new TabCell(getContext(), id, label, icon, selectedIcon, badgeDrawer);
        cell.setOnClickListener(v -> onTabClick(id));
        addView(cell);
        // Only the first tab added is selected automatically; later tabs do not take the
        // selection.
        if (selectedTabId == -1) {
            selectedTabId = id;
        }
        updateTabs();
        return cell;
    }

    /**
     * Gives every cell an equal share of the width; called once all tabs are added.
     */
    public void layoutTabs() {
        for (int a = 0; a < getChildCount(); a++) {
            // Zero width with weight 1 splits the row evenly, so four tabs get a quarter each.
            // Cells added after this call keep their earlier params.
            getChildAt(a).setLayoutParams(LayoutParamsFactory.createLinearWeight(0, -1, 1.0f));
        }
    }

    private void onTabClick(int id) {
        // Tapping the selected tab again is ignored and reports nothing.
        if (id == selectedTabId) {
            return;
        }
        selectedTabId = id;
        updateTabs();
        if (delegate != null) {
            delegate.onTabSelected(id, true);
        }
    }

    private void updateTabs() {
        for (int a = 0; a < getChildCount(); a++) {
            // Assumes every child is a TabCell, which addTabWithBadge is the code here that adds
            // children.
            TabCell cell = (TabCell) getChildAt(a);
            cell.setSelectedState(cell.id == selectedTabId);
        }
    }

    private static class TabCell extends LinearLayout {

        final int id;
        private final int icon;
        private final int selectedIcon;
        private final BadgeDrawer badgeDrawer;
        private final ImageView imageView;
        private final TextView textView;

        TabCell(Context context, int id, String label, int icon, int selectedIcon, BadgeDrawer badgeDrawer) {
            super(context);
            this.id = id;
            this.icon = icon;
            this.selectedIcon = selectedIcon;
            this.badgeDrawer = badgeDrawer;
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            setWillNotDraw(false);
            setBackground(ThemeColors.createSelectorDrawable(ThemeColors.getColor("listSelectorSDK21")));

            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            addView(imageView, LayoutParamsFactory.createLinear(24, 24));

            textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            textView.setSingleLine(true);
            textView.setGravity(Gravity.CENTER);
            textView.setText(label);
            addView(textView, LayoutParamsFactory.createLinear(-2, -2));
        }

        void setSelectedState(boolean selected) {
            imageView.setImageResource(selected ? selectedIcon : icon);
            // One color tints both the icon and the label, so they always change together.
            int color = ThemeColors.getColor(selected ? "primary" : "windowBackgroundWhiteSecondaryText");
            imageView.setColorFilter(color);
            textView.setTextColor(color);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // The badge is drawn after the children, so it sits above the icon and the label.
            super.dispatchDraw(canvas);
            if (badgeDrawer != null) {
                badgeDrawer.drawBadge(this, canvas);
            }
        }
    }
}
