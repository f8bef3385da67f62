/*
 * Builds the empty state of a list as a column, centred in the frame, that holds a 100dp sticker,
 * a 16dp title and a 14dp subtitle, all tinted with the theme's secondary text colour. Next to
 * that column sits a progress view that the caller owns. showProgress and its three aliases show
 * one or the other. setStickerType picks the sticker image or hides it. Each alias field refers to
 * the same TextView object as titleView or subtitleView, so text set through any alias appears in
 * one place.
 */
package widgets;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.videouget.R;

import app.core.ThemeColors;
import threading.AndroidUtilities;

/**
 * The empty state of a list: a loading view while the list is filled, then a sticker, a title
 * and a subtitle. Callers reach the title and the subtitle under several field names.
 */
public class DownloadHeader extends FrameLayout {

    public final ImageView stickerView;
    public final TextView titleView;
    public final TextView subtitleView;

    // Other names of the title.
    public final TextView title, messageView, emptyTitle, emptyText;
    // Other names of the subtitle, which the download list styles as a button.
    public final TextView subtitle, actionView, emptyView, actionButton;

    /**
     * May be null; showProgress then only toggles the content column.
     */
    private final View progressView;
    /**
     * Holds the sticker, title and subtitle, so hiding it hides all three at once while progress
     * shows.
     */
    private final LinearLayout contentLayout;

    /** The caller adds progressView itself; this class only shows and hides it. */
    public DownloadHeader(Context context, View progressView, int stickerType) {
        super(context);
        this.progressView = progressView;

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // MATCH_PARENT width with WRAP_CONTENT height and Gravity.CENTER centres the column
        // vertically in the frame.
        addView(contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        stickerView = new ImageView(context);
        stickerView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // MULTIPLY keeps the sticker's alpha and scales its colours by the secondary text colour,
        // so a white icon takes exactly that colour.
        stickerView.setColorFilter(new PorterDuffColorFilter(ThemeColors.getColor("windowBackgroundWhiteSecondaryText"), PorterDuff.Mode.MULTIPLY));
        contentLayout.addView(stickerView, new LinearLayout.LayoutParams(AndroidUtilities.dp(100), AndroidUtilities.dp(100)));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setTextColor(ThemeColors.getColor("windowBackgroundWhiteSecondaryText"));
        titleView.setGravity(Gravity.CENTER);
        // The 12dp top padding stays even when the sticker is GONE, so the title never sits flush
        // against the top of the column.
        titleView.setPadding(AndroidUtilities.dp(24), AndroidUtilities.dp(12), AndroidUtilities.dp(24), 0);
        contentLayout.addView(titleView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        subtitleView = new TextView(context);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        subtitleView.setTextColor(ThemeColors.getColor("windowBackgroundWhiteSecondaryText"));
        subtitleView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = AndroidUtilities.dp(12);
        contentLayout.addView(subtitleView, params);

        // Chained assignment: all four names refer to the one titleView object, not to copies.
        title = messageView = emptyTitle = emptyText = titleView;
        subtitle = actionView = emptyView = actionButton = subtitleView;

        // Runs last because it touches stickerView, which must already exist; it also sets the
        // sticker's first visibility.
        setStickerType(stickerType);
    }

    public void setAnimateLayoutChange(boolean animate) {
        // A fresh LayoutTransition animates children of the frame appearing and disappearing; null
        // makes such changes instant.
        setLayoutTransition(animate ? new LayoutTransition() : null);
    }

    /** 1 no storage access, 2 videos, 3 music, 4 downloads; other values show no sticker. */
    public void setStickerType(int type) {
        int res;
        switch (type) {
            case 1:
                res = R.drawable.ic_folder;
                break;
            case 2:
                res = R.drawable.ic_tab_video;
                break;
            case 3:
                res = R.drawable.ic_tab_music;
                break;
            case 4:
                res = R.drawable.ic_tab_download;
                break;
            default:
                res = 0;
        }
        // 0 stands for no sticker; GONE also drops the 100dp slot, so the title moves to the top
        // of the column.
        if (res == 0) {
            stickerView.setImageDrawable(null);
            stickerView.setVisibility(GONE);
        } else {
            stickerView.setImageResource(res);
            stickerView.setVisibility(VISIBLE);
        }
    }

    /**
     * While the progress is shown, the sticker and texts are hidden, and the other way round. The
     * change animates only when setAnimateLayoutChange(true) was called and animated is true.
     */
    public void showProgress(boolean show, boolean animated) {
        // Saved before it is cleared so it can be put back, which keeps later animated calls
        // animated.
        LayoutTransition transition = getLayoutTransition();
        if (!animated) {
            // With no transition, the visibility changes below apply at once, even after
            // setAnimateLayoutChange(true).
            setLayoutTransition(null);
        }
        if (progressView != null) {
            progressView.setVisibility(show ? VISIBLE : GONE);
        }
        contentLayout.setVisibility(show ? GONE : VISIBLE);
        if (!animated) {
            setLayoutTransition(transition);
        }
    }

    public void setState(boolean progress, boolean animated) {
        // true shows the progress view and hides the content column, the same as the other
        // aliases.
        showProgress(progress, animated);
    }

    public void setEmptyVisible(boolean progress, boolean animated) {
        showProgress(progress, animated);
    }

    public void show(boolean progress, boolean animated) {
        showProgress(progress, animated);
    }
}
