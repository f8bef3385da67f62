/*
 * Draws a filled rounded rectangle across its bounds and centres an icon on it. The icon's size
 * starts as its intrinsic size and can be overridden. The width and height given at construction
 * serve only as the intrinsic size; drawing always follows the bounds. Colours come through
 * setBackgroundColor and setIconColor, and alpha applies to both parts.
 */
package widgets;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Placeholder for a missing thumbnail: a rounded rectangle in one colour with an icon centred on
 * it in another. ThemeColors.createPlaceholder builds it and setPlaceholderColor colours it.
 */
public class PlaceholderDrawable extends Drawable {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw so that drawing allocates nothing.
     */
    private final RectF rect = new RectF();
    private final int width;
    private final int height;
    private final int radius;
    private final Drawable icon;
    private int iconWidth;
    private int iconHeight;

    public PlaceholderDrawable(int width, int height, int radius, Drawable icon) {
        this.width = width;
        this.height = height;
        this.radius = radius;
        // mutate() gives the icon its own state, so the colour filter and alpha set here do not
        // change other drawables loaded from the same resource.
        this.icon = icon != null ? icon.mutate() : null;
        if (icon != null) {
            iconWidth = icon.getIntrinsicWidth();
            iconHeight = icon.getIntrinsicHeight();
        }
    }

    public void setBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidateSelf();
    }

    public void setIconColor(int color) {
        if (icon != null) {
            icon.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        }
        invalidateSelf();
    }

    /** The size the icon is drawn at, in px. */
    public void setSize(int iconWidth, int iconHeight) {
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        rect.set(bounds);
        canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
        if (icon != null) {
            // Example: bounds 0 to 100 with a 24 px icon give x = 50 - 12 = 38, so the icon spans
            // 38 to 62.
            int x = bounds.centerX() - iconWidth / 2;
            int y = bounds.centerY() - iconHeight / 2;
            icon.setBounds(x, y, x + iconWidth, y + iconHeight);
            icon.draw(canvas);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        backgroundPaint.setAlpha(alpha);
        if (icon != null) {
            icon.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the background takes this filter; the icon keeps the one from setIconColor.
        backgroundPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the rounded corners leave pixels undrawn and the colours may carry
        // alpha.
        return PixelFormat.TRANSLUCENT;
    }
}
