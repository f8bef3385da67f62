package animation.curve;

import android.graphics.PointF;
import android.view.animation.Interpolator;

/**
 * Maps input x to output y along a cubic Bezier from (0,0) to (1,1). The x control values are kept
 * in [0,1] so x(t) rises monotonically and solveT has one answer.
 */
public class CubicBezier implements Interpolator
{
    public static final CubicBezier EASE = new CubicBezier(0.25, 0.1, 0.25, 1.0);
    public static final CubicBezier EASE_OUT = new CubicBezier(0.0, 0.0, 0.58, 1.0);
    public static final CubicBezier EASE_OUT_QUINT = new CubicBezier(0.23, 1.0, 0.32, 1.0);
    public static final CubicBezier EASE_IN = new CubicBezier(0.42, 0.0, 1.0, 1.0);
    public static final CubicBezier EASE_IN_OUT = new CubicBezier(0.42, 0.0, 0.58, 1.0);

    /**
     * Coefficient fields are scratch values, rewritten by every sampleX or sampleY call.
     */
    protected PointF cubicCoeff = new PointF();
    protected PointF quadCoeff = new PointF();
    protected PointF linearCoeff = new PointF();
    protected PointF startPoint;
    protected PointF endPoint;

    /**
     * Constructs a cubic bezier interpolator.
     */
    public CubicBezier(double startX, double startY, double endX, double endY)
    {
        this((float) startX, (float) startY, (float) endX, (float) endY);
    }

    /**
     * Constructs a cubic bezier interpolator.
     */
    public CubicBezier(float startX, float startY, float endX, float endY)
    {
        this(new PointF(startX, startY), new PointF(endX, endY));
    }

    /**
     * Constructs a cubic bezier interpolator.
     * 
     * @param start - start point control.
     * @param end - end point control.
     */
    public CubicBezier(PointF start, PointF end)
    {
        if (start.x < 0 || start.x > 1)
        {
            throw new IllegalArgumentException("startX value must be in the range [0, 1]");
        }
        if (end.x < 0 || end.x > 1)
        {
            throw new IllegalArgumentException("endX value must be in the range [0, 1]");
        }

        startPoint = start;
        endPoint = end;
    }

    /**
     * Evaluates the x sample value.
     */
    private float sampleX(float t)
    {
        // Example for EASE: linear 0.75, quad -0.75, cubic 1.0, so x(1) = 0.75 - 0.75 + 1.0 = 1.
        linearCoeff.x = 3.0f * startPoint.x;
        quadCoeff.x = 3.0f * (endPoint.x - startPoint.x) - linearCoeff.x;
        cubicCoeff.x = 1.0f - linearCoeff.x - quadCoeff.x;
        return t * (linearCoeff.x + t * (quadCoeff.x + t * cubicCoeff.x));
    }

    /**
     * Evaluates the derivative x value for a given t.
     */
    private float derivativeX(float t)
    {
        // Uses the x coefficients left by the last sampleX call, so sampleX must run first for the
        // same points.
        return linearCoeff.x + t * (2.0f * quadCoeff.x + 3.0f * cubicCoeff.x * t);
    }

    /**
     * Evaluates the y sample value.
     */
    protected float sampleY(float t)
    {
        // Y control values are not range-checked, so y may go below 0 or above 1.
        linearCoeff.y = 3.0f * startPoint.y;
        quadCoeff.y = 3.0f * (endPoint.y - startPoint.y) - linearCoeff.y;
        cubicCoeff.y = 1.0f - linearCoeff.y - quadCoeff.y;
        return t * (linearCoeff.y + t * (quadCoeff.y + t * cubicCoeff.y));
    }

    /**
     * Solve t for a known x using newtons method.
     * 
     * @param x - the x value.
     */
    protected float solveT(float x)
    {
        // The starting guess is t = x, which is exact for a straight-line curve.
        float t = x;
        // Runs at most 13 Newton steps and stops early once x(t) is within 0.001. The last
        // estimate is returned either way.
        for (int i = 1; i < 14; i++)
        {
            float xEst = sampleX(t) - x;
            if (Math.abs(xEst) < 0.001)
            {
                break;
            }
            // Newton's step
            t -= xEst / derivativeX(t);
        }
        return t;
    }

    @Override
    public float getInterpolation(float input)
    {
        // Input is treated as x; its t is found, then y at that t is returned.
        return sampleY(solveT(input));
    }
}
