/*
 * Holds a fixed table of ARGB colours by name and builds view drawables in those colours. A static
 * initializer fills the table, so other classes can read colours from their own static fields
 * without a context or theme; dividerPaint is set from the table at the same time. Many public
 * methods are other names that forward to one implementation, so a change to that implementation
 * changes all of them. Each call returns a new drawable; only the two Paints are shared.
 */
package app.core;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;

import com.talmeria.videouget.MyApp;

import java.util.HashMap;

import widgets.PlaceholderDrawable;

/**
 * The app's colours by key (one light theme) and the drawables built from them. Needs no context,
 * so static initialisers can read colours.
 */
public class ThemeColors {

    /**
     * Values are ARGB ints. The table is filled only in the static block and never changed after
     * it, so every reader sees the same values.
     */
    private static final HashMap<String, Integer> colors = new HashMap<>();

    /**
     * Public, mutable and shared by every caller.
     */
    public static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public static final Paint dividerPaint = new Paint();

    static {
        colors.put("primary", 0xff1e88e5);
        colors.put("primary_lite", 0xffbbdefb);
        colors.put("secondary", 0xffe53935);

        colors.put("windowBackgroundWhite", 0xffffffff);
        colors.put("windowBackgroundWhitePrimaryText", 0xff212121);
        colors.put("windowBackgroundWhiteSecondaryText", 0xff757575);
        colors.put("windowBackgroundWhiteDivider", 0xffe0e0e0);
        colors.put("windowBackgroundWhiteIcon", 0xff616161);
        colors.put("windowBackgroundWhiteDisableMask", 0x99ffffff);
        colors.put("windowBackgroundGray", 0xfff0f0f0);
        colors.put("windowBackgroundGray2", 0xffe4e4e4);
        colors.put("windowBackgroundGrayPrimaryText", 0xff212121);

        // Text and controls on dark surfaces (music player, dark sheets)
        colors.put("windowBackgroundDarkPrimaryText", 0xffffffff);
        colors.put("windowBackgroundDarkSecondaryText", 0xffb0bec5);
        colors.put("windowBackgroundDarkDivider", 0x33ffffff);
        colors.put("windowBackgroundDarkWhiteBackground", 0x26ffffff);
        colors.put("windowBackgroundDarkWhiteBackgroundPressed", 0x4dffffff);

        colors.put("actionBarDefault", 0xffffffff);
        colors.put("actionBarDefaultTitle", 0xff212121);
        colors.put("actionBarDefaultIcon", 0xff424242);
        colors.put("actionBarDefaultSelector", 0x1f000000);
        colors.put("actionBarDefaultSearchPlaceholder", 0xff9e9e9e);
        colors.put("actionBarActionModeDefaultIcon", 0xff1e88e5);
        colors.put("actionBarActionModeDefaultSelector", 0x291e88e5);

        colors.put("listSelectorSDK21", 0x1f000000);
        colors.put("listSelectorDark", 0x33ffffff);
        colors.put("listSelectorForColor", 0x3dffffff);

        colors.put("media_placeholder_background", 0xffe3f2fd);
        colors.put("media_placeholder_icon", 0xff64b5f6);
        colors.put("mediaPlaceholderBackgroundRed", 0xffffebee);
        colors.put("mediaPlaceholderIconRed", 0xffe57373);
        colors.put("mediaPlaceholderBackgroundDark", 0xff37474f);
        colors.put("mediaPlaceholderIconDark", 0xff90a4ae);
        colors.put("mediaDefaultBackground", 0xff9e9e9e);

        colors.put("musicPlayerBackground", 0xff263238);
        colors.put("musicPlayButtonBackground", 0xffe53935);
        colors.put("musicPlayContext", 0xfff5f5f5);
        colors.put("music_player_center_placeholder_background", 0xff37474f);
        colors.put("music_player_center_placeholder_icon", 0xff78909c);

        colors.put("lineProgressBack", 0xffe0e0e0);
        colors.put("key_sheet_scrollUp", 0xffd0d0d0);
        colors.put("floating_button_disable", 0xffbdbdbd);
        colors.put("rateStar", 0xffffc107);
        colors.put("dialogTextRed", 0xffe53935);

        // Has to come after the table is filled, because getColor reads the table; placed before
        // the puts, it would get black.
        dividerPaint.setColor(getColor("windowBackgroundWhiteDivider"));
        // A stroke width of 1 is one pixel, not scaled by density.
        dividerPaint.setStrokeWidth(1);
    }

    /**
     * An unknown key gives black, so a missing entry still shows.
     */
    public static int getColor(String key) {
        Integer color = colors.get(key);
        // e.g. "primary" gives 0xff1e88e5, while a misspelt key gives 0xff000000.
        return color != null ? color : 0xff000000;
    }

    public static int color(String key) {
        return getColor(key);
    }

    public static int getThemeColor(String key) {
        return getColor(key);
    }

    /** The colour with its alpha multiplied by factor. */
    public static int adjustAlpha(int color, float factor) {
        // Alpha is scaled, rounded and capped at 255; e.g. alpha 0x80 (128) with factor 0.5 gives
        // 64, so 0x80ff0000 becomes 0x40ff0000.
        int alpha = Math.min(255, Math.round(Color.alpha(color) * factor));
        // Keeps the RGB bits and replaces the top byte with the new alpha.
        return (color & 0x00ffffff) | (alpha << 24);
    }

    public static int withAlpha(int color, float factor) {
        return adjustAlpha(color, factor);
    }

    /** Each channel multiplied by factor (above 1 brightens), alpha kept. */
    public static int adjustColor(int color, float factor) {
        // Each channel is rounded and capped at 255; e.g. factor 1.2 on 0xff1e88e5 turns red 30
        // into 36, green 136 into 163, and blue 229 into 275, which is capped to 255, giving
        // 0xff24a3ff.
        int r = Math.min(255, Math.round(Color.red(color) * factor));
        int g = Math.min(255, Math.round(Color.green(color) * factor));
        int b = Math.min(255, Math.round(Color.blue(color) * factor));
        return Color.argb(Color.alpha(color), r, g, b);
    }

    public static int changeBrightness(int color, float factor) {
        return adjustColor(color, factor);
    }

    public static int shadeColor(int color, float factor) {
        return adjustColor(color, factor);
    }

    /**
     * Ripple in the given colour: circular for icon buttons, the view's rectangle for rows
     * (circle false).
     */
    public static Drawable createSelectorDrawable(int color) {
        return createSelectorDrawable(color, true);
    }

    public static Drawable createSelectorDrawable(int color, boolean circle) {
        // The mask only limits where the ripple draws, so its colour only has to be opaque; there
        // is no content layer, so nothing shows until the view is touched.
        GradientDrawable mask = new GradientDrawable();
        mask.setShape(circle ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
        mask.setColor(0xffffffff);
        return new RippleDrawable(ColorStateList.valueOf(color), null, mask);
    }

    public static Drawable createSelector(int color) {
        return createSelectorDrawable(color);
    }

    private static GradientDrawable shape(int shape, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);
        drawable.setColor(color);
        return drawable;
    }

    private static Drawable pressable(Drawable normal, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        // State sets are matched in order, so the pressed and selected entries must come before
        // the empty set, which matches every state; selected looks the same as pressed.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{android.R.attr.state_selected}, pressed);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    public static Drawable createCircleBackground(int size, int color) {
        GradientDrawable drawable = shape(GradientDrawable.OVAL, color);
        // setSize gives the drawable an intrinsic size of size by size pixels, which a view that
        // wraps its content takes on.
        drawable.setSize(size, size);
        return drawable;
    }

    public static Drawable createCircleBackground(int size, int color, int pressedColor) {
        // Two separate circles of the same size, one for the normal state and one for pressed.
        return pressable(createCircleBackground(size, color), createCircleBackground(size, pressedColor));
    }

    public static Drawable createCircleSelectorDrawable(int size, int color, int pressedColor) {
        return createCircleBackground(size, color, pressedColor);
    }

    public static Drawable createRoundRectDrawable(int radius, int color) {
        GradientDrawable drawable = shape(GradientDrawable.RECTANGLE, color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /** Top corners rounded by topRadius, bottom corners by bottomRadius. */
    public static Drawable createRoundRectDrawable(int topRadius, int bottomRadius, int color) {
        return roundCornersBackground(topRadius, topRadius, topRadius, topRadius,
                bottomRadius, bottomRadius, bottomRadius, bottomRadius, color);
    }

    public static Drawable createRoundBackground(int radius, int color) {
        return createRoundRectDrawable(radius, color);
    }

    public static Drawable getRoundedDrawable(int radius, int color) {
        return createRoundRectDrawable(radius, color);
    }

    public static Drawable createRoundedBackground(int radius, int color) {
        return createRoundRectDrawable(radius, color);
    }

    /** Rounded rectangle that shows pressedColor while pressed. */
    public static Drawable createRoundSelectorDrawable(int radius, int color, int pressedColor) {
        // Both states share the radius; only the colour changes.
        return pressable(createRoundRectDrawable(radius, color), createRoundRectDrawable(radius, pressedColor));
    }

    public static Drawable createRoundedBackground(int radius, int color, int pressedColor) {
        return createRoundSelectorDrawable(radius, color, pressedColor);
    }

    public static Drawable createRoundedDrawable(int radius, int color, int pressedColor) {
        return createRoundSelectorDrawable(radius, color, pressedColor);
    }

    public static Drawable createRoundRectSelector(int radius, int color, int pressedColor) {
        return createRoundSelectorDrawable(radius, color, pressedColor);
    }

    public static Drawable getSelectorBackground(int radius, int color, int pressedColor) {
        return createRoundSelectorDrawable(radius, color, pressedColor);
    }

    public static Drawable roundRectDrawable(int radius, int color, int pressedColor) {
        return createRoundSelectorDrawable(radius, color, pressedColor);
    }

    public static Drawable createRippleBackground(int radius, int color, int pressedColor) {
        return createRoundSelectorDrawable(radius, color, pressedColor);
    }

    /** Corner radii in pairs (x, y) from the top-left corner clockwise. */
    public static Drawable roundCornersBackground(int r1, int r2, int r3, int r4, int r5, int r6, int r7, int r8, int color) {
        GradientDrawable drawable = shape(GradientDrawable.RECTANGLE, color);
        drawable.setCornerRadii(new float[]{r1, r2, r3, r4, r5, r6, r7, r8});
        return drawable;
    }

    /**
     * An input's underline: grey, or thicker in the primary colour while focused (focusColor).
     */
    public static Drawable createEditTextBackground(Context context, boolean focusColor) {
        // The density turns the dp line heights and paddings into pixels.
        return new UnderlineDrawable(context.getResources().getDisplayMetrics().density, focusColor);
    }

    public static Drawable editTextBackground(Context context, boolean focusColor) {
        return createEditTextBackground(context, focusColor);
    }

    public static Drawable getSelectableBackground(Context context, boolean focusColor) {
        return createEditTextBackground(context, focusColor);
    }

    /**
     * Draws only a line along the bottom of its bounds: 1dp in the divider colour, or 2dp in the
     * primary colour while focused when focusColor is set.
     */
    private static class UnderlineDrawable extends Drawable {
        private final Paint linePaint = new Paint();
        private final float density;
        private final boolean focusColor;
        /**
         * Taken from the view's drawable state; false until the first state change.
         */
        private boolean focused;

        UnderlineDrawable(float density, boolean focusColor) {
            this.density = density;
            this.focusColor = focusColor;
        }

        @Override
        public boolean isStateful() {
            // Being stateful makes the view pass its state, so onStateChange sees focus changes.
            return true;
        }

        @Override
        protected boolean onStateChange(int[] state) {
            // Returning true only when focus actually changed makes the view redraw exactly then.
            boolean wasFocused = focused;
            focused = false;
            for (int s : state) {
                if (s == android.R.attr.state_focused) {
                    focused = true;
                }
            }
            return wasFocused != focused;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            boolean active = focused && focusColor;
            // e.g. at density 2.5, focused gives round(5.0) = 5 px and unfocused gives round(2.5)
            // = 3 px.
            int height = Math.round((active ? 2 : 1) * density);
            // The colours are looked up on every draw.
            linePaint.setColor(active ? getColor("primary") : getColor("windowBackgroundWhiteDivider"));
            // The line lies inside the bounds and ends at their bottom edge.
            canvas.drawRect(bounds.left, bounds.bottom - height, bounds.right, bounds.bottom, linePaint);
        }

        @Override
        public boolean getPadding(Rect padding) {
            // 4dp above and 8dp below the content, which the view uses as its padding; returning
            // true says that padding is set.
            padding.set(0, Math.round(4 * density), 0, Math.round(8 * density));
            return true;
        }

        @Override
        public void setAlpha(int alpha) {
            linePaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            linePaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Reported as translucent because everything except the line is left transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }

    public static PlaceholderDrawable createPlaceholder(int width, int height, int radius, int iconRes) {
        // The icon is loaded without a theme; iconRes 0 passes a null icon.
        Drawable icon = iconRes != 0 ? MyApp.appContext.getResources().getDrawable(iconRes) : null;
        return new PlaceholderDrawable(width, height, radius, icon);
    }

    /** Colours the placeholder's icon (icon true) or its background. */
    public static void setPlaceholderColor(PlaceholderDrawable drawable, int color, boolean icon) {
        if (icon) {
            drawable.setIconColor(color);
        } else {
            drawable.setBackgroundColor(color);
        }
    }
}
