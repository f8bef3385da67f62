/*
 * The image fills the frame, and the duration label sits 6dp from the bottom and end edges. The
 * progress line is painted in dispatchDraw after the children, so it lies over both. Its value is
 * read from SpeedPrefs when an item is set and again on each attach. While attached,
 * mediaProgressChanged events for the same id replace it and trigger a redraw.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.LocaleUtils;
import app.core.ThemeColors;
import app.playlist.SpeedPrefs;

import downloads.MediaItem;

import layout.LayoutParamsFactory;

import threading.AndroidUtilities;
import threading.NotificationCenter;

/**
 * Thumbnail with a label in the bottom end corner and a 2dp progress line drawn over the image.
 * The line is driven by mediaProgressChanged events that match the item's id.
 */
public class MediaThumbView extends FrameLayout implements NotificationCenter.EventListener {

    public ImageView image;
    public TextView durationView;
    private GradientDrawable fillDrawable;
    private GradientDrawable trackDrawable;
    private MediaItem media;
    /**
     * -1 means nothing is drawn until a value is loaded; any value of 0 or below keeps the line
     * hidden.
     */
    private float progress = -1;

    public MediaThumbView(Context c) {
        super(c);

        image = new ImageView(c);
        addView(image, LayoutParamsFactory.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.TOP));

        durationView = new TextView(c);
        durationView.setTextColor(ThemeColors.getColor("windowBackgroundDarkPrimaryText"));
        durationView.setLines(1);
        durationView.setMaxLines(1);
        durationView.setSingleLine(true);
        durationView.setEllipsize(TextUtils.TruncateAt.END);
        durationView.setGravity((LocaleUtils.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        durationView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        boolean rtl = LocaleUtils.isRTL;
        addView(durationView,
                LayoutParamsFactory.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                        (rtl ? Gravity.LEFT : Gravity.RIGHT) | Gravity.BOTTOM,
                        rtl ? 6 : 0, 0, rtl ? 0 : 6, 6));

        // Track and fill are plain rectangles with zero corner radii: the track in the line
        // background colour, the fill in the primary colour.
        trackDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, null);
        trackDrawable.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        trackDrawable.setColor(ThemeColors.getColor("lineProgressBack"));
        fillDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, null);
        fillDrawable.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        fillDrawable.setColor(ThemeColors.getColor("primary"));
        setWillNotDraw(false);
    }

    /**
     * args[0] must be an Integer id and args[1] a Float fraction; other types throw
     * ClassCastException. Events for other ids, or arriving before any media is set, are ignored.
     */
    public void onNotification(int event, Object... args) {
        if (event == NotificationCenter.mediaProgressChanged) {
            int mediaId = (Integer) args[0];
            float v = (Float) args[1];

            if (media != null && media.id == mediaId) {
                progress = v;
                invalidate();
            }
        }
    }

    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // thin progress bar along the bottom edge
        if (progress > 0) {
            int height = getMeasuredHeight();
            int h = AndroidUtilities.dp(2.0f);
            // Alpha follows the view's own alpha, so the line fades with it: a view alpha of 0.5
            // gives 127.
            trackDrawable.setAlpha((int) (255.0f * getAlpha()));
            trackDrawable.setBounds(0, height - h, getMeasuredWidth(), height);
            trackDrawable.draw(canvas);

            fillDrawable.setAlpha((int) (255.0f * getAlpha()));

            if (LocaleUtils.isRTL) {
                // In RTL the fill is anchored to the right edge: a width of 400 and progress of
                // 0.25 fill 300 to 400.
                fillDrawable.setBounds(getMeasuredWidth() - (int) (getWidth() * progress), height - h, getMeasuredWidth(), height);
            } else {
                // Otherwise it grows from the left: the same numbers fill 0 to 100.
                fillDrawable.setBounds(0, height - h, (int) (getMeasuredWidth() * progress), height);
            }
            fillDrawable.draw(canvas);
        }
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.mediaProgressChanged);

        if(media!=null){
            // Events are not received while detached, so the stored progress is read again to
            // catch up.
            progress = SpeedPrefs.getInstance().getProgress(media.id);
        }
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.mediaProgressChanged);
    }

    /**
     * m must be non-null, since its id is read at once.
     */
    public void setMedia(MediaItem m) {
        media = m;
        // The progress is read here as well, so the line is correct even if the view is already
        // attached.
        progress = SpeedPrefs.getInstance().getProgress(media.id);
    }
}
