/*
 * Draws a 24dp progress indicator: a four-armed cross turned 45 degrees plus a circular arc, both
 * driven by one angle running from 0 to 720. Over the first 360 degrees the arms retract one by
 * one while the arc sweeps to a full circle; over the next 360 the arms grow back and the arc
 * shrinks from its start. Each draw call advances the angle by the real elapsed time and
 * invalidates itself, so start() begins the loop and stop() lets the current 720-degree cycle
 * finish before resting at 0. Subclasses provide the colour through currentColor, read on every
 * frame.
 */
package app.ui.drawable;

import threading.AndroidUtilities;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.animation.DecelerateInterpolator;

import androidx.core.graphics.ColorUtils;

public class SpinnerDrawable extends Drawable{
	private Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF bounds=new RectF();
	/**
	 * Alpha taken from the supplied colour, applied through a layer rather than the paint.
	 */
	private int alpha;
	private DecelerateInterpolator interpolator=new DecelerateInterpolator();
	private float angle;
	/**
	 * Length of each cross arm and radius of the arc, 8dp.
	 */
	private int crossSize;
	private boolean running;
	/**
	 * Stays 0 until start(), so frames drawn before then never advance the angle.
	 */
	private long lastFrameTime;
	private int lastColor;
	
	public SpinnerDrawable(){
		this(2f);
	}

	public SpinnerDrawable(float strokeWidth) {
		alpha = 0xFF;
		paint.setColor(0xffffffff);
		paint.setStrokeWidth(AndroidUtilities.dp(strokeWidth));
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStyle(Paint.Style.STROKE);
		crossSize = AndroidUtilities.dp(8);
	}

	// Subclasses supply the color to draw with.
	protected int currentColor() {
		throw null;
	}

	private void applyColor(int col) {
		if (lastColor != col) {
			alpha = Color.alpha(col);
			// The paint is kept opaque; the colour's own alpha is applied later as a whole-layer
			// alpha.
			col = ColorUtils.setAlphaComponent(col, 0xFF);
			paint.setColor(col);
		}
	}

	public void start() {
		running = true;
		lastFrameTime = System.currentTimeMillis();
		invalidateSelf();
	}

	public void stop() {
		running = false;
	}

	@Override
	public void draw(Canvas canvas){
		long time=System.currentTimeMillis();
		applyColor(currentColor());
		if(lastFrameTime!=0){
			long difference=time-lastFrameTime;
			if(running || angle!=0){
				// 360 degrees per 500ms, e.g. a 16ms frame adds 11.52 degrees.
				angle+=difference * 360 / 500.0f;
				// Once stopped, the angle runs on to 720 and then rests at 0; since angle then
				// equals 0, the block is skipped and invalidation ends.
				if(!running && angle>=360*2){
					angle=0;
				}else{
					// While running, the angle wraps modulo 720, e.g. 730 becomes 10.
					angle-=(int)(angle / (360 * 2)) * (360 * 2);
				}
				invalidateSelf();
			}
		}
		float fromCenter=0;
		float fromRight=0;
		float fromTop=0;
		float fromLeft=1;
		if(alpha!=0xFF && getBounds()!=null && !getBounds().isEmpty()){
			// A layer makes overlapping strokes fade as one shape instead of darkening where they
			// cross.
			canvas.saveLayerAlpha(getBounds().left, getBounds().top, getBounds().right, getBounds().bottom, alpha, Canvas.ALL_SAVE_FLAG);
		}else{
			canvas.save();
		}
		canvas.translate(getBounds().centerX(), getBounds().centerY());
		// Turns the plus-shaped arms into an X.
		canvas.rotate(-45);

		// Each 90-degree band moves one arm: 0-360 retracts left, right and top in turn and then
		// shrinks the far arm from its centre end; 360-720 replays this in reverse.
		if(angle>=0 && angle<90){
			fromLeft=1.0f-(angle / 90);
			fromCenter=0;
			fromRight=1;
			fromTop=1;
		}else if(angle>=90 && angle<180){
			fromRight=1.0f-((angle - 90)/90);
			fromLeft=0;
			fromCenter=0;
			fromTop=1;
		}else if(angle>=180 && angle<270){
			fromTop=1.0f-((angle - 180)/ 90);
			fromLeft=0;
			fromRight=0;
			fromCenter=0;
		}else if(angle>=270 && angle<360){
			fromCenter=(angle - 270) / 90;
			fromLeft=0;
			fromRight=0;
			fromTop=0;
		}else if(angle>=360 && angle<360+90){
			fromCenter=1.0f-((angle - 360) / 90);
			fromLeft=0;
			fromRight=0;
			fromTop=0;
		}else if(angle>=360+90 && angle<360+90+90){
			fromLeft=(angle - (360+90)) / 90;
			fromRight=0;
			fromTop=0;
			fromCenter=0;
		}else if(angle>=360+90+90 && angle<360+90+90+90){
			fromRight=(angle - (360 + 90 + 90)) / 90;
			fromLeft=1;
			fromCenter=0;
			fromTop=0;
		}else if(angle>=360+90+90+90 && angle<360+90+90+90+90){
			fromTop=(angle - (360 + 90 + 90 + 90)) / 90;
			fromLeft=1;
			fromRight=1;
			fromCenter=0;
		}else{
			fromLeft=1;
			fromRight=1;
			fromTop=1;
			fromCenter=0;
		}

		if (fromLeft != 0) {
			canvas.drawLine(0,0, 0, crossSize * fromLeft, paint);
		}
		if (fromRight != 0) {
			canvas.drawLine(-crossSize * fromRight, 0, 0, 0, paint);
		}
		if (fromTop != 0) {
			canvas.drawLine(0, -crossSize * fromTop, 0, 0, paint);
		}
		if (fromCenter != 1) {
			// This arm runs from crossSize*fromCenter out to crossSize, so 0 draws it whole and 1
			// leaves nothing.
			canvas.drawLine(crossSize * fromCenter, 0, crossSize, 0, paint);
		}
		canvas.restore();

		int cx = getBounds().centerX();
		int cy = getBounds().centerY();
		bounds.set(cx - crossSize, cy - crossSize, cx + crossSize, cy + crossSize);
		// Below 360 the arc starts at -45 and sweeps the angle; from 360 its start moves forward
		// while the sweep shrinks, e.g. at 540 it starts at 135 and sweeps 180.
		canvas.drawArc(bounds, (angle < 360 ? 0 : angle - 360) - 45, angle < 360 ? angle : 360 * 2 - angle, false, paint);
		lastFrameTime = time;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}
	
	@Override
	public int getOpacity() {
		return PixelFormat.TRANSPARENT;
	}

	@Override
	public int getIntrinsicWidth(){
		return AndroidUtilities.dp(24);
	}

	@Override
	public int getIntrinsicHeight() {
		return AndroidUtilities.dp(24);
	}

}
