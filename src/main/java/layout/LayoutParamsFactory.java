/*
 * Every public method ends in one of two builders, frame or linear, which size width and height
 * through size and every margin through AndroidUtilities.dp. Overloads that share a name differ
 * only in parameter types. Writing an argument as an int or as a float literal can therefore pick
 * a different layout type, or a different meaning for the third argument. The comments on create
 * and createLinear give the cases. The shorter forms fill in gravity -1 and weight 0.
 */
package layout;

import android.widget.FrameLayout;
import android.widget.LinearLayout;

import threading.AndroidUtilities;

/**
 * Builds layout params from sizes and margins in dp. A negative width or height is passed through
 * unchanged, so -1 stays MATCH_PARENT and -2 stays WRAP_CONTENT. Every name below is one of the
 * names that callers use; the ones that differ only in name share a builder.
 */
public class LayoutParamsFactory {

    /**
     * Only a negative value skips AndroidUtilities.dp and is cast straight to int: -1f becomes -1
     * and -2f becomes -2, while a fractional negative such as -1.5f truncates to -1. Zero and
     * positive values always go through AndroidUtilities.dp.
     */
    private static int size(float size) {
        if (size < 0) {
            return (int) size;
        }
        return AndroidUtilities.dp(size);
    }

    /**
     * The int width is widened to float for size. Margins skip size, so a negative margin goes to
     * AndroidUtilities.dp like a positive one instead of being kept as a raw value.
     */
    private static FrameLayout.LayoutParams frame(int width, float height, int gravity,
                                                  float left, float top, float right, float bottom) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size(width), size(height), gravity);
        params.setMargins(AndroidUtilities.dp(left), AndroidUtilities.dp(top),
                AndroidUtilities.dp(right), AndroidUtilities.dp(bottom));
        return params;
    }

    /**
     * Same sizing and margins as frame, plus the weight that goes to the LinearLayout.LayoutParams
     * constructor. Gravity is set on the field afterwards because that constructor takes none.
     */
    private static LinearLayout.LayoutParams linear(int width, float height, float weight, int gravity,
                                                    float left, float top, float right, float bottom) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size(width), size(height), weight);
        params.gravity = gravity;
        params.setMargins(AndroidUtilities.dp(left), AndroidUtilities.dp(top),
                AndroidUtilities.dp(right), AndroidUtilities.dp(bottom));
        return params;
    }

    // FrameLayout params: (width, height)

    public static FrameLayout.LayoutParams createFrame(int width, float height) {
        // Gravity -1 is the FrameLayout.LayoutParams value for no gravity set, and all four
        // margins are 0 before they go through AndroidUtilities.dp.
        return frame(width, height, -1, 0, 0, 0, 0);
    }

    /**
     * This create takes a float height and returns FrameLayout params, while the create(int, int)
     * overload further down returns LinearLayout params. So create(-1, -2) with two int literals
     * picks the LinearLayout one, and create(-1, -2f) picks this one.
     */
    public static FrameLayout.LayoutParams create(int width, float height) {
        return createFrame(width, height);
    }

    public static FrameLayout.LayoutParams createFrameFill(int width, float height) {
        return createFrame(width, height);
    }

    public static FrameLayout.LayoutParams createParams(int width, float height) {
        return createFrame(width, height);
    }

    public static FrameLayout.LayoutParams createFrameParams(int width, float height) {
        return createFrame(width, height);
    }

    public static FrameLayout.LayoutParams createSizedParams(int width, float height) {
        return createFrame(width, height);
    }

    // FrameLayout params: (width, height, gravity)

    public static FrameLayout.LayoutParams createFrame(int width, float height, int gravity) {
        return frame(width, height, gravity, 0, 0, 0, 0);
    }

    /**
     * The only three-argument create, and unlike create(int, int) it returns FrameLayout params.
     * Its int height still reaches frame as a float, so create(-1, 48, Gravity.CENTER) equals
     * createFrame(-1, 48f, Gravity.CENTER).
     */
    public static FrameLayout.LayoutParams create(int width, int height, int gravity) {
        return createFrame(width, height, gravity);
    }

    public static FrameLayout.LayoutParams createFrameGravity(int width, float height, int gravity) {
        return createFrame(width, height, gravity);
    }

    public static FrameLayout.LayoutParams createFrameWithGravity(int width, float height, int gravity) {
        return createFrame(width, height, gravity);
    }

    public static FrameLayout.LayoutParams createGravity(int width, float height, int gravity) {
        return createFrame(width, height, gravity);
    }

    public static FrameLayout.LayoutParams frameParams(int width, float height, int gravity) {
        return createFrame(width, height, gravity);
    }

    public static FrameLayout.LayoutParams createFixedFrame(int width, float height, int gravity) {
        return createFrame(width, height, gravity);
    }

    public static FrameLayout.LayoutParams createFrameSimple(int width, float height, int gravity) {
        return createFrame(width, height, gravity);
    }

    public static FrameLayout.LayoutParams createGravityParams(int width, float height, int gravity) {
        return createFrame(width, height, gravity);
    }

    // FrameLayout params: (width, height, gravity, left, top, right, bottom)

    public static FrameLayout.LayoutParams createFrame(int width, float height, int gravity,
                                                       float left, float top, float right, float bottom) {
        // The general FrameLayout form. Every other frame method reaches frame through this one or
        // with the same arguments.
        return frame(width, height, gravity, left, top, right, bottom);
    }

    /**
     * Returns FrameLayout params despite its general name; there is no LinearLayout build.
     */
    public static FrameLayout.LayoutParams build(int width, float height, int gravity,
                                                 float left, float top, float right, float bottom) {
        return frame(width, height, gravity, left, top, right, bottom);
    }

    public static FrameLayout.LayoutParams createFrameAligned(int width, float height, int gravity,
                                                              float left, float top, float right, float bottom) {
        return frame(width, height, gravity, left, top, right, bottom);
    }

    public static FrameLayout.LayoutParams createFrameWithMargins(int width, float height, int gravity,
                                                                  float left, float top, float right, float bottom) {
        return frame(width, height, gravity, left, top, right, bottom);
    }

    public static FrameLayout.LayoutParams gravityWithMargins(int width, float height, int gravity,
                                                              float left, float top, float right, float bottom) {
        return frame(width, height, gravity, left, top, right, bottom);
    }

    public static FrameLayout.LayoutParams frameMarginParams(int width, float height, int gravity,
                                                             float left, float top, float right, float bottom) {
        return frame(width, height, gravity, left, top, right, bottom);
    }

    public static FrameLayout.LayoutParams createMarginParams(int width, float height, int gravity,
                                                              float left, float top, float right, float bottom) {
        return frame(width, height, gravity, left, top, right, bottom);
    }

    public static FrameLayout.LayoutParams createFrameParamsWithMargins(int width, float height, int gravity,
                                                                        float left, float top, float right, float bottom) {
        return frame(width, height, gravity, left, top, right, bottom);
    }

    // LinearLayout params: (width, height)

    public static LinearLayout.LayoutParams createLinear(int width, float height) {
        // Weight 0, so the child takes no share of leftover space, and gravity -1, the
        // LinearLayout.LayoutParams value for none set.
        return linear(width, height, 0, -1, 0, 0, 0, 0);
    }

    /**
     * Chosen over create(int, float) whenever both arguments are int values, since an int
     * parameter is the more specific match. Returns LinearLayout params.
     */
    public static LinearLayout.LayoutParams create(int width, int height) {
        return createLinear(width, height);
    }

    public static LinearLayout.LayoutParams createSimple(int width, float height) {
        return createLinear(width, height);
    }

    public static LinearLayout.LayoutParams sizeParams(int width, float height) {
        return createLinear(width, height);
    }

    // LinearLayout params: (width, height, gravity)

    public static LinearLayout.LayoutParams createLinear(int width, float height, int gravity) {
        // No three-argument createLinear takes a float, so createLinear(-1, -2, 1f) does not
        // compile; a weight needs createLinearWeight.
        return linear(width, height, 0, gravity, 0, 0, 0, 0);
    }

    public static LinearLayout.LayoutParams createLinearAligned(int width, float height, int gravity) {
        return createLinear(width, height, gravity);
    }

    public static LinearLayout.LayoutParams createSizedGravity(int width, float height, int gravity) {
        return createLinear(width, height, gravity);
    }

    public static LinearLayout.LayoutParams linearParams(int width, float height, int gravity) {
        return createLinear(width, height, gravity);
    }

    // LinearLayout params: (width, height, weight) and (width, height, weight, gravity)

    public static LinearLayout.LayoutParams createLinearWeight(int width, float height, float weight) {
        // createLinearWeight(0, -2, 1f) gives width 0 and wrapped height with weight 1, which in a
        // horizontal LinearLayout lets the weight alone set the width.
        return linear(width, height, weight, -1, 0, 0, 0, 0);
    }

    public static LinearLayout.LayoutParams createWeightParams(int width, float height, float weight) {
        return createLinearWeight(width, height, weight);
    }

    /**
     * The only form that sets both weight and gravity without margins.
     */
    public static LinearLayout.LayoutParams createLinearWeighted(int width, float height, float weight, int gravity) {
        return linear(width, height, weight, gravity, 0, 0, 0, 0);
    }

    // LinearLayout params: (width, height, left, top, right, bottom)

    public static LinearLayout.LayoutParams createLinear(int width, float height,
                                                         float left, float top, float right, float bottom) {
        // Six arguments always mean width, height and four margins, with gravity -1 and weight 0.
        return linear(width, height, 0, -1, left, top, right, bottom);
    }

    public static LinearLayout.LayoutParams createLinearWithMargins(int width, float height,
                                                                    float left, float top, float right, float bottom) {
        return createLinear(width, height, left, top, right, bottom);
    }

    /**
     * createWithMargins is overloaded. Six arguments reach this margins-only form, and seven reach
     * the form further down, which reads the third argument as weight.
     */
    public static LinearLayout.LayoutParams createWithMargins(int width, float height,
                                                              float left, float top, float right, float bottom) {
        return createLinear(width, height, left, top, right, bottom);
    }

    public static LinearLayout.LayoutParams marginParams(int width, float height,
                                                         float left, float top, float right, float bottom) {
        return createLinear(width, height, left, top, right, bottom);
    }

    public static LinearLayout.LayoutParams withMargins(int width, float height,
                                                        float left, float top, float right, float bottom) {
        return createLinear(width, height, left, top, right, bottom);
    }

    // LinearLayout params: (width, height, gravity, left, top, right, bottom)

    public static LinearLayout.LayoutParams createLinear(int width, float height, int gravity,
                                                         float left, float top, float right, float bottom) {
        // This has the same arity as the weight form below. createLinear(-1, -2, 1, 0, 8, 0, 0)
        // has an int third argument and lands here with gravity 1. createLinear(-1, -2, 1f, 0, 8,
        // 0, 0) lands on the weight form with weight 1 and gravity -1.
        return linear(width, height, 0, gravity, left, top, right, bottom);
    }

    public static LinearLayout.LayoutParams createLinearGravity(int width, float height, int gravity,
                                                                float left, float top, float right, float bottom) {
        return createLinear(width, height, gravity, left, top, right, bottom);
    }

    public static LinearLayout.LayoutParams createGravityWithMargins(int width, float height, int gravity,
                                                                     float left, float top, float right, float bottom) {
        return createLinear(width, height, gravity, left, top, right, bottom);
    }

    public static LinearLayout.LayoutParams linearParamsWithMargins(int width, float height, int gravity,
                                                                    float left, float top, float right, float bottom) {
        return createLinear(width, height, gravity, left, top, right, bottom);
    }

    public static LinearLayout.LayoutParams linearMarginParams(int width, float height, int gravity,
                                                               float left, float top, float right, float bottom) {
        return createLinear(width, height, gravity, left, top, right, bottom);
    }

    // LinearLayout params: (width, height, weight, left, top, right, bottom)

    public static LinearLayout.LayoutParams createLinear(int width, float height, float weight,
                                                         float left, float top, float right, float bottom) {
        // Gravity stays -1 here; setting weight and gravity together needs the eight-argument
        // createLinear.
        return linear(width, height, weight, -1, left, top, right, bottom);
    }

    /**
     * Seven-argument createLinearWeight always means weight, since this is its only seven-argument
     * form.
     */
    public static LinearLayout.LayoutParams createLinearWeight(int width, float height, float weight,
                                                               float left, float top, float right, float bottom) {
        return createLinear(width, height, weight, left, top, right, bottom);
    }

    public static LinearLayout.LayoutParams createWeighted(int width, float height, float weight,
                                                           float left, float top, float right, float bottom) {
        return createLinear(width, height, weight, left, top, right, bottom);
    }

    public static LinearLayout.LayoutParams createWeightedWithMargins(int width, float height, float weight,
                                                                      float left, float top, float right, float bottom) {
        return createLinear(width, height, weight, left, top, right, bottom);
    }

    /**
     * The third argument is read as weight even when written as an int, as no seven-argument
     * createWithMargins takes a gravity.
     */
    public static LinearLayout.LayoutParams createWithMargins(int width, float height, float weight,
                                                              float left, float top, float right, float bottom) {
        return createLinear(width, height, weight, left, top, right, bottom);
    }

    public static LinearLayout.LayoutParams createLayoutParams(int width, float height, float weight,
                                                               float left, float top, float right, float bottom) {
        return createLinear(width, height, weight, left, top, right, bottom);
    }

    // LinearLayout params: (width, height, weight, gravity, left, top, right, bottom)

    public static LinearLayout.LayoutParams createLinear(int width, float height, float weight, int gravity,
                                                         float left, float top, float right, float bottom) {
        // Passes all eight arguments to linear unchanged. Every other LinearLayout method is this
        // call with gravity -1, weight 0 or zero margins filled in.
        return linear(width, height, weight, gravity, left, top, right, bottom);
    }
}
