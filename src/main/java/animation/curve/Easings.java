/*
 * Holds shared easing interpolators, each a CubicBezier made from two control points whose x
 * values all lie within [0, 1], so loading this class never trips the constructor's range checks.
 */
package animation.curve;

import android.view.animation.Interpolator;

/**
 * Easing Interpolators
 */
public final class Easings
{
    public static final Interpolator EASE_IN_OUT_SINE = new CubicBezier(0.445, 0.050, 0.550, 0.950);

    public static final Interpolator EASE_IN_OUT_QUAD = new CubicBezier(0.445, 0.050, 0.550, 0.950);

    public static final Interpolator EASE_IN_QUAD = new CubicBezier(0.550, 0.085, 0.680, 0.530);

    public static final Interpolator EASE_OUT_QUAD = new CubicBezier(0.250, 0.460, 0.450, 0.940);

    public static final Interpolator EASE_IN_OUT_CUBIC = new CubicBezier(0.455, 0.030, 0.515, 0.955);

}
