/*
 * Draws a 24dp icon that morphs between a left-pointing arrow (progress 0) and a cross turned into
 * an X (progress 1), blending its line colour from fromColor to toColor along the way. animateTo
 * sets the target and records where a timed run starts, and each draw call steps progress toward
 * the target and invalidates itself until it arrives. The same progress value drives both the
 * colour blend and the geometry.
 */
package app.ui.drawable;

import threading.AndroidUtilities;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.animation.DecelerateInterpolator;

public class ArrowMenuDrawable extends Drawable{
	private Paint linePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint accentPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	private int rotation;
	private float progress;
	private float targetProgress;
	/**
	 * When true the shape stays in its cross form and only rotates, turning from 135 to 315
	 * degrees as progress goes 0 to 1.
	 */
	private boolean reversed;
	/**
	 * Records which end the last animation started from so the reverse trip rotates the other way.
	 */
	private boolean flipped;
	private DecelerateInterpolator interpolator=new DecelerateInterpolator();
	private long startTime;
	/**
	 * Milliseconds already spent on the current run, out of durationMs.
	 */
	private int elapsed;

	private int fromColor=0xffffffff;
	private int toColor=0xff757575;
	private float durationMs=300;
	private boolean colorEnabled=true;
	
	public ArrowMenuDrawable(boolean rev){
		linePaint.setStrokeWidth(AndroidUtilities.dp(2));
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		accentPaint.setStrokeWidth(AndroidUtilities.dp(2));
		accentPaint.setColor(0xffff0000);
		reversed=rev;
	}

	public void setFromColor(int color){
		fromColor=color;
		invalidateSelf();
	}

	public void setToColor(int color) {
		toColor = color;
		invalidateSelf();
	}
	
	public void animateTo(float prog, boolean anim){
		startTime=0;
		// Direction is fixed only when the animation starts exactly at an end; a run started
		// midway keeps the previous direction.
		if(progress==1f){
			flipped=true;
		}else if(progress==0){
			flipped=false;
		}
		startTime=0;
		if (anim) {
			if (progress < prog) {
				// Seeds the clock from the current position so a run resumes rather than restarts,
				// e.g. progress 0.5 rising gives elapsed 150 of 300ms.
				elapsed = (int) (progress * durationMs);
			} else {
				elapsed = (int) ((1f - progress) * durationMs);
			}
			startTime = System.currentTimeMillis();
		} else {
			// Without animation progress jumps straight to the target, so draw finds nothing to
			// step.
			progress = prog;
		}
		targetProgress = prog;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas){
		int delta;
		if(progress!=targetProgress){
			if(startTime!=0){
				long millis=System.currentTimeMillis();
				// Adds only the time since the previous frame, because startTime is reset at the
				// end of each step.
				elapsed+=millis-startTime;
				if(elapsed>=durationMs){
					progress=targetProgress;
				}else{
					if (progress < targetProgress) {
						progress = interpolator.getInterpolation(elapsed / durationMs) * targetProgress;
					} else {
						// The falling branch ignores targetProgress and assumes the run ends at 0.
						progress = 1f - interpolator.getInterpolation(elapsed / durationMs);
					}
				}

			}
			startTime=System.currentTimeMillis();
			invalidateSelf();
		}
		// Blends each channel linearly; e.g. red from 255 to 0x75 (117) at progress 0.5 gives 255
		// + (int)(-69) = 186.
		delta = colorEnabled ? (int) ((Color.red(toColor) - Color.red(fromColor)) * progress) : 0;
		int red=Color.red(fromColor)+delta;
		delta=colorEnabled ? (int) ((Color.green(toColor) - Color.green(fromColor)) * progress) : 0;
		int green=Color.green(fromColor)+delta;
		delta=colorEnabled ? (int) ((Color.blue(toColor) - Color.blue(fromColor)) * progress) : 0;
		int blue=Color.blue(fromColor)+delta;
		int color=Color.rgb(red, green, blue);
		linePaint.setColor(color);
		canvas.save();
		canvas.translate(getIntrinsicWidth() / 2, getIntrinsicHeight() / 2);
		if (rotation != 0) {
			canvas.rotate(rotation);
		}

		float prog=progress;
		if(!reversed){
			// -225 and 135 land on the same final angle, so flipping only changes the turn
			// direction on the way back.
			canvas.rotate((flipped?-225:135)*prog);
		}else{
			canvas.rotate(prog*(flipped?-180:180)+135);
			prog=1f;
		}
		// Shaft: from -6.75dp to 8dp minus half a stroke at progress 0, growing to -8dp..8dp at
		// progress 1.
		canvas.drawLine(AndroidUtilities.dp(AndroidUtilities.lerp(-6.75f, -8.0f, prog)), 0, AndroidUtilities.dp(8.0f) - linePaint.getStrokeWidth() / 2 * (1 - prog), 0, linePaint);
		float x=AndroidUtilities.dp(-0.25f);
		float y=AndroidUtilities.dp(AndroidUtilities.lerp(7f, 8, prog))-linePaint.getStrokeWidth()/4*(1-prog);
		// Both head strokes start at x2 and end on the vertical axis; at progress 0 they form the
		// arrow head at the left, at progress 1 they collapse onto a vertical bar that crosses the
		// shaft.
		float x2=AndroidUtilities.dp(AndroidUtilities.lerp(-7.25f, 0.0f, prog));
		canvas.drawLine(x2, -x, 0, -y, linePaint);
		canvas.drawLine(x2, x, 0, y, linePaint);
		
		canvas.restore();
	}

	@Override
	public int getIntrinsicWidth(){
		return AndroidUtilities.dp(24);
	}

	@Override
	public int getIntrinsicHeight() {
		return AndroidUtilities.dp(24);
	}

	@Override
	public void setAlpha(int alpha) {
		linePaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		linePaint.setColorFilter(cf);
	}
	
	@Override
	public int getOpacity() {
		return PixelFormat.TRANSPARENT;
	}

}
