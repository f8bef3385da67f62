/*
 * Builds a list row for a media item, with a 48dp thumbnail on the start side and a title and
 * subtitle beside it. The optionsButton, moveButton and checkBox inherited from MediaOptionView
 * are stacked in one 48dp slot on the end side. setMedia fills everything from a MediaItem, while
 * setTitle, setContent and the setThumb overloads let subclasses such as FolderRow fill the slots
 * by hand. The constructor decides once, through hasExtraInfo, whether the extra-info view exists,
 * so every use of extraInfo checks for null.
 */
package app.ui;

import threading.AndroidUtilities;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeria.videouget.R;

import artwork.LoadingBarsView;
import layout.LayoutParamsFactory;
import app.core.LocaleUtils;
import app.core.ThemeColors;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import app.playlist.MediaLibrary;
import downloads.ImageItem;
import downloads.MediaItem;

public class MediaRow extends MediaOptionView {

    /**
     * These views are protected so subclasses can restyle or refill them; extraInfo stays null
     * when hasExtraInfo returns false.
     */
    protected ImageView thumbnail;
    protected LoadingBarsView extraInfo;
    protected TextView titleView, subtitleView;

    public MediaRow(Context context) {
        this(context, false);
    }

    public MediaRow(Context context, boolean dark) {
        super(context, dark);

        thumbnail = new ImageView(context);
        addView(thumbnail, LayoutParamsFactory.createFrame(48, 48, (LocaleUtils.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleUtils.isRTL ? 0 : 10, 0, LocaleUtils.isRTL ? 10 : 0, 0));

        // hasExtraInfo is called from this constructor, so a subclass override runs before the
        // subclass's own fields are set and must not read them.
        if (hasExtraInfo()) {
            extraInfo = new LoadingBarsView(context);
            addView(extraInfo, LayoutParamsFactory.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, (LocaleUtils.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleUtils.isRTL ? 0 : 10, 0, LocaleUtils.isRTL ? 10 : 0, 0));
        }

        titleView = new TextView(context);
        titleView.setTextColor(dark ? ThemeColors.getColor("windowBackgroundDarkPrimaryText") : ThemeColors.getColor("windowBackgroundWhitePrimaryText"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity((LocaleUtils.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        titleView.setLines(1);
        titleView.setMaxLines(1);
        // The 68dp start margin is the 10dp inset plus the 48dp thumbnail plus a 10dp gap, and the
        // 48dp end margin keeps the text clear of the end-side buttons. The title sits 2dp from
        // the top and the subtitle 24dp.
        addView(titleView, LayoutParamsFactory.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP, LocaleUtils.isRTL ? 48 : 68, 2, LocaleUtils.isRTL ? 68 : 48, 0));

        subtitleView = new TextView(context);
        subtitleView.setTextColor(ThemeColors.getColor(dark ? "windowBackgroundDarkSecondaryText" : "windowBackgroundWhiteSecondaryText"));
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView.setGravity((LocaleUtils.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        subtitleView.setLines(1);
        subtitleView.setMaxLines(1);
        addView(subtitleView, LayoutParamsFactory.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, LocaleUtils.isRTL ? 48 : 68, 24, LocaleUtils.isRTL ? 68 : 48, 0));


        // All three controls share the same 48dp slot on the end side and sit on top of each
        // other.
        addView(optionsButton, LayoutParamsFactory.createFixedFrame(48, 48, (LocaleUtils.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP));
        addView(moveButton, LayoutParamsFactory.createFixedFrame(48, 48, (LocaleUtils.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP));
        addView(checkBox, LayoutParamsFactory.createFixedFrame(48, 48, (LocaleUtils.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP));

        // The dark variant tints the two buttons and the check box background with the dark
        // primary text color, to match the title.
        if (dark) {
            optionsButton.setColorFilter(new PorterDuffColorFilter(ThemeColors.getColor("windowBackgroundDarkPrimaryText"), PorterDuff.Mode.MULTIPLY));
            moveButton.setColorFilter(new PorterDuffColorFilter(ThemeColors.getColor("windowBackgroundDarkPrimaryText"), PorterDuff.Mode.MULTIPLY));
            checkBox.setBgColor(ThemeColors.getColor("windowBackgroundDarkPrimaryText"));
        }

        setPadding(0, AndroidUtilities.dp(10), 0, AndroidUtilities.dp(10));
        setOptionMode(0);
    }

    public void loadThumbnail(MediaItem item, boolean checkRotation) {
        MediaLibrary.getInstance().loadSmallThumbnailThemed(
                item, thumbnail, checkRotation
        );
    }

    protected boolean hasExtraInfo() {
        return true;
    }

    public void refreshExtraInfo() {
        if (extraInfo != null) {
            extraInfo.refreshVisibility();
        }
    }

    public void setContent(String content) {
        subtitleView.setText(content);
    }

    @Override
    public void setMedia(MediaItem item) {
        super.setMedia(item);

        // Unlike loadThumbnail, this uses the full loader with darkMode and no rotation check.
        MediaLibrary.getInstance().loadSmallThumbnailFull(
                item, thumbnail, darkMode, false
        );

        titleView.setText(item.title);

        // Only an ImageItem supplies the subtitle, taken from its artist field; any other item
        // shows the localized unknown-artist string.
        if (item instanceof ImageItem) {
            ImageItem ii = (ImageItem) item;
            subtitleView.setText(ii.artist);
        } else {
            subtitleView.setText(LocaleUtils.getString(R.string.ArtistUnknown));
        }

        if (extraInfo != null) {
            extraInfo.setMedia(item);
        }
    }

    /**
     * The resource image is transformed by RoundedCorners(8), while the Drawable overload
     * sets its image as given, with no rounding.
     */
    public void setThumb(int thumb) {
        // RoundedCorners takes its radius in pixels, and 8 is passed here without dp conversion.
        Glide.with(getContext())
                .load(thumb)
                .transform(new RoundedCorners(8))
                .into(thumbnail);
    }

    public void setThumb(Drawable thumb) {
        thumbnail.setImageDrawable(thumb);
    }

    /**
     * Goes through loadThumbnail, the themed loader, with the rotation check turned off.
     */
    public void setThumb(MediaItem item) {
        loadThumbnail(item, false);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

}
