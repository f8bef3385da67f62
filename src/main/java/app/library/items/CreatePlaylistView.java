/*
 * Builds the tappable "create playlist" row: a centered horizontal layout holding a 48x48 plus
 * icon and a one-line label, framed by a rounded outline. The constructor builds both children
 * once, tinting them with the theme's primary text colour. onDraw draws only the outline, on each
 * draw pass, with that same colour, so the frame matches the icon and text.
 */
package app.library.items;

import threading.AndroidUtilities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.videouget.R;

import app.core.LocaleUtils;
import app.core.ThemeColors;

import layout.LayoutParamsFactory;

public class CreatePlaylistView extends LinearLayout
{
	private ImageView icon;
	private TextView label;
	
	public CreatePlaylistView(Context context)
	{
		super(context);
		// ViewGroups skip onDraw by default, so this is needed for the outline in onDraw to be
		// drawn at all.
		setWillNotDraw(false);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);

		icon = new ImageView(context);
		icon.setScaleType(ImageView.ScaleType.CENTER);
		icon.setImageResource(R.drawable.ic_add);
		// MULTIPLY keeps the icon's own alpha shape while taking on the theme text colour.
		icon.setColorFilter(new PorterDuffColorFilter(ThemeColors.getColor("windowBackgroundWhitePrimaryText"), PorterDuff.Mode.MULTIPLY));
		addView(icon, LayoutParamsFactory.createLinear(48, 48, Gravity.CENTER));
		
		label = new TextView(context);
		label.setTextColor(ThemeColors.getColor("windowBackgroundWhitePrimaryText"));
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		label.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
		// Together with the single-line limit below, long translations are cut with an ellipsis
		// rather than wrapping and growing the row.
		label.setEllipsize(TextUtils.TruncateAt.END);
		label.setLines(1);
		label.setMaxLines(1);
		label.setText(LocaleUtils.getString("CreateNewPlayList", R.string.CreatePlayList));
		addView(label, LayoutParamsFactory.createLinearAligned(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(ThemeColors.getColor("windowBackgroundWhitePrimaryText"));
		paint.setStrokeWidth(AndroidUtilities.dp(1f));
		paint.setStrokeCap(Paint.Cap.ROUND);

		int cx = getWidth() / 2;
		int cy = getHeight() / 2;
		RectF tmp = new RectF();
		// A 2px inset on every side keeps the stroke inside the view so it is not clipped at the
		// edges.
		tmp.top = 2;
		tmp.bottom = getHeight() - 2;
		tmp.left = 2;
		tmp.right = getWidth() - 2;
		// Rounds the rectangle's corners with a 10px radius when the rectangle is stroked.
		PathEffect effect = new CornerPathEffect(10);
		paint.setPathEffect(effect);
		
		canvas.drawRect(tmp, paint);

		// Children are drawn later in dispatchDraw, so the outline sits beneath the icon and
		// label.
		super.onDraw(canvas);
	}
}
