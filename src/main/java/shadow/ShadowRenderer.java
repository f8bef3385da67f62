/*
 * Paints soft shadows for rounded rectangles using three alpha levels of one base color.
 * drawCorner fills a radial-gradient wedge for a corner and drawEdge a linear-gradient strip for a
 * side, each under the caller's matrix. getFillPaint returns a paint in the darkest level for
 * solid areas. Both draw methods change the RectF passed in and write into static arrays shared by
 * every instance, so callers must supply fresh bounds for each call and draw from one thread.
 */
package shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

/**
 * Draws shadows on rounded rectangles.
 */
public class ShadowRenderer {
  private final Path cornerPath = new Path();
  private final Paint cornerPaint = new Paint();
  private final Paint fillPaint = new Paint();
  private final Paint cornerShadowPaint;
  private final Paint edgeShadowPaint;

  private int lightColor;
  private int mediumColor;
  private int darkColor;

  public ShadowRenderer() {
    this(Color.BLACK);
  }

  public ShadowRenderer(int shadowColor) {
    this.setBaseColor(shadowColor);
    this.cornerPaint.setColor(Color.TRANSPARENT);
    // DITHER_FLAG smooths banding in the gradients.
    this.cornerShadowPaint = new Paint(Paint.DITHER_FLAG);
    this.cornerShadowPaint.setStyle(Paint.Style.FILL);
    this.edgeShadowPaint = new Paint(this.cornerShadowPaint);
  }

  public void drawCorner(
      Canvas canvas,
      Matrix transform,
      RectF bounds,
      int elevation,
      float startAngle,
      float sweepAngle) {
    // A negative sweep marks an inner corner: no cut-out is made and the gradient darkens toward
    // the rim. An outer corner instead fades outward from dark at the shape's edge.
    boolean isInnerCorner = sweepAngle < 0.0F;
    Path shadowPath = this.cornerPath;
    int[] colors = RADIAL_COLORS;
    if (isInnerCorner) {
      colors[0] = 0;
      colors[1] = this.lightColor;
      colors[2] = this.mediumColor;
      colors[3] = this.darkColor;
    } else {
      shadowPath.rewind();
      shadowPath.moveTo(bounds.centerX(), bounds.centerY());
      shadowPath.arcTo(bounds, startAngle, sweepAngle);
      shadowPath.close();
      float offset = (float)(-elevation);
      // Grows the bounds by elevation on every side, so the gradient reaches past the shape.
      bounds.inset(offset, offset);
      colors[0] = 0;
      colors[1] = this.darkColor;
      colors[2] = this.mediumColor;
      colors[3] = this.lightColor;
    }

    float cornerRadius = bounds.width() / 2.0F;
    if (cornerRadius <= 0.0F) {
      return;
    }
    // Puts the dark stop at the shape's original rim. Example: elevation 8 with bounds grown to 40
    // wide gives radius 20, p = 1 - 8/20 = 0.6 and stops {0, 0.6, 0.8, 1}; 0.6 of 20 is the
    // original radius of 12.
    float p = 1.0F - (float)elevation / cornerRadius;
    SHADOW_RADIAL_STOPS[1] = p;
    SHADOW_RADIAL_STOPS[2] = p + (1.0F - p) / 2.0F;
    RadialGradient radialGradient =
            new RadialGradient(
                    bounds.centerX(),
                    bounds.centerY(),
                    cornerRadius,
                    colors,
                    SHADOW_RADIAL_STOPS,
                    Shader.TileMode.CLAMP);
    this.cornerShadowPaint.setShader(radialGradient);
    canvas.save();
    canvas.concat(transform);
    // Scales y so the circular gradient follows an elliptical corner when the bounds are not
    // square.
    canvas.scale(1.0F, bounds.height() / bounds.width());
    if (!isInnerCorner) {
      // Leaves out the wedge itself, so no shadow is painted under the shape.
      canvas.clipPath(shadowPath, Region.Op.DIFFERENCE);
      canvas.drawPath(shadowPath, this.cornerPaint);
    }

    canvas.drawArc(bounds, startAngle, sweepAngle, true, this.cornerShadowPaint);
    canvas.restore();
  }

  public void drawEdge(
      Canvas canvas,
      Matrix transform,
      RectF bounds,
      int elevation) {
    // Moves the top up by elevation and keeps the bottom: top 0 and bottom 10 with elevation 4
    // become -4 and 10. The gradient runs from light at the top to dark at the bottom.
    bounds.bottom += (float)elevation;
    bounds.offset(0.0F, (float)(-elevation));
    int[] colors = LINEAR_COLORS;
    colors[0] = this.lightColor;
    colors[1] = this.mediumColor;
    colors[2] = this.darkColor;
    LinearGradient linearGradient =
            new LinearGradient(
                    bounds.left,
                    bounds.top,
                    bounds.left,
                    bounds.bottom,
                    colors,
                    LINEAR_STOPS,
                    Shader.TileMode.CLAMP);
    this.edgeShadowPaint.setShader(linearGradient);
    canvas.save();
    canvas.concat(transform);
    canvas.drawRect(bounds, this.edgeShadowPaint);
    canvas.restore();
  }

  public Paint getFillPaint() {
    return this.fillPaint;
  }

  public void setBaseColor(int baseColor) {
    // Alpha 0x44 and 0x14 out of 0xFF give the dark and medium levels; the light level is fully
    // transparent.
    this.darkColor = androidx.core.graphics.ColorUtils.setAlphaComponent(baseColor, 0x44);
    this.mediumColor = androidx.core.graphics.ColorUtils.setAlphaComponent(baseColor, 0x14);
    this.lightColor = androidx.core.graphics.ColorUtils.setAlphaComponent(baseColor, 0x00);
    this.fillPaint.setColor(this.darkColor);
  }

  private static final float[] SHADOW_RADIAL_STOPS = new float[] {0.0F, 0.0F, 0.5F, 1.0F};
  private static final int[] LINEAR_COLORS = new int[3];
  private static final float[] LINEAR_STOPS = new float[] {0.0F, 0.5F, 1.0F};
  private static final int[] RADIAL_COLORS = new int[4];
}
