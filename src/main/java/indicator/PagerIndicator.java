/*
 * Draws a centred row of circles, one per adapter page, and repaints when the pager reports a
 * newly selected page. Until a pager with an adapter is set the count is 0, so the view measures 0
 * wide and draws nothing.
 */
package indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.core.ThemeColors;
import threading.AndroidUtilities;

/** One dot per page of a ViewPager, the current one highlighted. */
public class PagerIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int dotSize = AndroidUtilities.dp(8);
    private final int dotSpacing = AndroidUtilities.dp(8);
    private ViewPager pager;

    public PagerIndicator(Context context) {
        super(context);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        // The page count may differ with the new pager, so the width is measured again.
        requestLayout();
    }

    private int getCount() {
        return pager != null && pager.getAdapter() != null ? pager.getAdapter().getCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Dots plus the gaps between them: 3 pages give 3 dots and 2 gaps. 0 pages give 0, since
        // max keeps the gap count from reaching -1.
        int width = count * dotSize + Math.max(0, count - 1) * dotSpacing;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(dotSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        int width = count * dotSize + Math.max(0, count - 1) * dotSpacing;
        // Centre of the first dot. With 16 px dots and gaps, 3 pages and a 100 px view, width is
        // 80, so x starts at 18 and steps to 50 and 82.
        float x = (getWidth() - width) / 2f + dotSize / 2f;
        float y = getHeight() / 2f;
        int current = pager != null ? pager.getCurrentItem() : 0;
        for (int i = 0; i < count; i++) {
            paint.setColor(ThemeColors.getColor(i == current ? "primary" : "windowBackgroundWhiteDivider"));
            canvas.drawCircle(x, y, dotSize / 2f, paint);
            x += dotSize + dotSpacing;
        }
    }
}
