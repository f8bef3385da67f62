/*
 * Builds one TextView label per page of the attached ViewPager's adapter, laid out horizontally,
 * and draws a thin underline across the whole strip plus a thicker indicator under the current
 * label. The strip registers its own page-change listener on the pager, records the page position
 * and fractional offset on each scroll callback, and redraws so the indicator slides between
 * adjacent labels. Selection recolours the labels, and every page event is then forwarded to an
 * optional delegate. setViewPager must run before any labels appear, and updateTabs must be called
 * again when the adapter's pages change.
 */
package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.core.ThemeColors;
import threading.AndroidUtilities;

/**
 * A row of tab labels over a ViewPager, one per page title, with an indicator line under the
 * current page that follows the swipe. A tap on a label selects its page.
 */
public class SlidingTabStrip extends LinearLayout {

    private final Paint indicatorPaint = new Paint();
    private final Paint underlinePaint = new Paint();
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegateListener;
    private boolean shouldExpand;
    private int indicatorHeight = AndroidUtilities.dp(2);
    private int underlineHeight = AndroidUtilities.dp(1);
    private int tabPadding = AndroidUtilities.dp(24);
    private int currentPosition;
    private float currentOffset;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page at the left edge and positionOffset runs from 0 toward 1 as the
            // next page slides in; onDraw blends the two labels' bounds with it.
            currentPosition = position;
            currentOffset = positionOffset;
            invalidate();
            if (delegateListener != null) {
                delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            updateTabColors();
            if (delegateListener != null) {
                delegateListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The last onPageScrolled may leave a fractional offset, so once scrolling settles the
            // indicator is snapped to the current item.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                currentPosition = pager.getCurrentItem();
                currentOffset = 0;
                invalidate();
            }
            if (delegateListener != null) {
                delegateListener.onPageScrollStateChanged(state);
            }
        }
    };

    public SlidingTabStrip(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw by default; without this neither the underline nor the
        // indicator would be drawn.
        setWillNotDraw(false);
        indicatorPaint.setColor(ThemeColors.getColor("primary"));
        underlinePaint.setColor(ThemeColors.getColor("windowBackgroundWhiteDivider"));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Adding rather than replacing leaves any other listeners on the pager in place.
        pager.addOnPageChangeListener(pageListener);
        currentPosition = pager.getCurrentItem();
        updateTabs();
    }

    /** Page events are passed on to this listener. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegateListener = listener;
    }

    /** Labels share the width equally instead of taking their own. */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        updateTabs();
    }

    public void setIndicatorHeight(int height) {
        indicatorHeight = height;
        invalidate();
    }

    public void setUnderlineHeight(int height) {
        underlineHeight = height;
        invalidate();
    }

    public void setTabPaddingLeftRight(int padding) {
        tabPadding = padding;
        updateTabs();
    }

    /** Rebuilds the labels from the pager's adapter. */
    public void updateTabs() {
        // Clears old labels first, so repeated calls never duplicate them; without a pager or
        // adapter the strip stays empty.
        removeAllViews();
        PagerAdapter adapter = pager != null ? pager.getAdapter() : null;
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // The loop counter keeps changing, so a final copy is needed for the lambda to capture
            // this label's own page.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tab.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setOnClickListener(v -> pager.setCurrentItem(position));
            // Expanded labels get width 0 and weight 1 and divide the strip equally; otherwise
            // each label is as wide as its text plus tabPadding on both sides.
            LayoutParams params = shouldExpand
                    ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            addView(tab, params);
        }
        currentPosition = pager.getCurrentItem();
        updateTabColors();
    }

    private void updateTabColors() {
        // Casts every child to TextView, which holds because updateTabs adds nothing else.
        int current = pager != null ? pager.getCurrentItem() : 0;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(ThemeColors.getColor(i == current ? "primary" : "windowBackgroundWhiteSecondaryText"));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        if (underlineHeight > 0) {
            canvas.drawRect(0, height - underlineHeight, getWidth(), height, underlinePaint);
        }
        // Skips the indicator when there are no labels or the recorded position has no label.
        if (getChildCount() == 0 || currentPosition >= getChildCount()) {
            return;
        }
        View tab = getChildAt(currentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // Blends toward the next label. Example: current label spans 0 to 100 px, the next 100 to
        // 260, offset 0.5: left = 0 + 100 * 0.5 = 50, right = 100 + 160 * 0.5 = 180.
        if (currentOffset > 0f && currentPosition < getChildCount() - 1) {
            View next = getChildAt(currentPosition + 1);
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        // Drawn in the bottom indicatorHeight px, on top of the underline, which was drawn first.
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }
}
