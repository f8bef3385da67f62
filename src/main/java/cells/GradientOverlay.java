/*
 * Paints skeleton rows on the canvas: each 68dp band gets a rounded square thumbnail and two
 * rounded bars, mirrored for right-to-left layouts. The number of rows follows the view's height.
 */
package cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import app.core.LocaleUtils;
import app.core.ThemeColors;
import threading.AndroidUtilities;

/**
 * Loading placeholder for a list: grey rows of a thumbnail and two text bars, drawn while the
 * list is being filled. It does not animate.
 */
public class GradientOverlay extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean ignoreAnimation;
    private int viewType;

    public GradientOverlay(Context context) {
        super(context);
        // The colour is read once here, and every shape shares this paint.
        paint.setColor(ThemeColors.getColor("windowBackgroundGray"));
    }

    public void setIgnoreAnimation(boolean ignore) {
        ignoreAnimation = ignore;
    }

    public void setViewType(int type) {
        viewType = type;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int rowHeight = AndroidUtilities.dp(68);
        int thumb = AndroidUtilities.dp(48);
        int margin = AndroidUtilities.dp(10);
        int radius = AndroidUtilities.dp(4);
        int width = getWidth();
        // Rows repeat from the top until the height is filled, and the view bounds cut off a last
        // partial row. At density 1 and height 150, rows start at 0, 68 and 136.
        for (int top = 0; top < getHeight(); top += rowHeight) {
            // The thumbnail is 48dp square, inset 10dp from the leading edge and from the row top.
            float thumbLeft = LocaleUtils.isRTL ? width - margin - thumb : margin;
            rect.set(thumbLeft, top + margin, thumbLeft + thumb, top + margin + thumb);
            canvas.drawRoundRect(rect, radius, radius, paint);
            // Text bars start 10dp past the thumbnail (68dp from the leading edge) and stop 40dp
            // before the trailing edge; in RTL the two insets swap sides.
            float textStart = margin * 2 + thumb;
            float left = LocaleUtils.isRTL ? margin * 4 : textStart;
            float right = LocaleUtils.isRTL ? width - textStart : width - margin * 4;
            rect.set(left, top + margin + AndroidUtilities.dp(6), right, top + margin + AndroidUtilities.dp(18));
            canvas.drawRoundRect(rect, radius, radius, paint);
            // The second bar is half as wide as the first, 10dp tall and 10dp below it.
            rect.set(left, top + margin + AndroidUtilities.dp(28), left + (right - left) / 2, top + margin + AndroidUtilities.dp(38));
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
