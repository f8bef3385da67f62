/*
 * Builds an 80dp list row with a 120x68dp thumbnail at the start edge and a text block beside it,
 * whose title, detail row, progress line and status row sit at fixed dp offsets; margins and child
 * order are mirrored when LocaleUtils.isRTL is set. The row is filled either from a stored item
 * through bindMedia or setMedia, or from a live DownloadItem through setDownloadTask followed by
 * refreshProgress. Both paths toggle the same child views, so whichever ran last decides what is
 * visible. Registration with the DownloadManager2 singleton is keyed by task id: it is made when a
 * task is bound and again on attach, and dropped on detach. The trailing buttons come from
 * MediaOptionView and start in option mode 0.
 */
package app.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.talmeria.videouget.R;

import java.text.NumberFormat;
import java.util.Locale;

import app.core.LocaleUtils;
import app.core.ThemeColors;
import app.download.DownloadManager2;
import app.download2.DownloadItem;
import app.playlist.MediaLibrary;

import downloads.MediaItem;
import downloads.VideoItem;

import threading.AndroidUtilities;

import cells.GradientOverlay;

import widgets.LineProgressView;
import widgets.PlaceholderDrawable;

import layout.LayoutParamsFactory;

/**
 * Row that shows either a finished MediaItem (bindMedia) or a live DownloadItem (setDownloadTask).
 * As a task observer it redraws only when the manager reports the id of its own task.
 */
public class DownloadTaskView extends MediaOptionView implements DownloadManager2.TaskObserver {

    /**
     * Null until setDownloadTask receives a non-null item; refreshProgress, onTaskUpdated and
     * onAttachedToWindow do nothing while it is null.
     */
    private DownloadItem downloadTask;

    private TextView titleView;
    private TextView subtitleView;
    private View divider;
    private ImageView statusIcon;
    private TextView percentView;
    private TextView speedView;
    private LineProgressView progressBar;
    GradientOverlay gradientOverlay;
    /**
     * While true, requestLayout returns early, so text and visibility changes on the children do
     * not start a layout pass.
     */
    boolean layoutFrozen;
    /**
     * Starts at 1; setEnterAnimationAlpha changes it and invalidates only when the new value
     * differs.
     */
    float enterAlpha=1f;
    private LinearLayout statusRow;
    /**
     * Spans the whole row and starts INVISIBLE; refreshProgress shows it only for a task whose
     * status is 2.
     */
    private View disableMask;
    private FrameLayout textContainer;
    private LinearLayout detailRow;
    private TextView sizeView;
    private TextView newBadge;
    private MediaThumbView thumbnail;
    /**
     * Drawn once per instance from the manager's nextId and returned unchanged by getObserverTag.
     */
    private int observerTag = DownloadManager2.getInstance().nextId();

    public DownloadTaskView(Context context) {
        this(context, false);
    }

    /**
     * Children are added in z-order: thumbnail, text block, disable mask, then the four 48dp
     * buttons. The mask can therefore dim the content but is drawn under the buttons.
     */
    public DownloadTaskView(Context context, boolean dark) {
        super(context, dark);

        thumbnail = new MediaThumbView(context);
        boolean rtl = LocaleUtils.isRTL;
        // The thumbnail sits 14dp from the start edge and 6dp from the top, so it ends at 134dp.
        addView(thumbnail,
                LayoutParamsFactory.createFrame(120, 68,
                        (rtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP,
                        rtl ? 0 : 14, 6, rtl ? 14 : 0, 0));

        textContainer = new FrameLayout(context);
        boolean rtl3 = LocaleUtils.isRTL;
        // The 140dp start margin equals the 14dp inset plus the 120dp thumbnail plus a 6dp gap.
        addView(textContainer,
                LayoutParamsFactory.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                        (rtl3 ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP,
                        rtl3 ? 0 : 140, 6, rtl3 ? 140 : 0, 0));
        titleView = new TextView(context);
        titleView.setTextColor(darkMode ? ThemeColors.getColor("windowBackgroundDarkPrimaryText") : ThemeColors.getColor("windowBackgroundWhitePrimaryText"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        titleView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity((LocaleUtils.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        titleView.setLines(2);
        titleView.setMaxLines(2);
        boolean rtl2 = LocaleUtils.isRTL;
        // The 48dp end margin keeps the title clear of the 48dp button column. setLines(2)
        // reserves two lines even for a short title.
        textContainer.addView(titleView,
                LayoutParamsFactory.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                        (rtl2 ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP,
                        rtl2 ? 48 : 0, 2, rtl2 ? 0 : 48, 0));

        detailRow = new LinearLayout(context);
        detailRow.setOrientation(LinearLayout.HORIZONTAL);
        detailRow.setGravity(LocaleUtils.isRTL ? Gravity.RIGHT : Gravity.LEFT);
        boolean rtl4 = LocaleUtils.isRTL;
        // The detail row at 46dp, the progress line at 45dp and the status row at 52dp share the
        // space under the title. Either the detail row or the progress line and status row are
        // visible, never both groups at once.
        textContainer.addView(detailRow,
                LayoutParamsFactory.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                        (rtl4 ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP,
                        rtl4 ? 48 : 0, 46, rtl4 ? 0 : 48, 0));

        sizeView = new TextView(context);
        sizeView.setTextColor(darkMode ? ThemeColors.getColor("windowBackgroundDarkSecondaryText") : ThemeColors.getColor("windowBackgroundWhiteSecondaryText"));
        sizeView.setLines(1);
        sizeView.setMaxLines(1);
        sizeView.setSingleLine(true);
        sizeView.setEllipsize(TextUtils.TruncateAt.END);
        sizeView.setGravity((LocaleUtils.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        sizeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

        divider = new View(context);
        divider.setBackgroundColor(darkMode ? ThemeColors.getColor("windowBackgroundDarkSecondaryText") : ThemeColors.getColor("windowBackgroundWhiteSecondaryText"));

        subtitleView = new TextView(context);
        subtitleView.setTextColor(darkMode ? ThemeColors.getColor("windowBackgroundDarkSecondaryText") : ThemeColors.getColor("windowBackgroundWhiteSecondaryText"));
        subtitleView.setLines(1);
        subtitleView.setMaxLines(1);
        subtitleView.setSingleLine(true);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView.setGravity((LocaleUtils.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

        newBadge = new TextView(context);
        newBadge.setTextColor(ThemeColors.getColor("primary"));
        newBadge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        newBadge.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        newBadge.setEllipsize(TextUtils.TruncateAt.END);
        newBadge.setLines(1);
        newBadge.setMaxLines(1);
        newBadge.setText(LocaleUtils.getString(R.string.VideoNew));
        newBadge.setVisibility(GONE);
        // LinearLayout does not mirror itself here, so the RTL branch adds children in reverse.
        // Read from the start edge, both branches give size, divider, subtitle, badge.
        if (LocaleUtils.isRTL) {
            detailRow.addView(newBadge, LayoutParamsFactory.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 0, 0, 4, 0));
            detailRow.addView(subtitleView, LayoutParamsFactory.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP, 0, 0, 0, 0));
            // A 1x10dp vertical rule with 4dp on each side separates size from subtitle.
            detailRow.addView(divider, LayoutParamsFactory.createLinear(1, 10, Gravity.CENTER_VERTICAL, 4, 0, 4, 0));
            detailRow.addView(sizeView, LayoutParamsFactory.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP, 0, 0, 0, 0));
        } else {
            detailRow.addView(sizeView, LayoutParamsFactory.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            detailRow.addView(divider, LayoutParamsFactory.createLinear(1, 10, Gravity.CENTER_VERTICAL, 4, 0, 4, 0));
            detailRow.addView(subtitleView, LayoutParamsFactory.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            detailRow.addView(newBadge, LayoutParamsFactory.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 4, 0, 0, 0));
        }

        progressBar = new LineProgressView(context);
        progressBar.setProgressColor(ThemeColors.getColor("secondary"));
        progressBar.setBackColor(ThemeColors.getColor("lineProgressBack"));
        progressBar.setIgnoreAutoDismiss(true);
        progressBar.setIgnoreAnimation(true);
        boolean rtl5 = LocaleUtils.isRTL;
        // A 2dp line placed 45dp down, directly above the status row.
        textContainer.addView(progressBar,
                LayoutParamsFactory.createFrame(LayoutParams.MATCH_PARENT, 2,
                        (rtl5 ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP,
                        rtl5 ? 48 : 0, 45, rtl5 ? 0 : 48, 0));

        statusRow = new LinearLayout(context);
        statusRow.setOrientation(LinearLayout.HORIZONTAL);
        boolean rtl6 = LocaleUtils.isRTL;
        textContainer.addView(statusRow,
                LayoutParamsFactory.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                        (rtl6 ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP,
                        rtl6 ? 48 : 0, 52, rtl6 ? 0 : 48, 0));
        statusIcon = new ImageView(context);
        statusIcon.setColorFilter(new PorterDuffColorFilter(ThemeColors.getColor("secondary"), PorterDuff.Mode.MULTIPLY));

        speedView = new TextView(context);
        speedView.setLines(1);
        speedView.setMaxLines(1);
        speedView.setSingleLine(true);
        speedView.setTextColor(ThemeColors.getColor("secondary"));
        speedView.setEllipsize(TextUtils.TruncateAt.END);
        speedView.setGravity(LocaleUtils.isRTL ? Gravity.RIGHT : Gravity.LEFT);
        speedView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

        percentView = new TextView(context);
        percentView.setLines(1);
        percentView.setMaxLines(1);
        percentView.setSingleLine(true);
        percentView.setTextColor(ThemeColors.getColor("windowBackgroundWhiteSecondaryText"));
        percentView.setEllipsize(TextUtils.TruncateAt.END);
        percentView.setGravity((LocaleUtils.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        percentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        // speedView gets width 0 and weight 1, so it takes whatever space is left and ellipsizes.
        // That pushes percentView to the end edge in both directions.
        if (LocaleUtils.isRTL) {
            statusRow.addView(percentView, LayoutParamsFactory.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
            statusRow.addView(speedView, LayoutParamsFactory.createLinear(0, LayoutParams.WRAP_CONTENT, 1.0f, Gravity.CENTER_VERTICAL, 10, 0, 4, 0));
            statusRow.addView(statusIcon, LayoutParamsFactory.createLinear(18, 18, Gravity.CENTER_VERTICAL));
        } else {
            statusRow.addView(statusIcon, LayoutParamsFactory.createLinear(18, 18, Gravity.CENTER_VERTICAL));
            statusRow.addView(speedView, LayoutParamsFactory.createLinear(0, LayoutParams.WRAP_CONTENT, 1.0f, Gravity.CENTER_VERTICAL, 4, 0, 10, 0));
            statusRow.addView(percentView, LayoutParamsFactory.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        }
        disableMask = new View(context);
        disableMask.setBackgroundColor(ThemeColors.getColor("windowBackgroundWhiteDisableMask"));
        disableMask.setVisibility(INVISIBLE);
        addView(disableMask, LayoutParamsFactory.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // All four buttons share one 48dp slot at the end edge; setOptionMode decides which of
        // them is visible.
        addView(optionsButton, LayoutParamsFactory.createFrame(48, 48, Gravity.CENTER_VERTICAL | (LocaleUtils.isRTL ? Gravity.LEFT : Gravity.RIGHT)));
        addView(moveButton, LayoutParamsFactory.createFrame(48, 48, Gravity.CENTER_VERTICAL | (LocaleUtils.isRTL ? Gravity.LEFT : Gravity.RIGHT)));
        addView(deleteButton, LayoutParamsFactory.createFrame(48, 48, Gravity.CENTER_VERTICAL | (LocaleUtils.isRTL ? Gravity.LEFT : Gravity.RIGHT)));
        addView(checkBox, LayoutParamsFactory.createFrame(48, 48, Gravity.CENTER_VERTICAL | (LocaleUtils.isRTL ? Gravity.LEFT : Gravity.RIGHT)));

        // In dark mode the base class's secondary-text tint is replaced with the dark primary text
        // colour.
        if (dark) {
            optionsButton.setColorFilter(new PorterDuffColorFilter(ThemeColors.getColor("windowBackgroundDarkPrimaryText"), PorterDuff.Mode.MULTIPLY));
            moveButton.setColorFilter(new PorterDuffColorFilter(ThemeColors.getColor("windowBackgroundDarkPrimaryText"), PorterDuff.Mode.MULTIPLY));
            deleteButton.setColorFilter(new PorterDuffColorFilter(ThemeColors.getColor("windowBackgroundDarkPrimaryText"), PorterDuff.Mode.MULTIPLY));
            checkBox.setBgColor(ThemeColors.getColor("windowBackgroundDarkPrimaryText"));
        }

        setOptionMode(0);
    }

    @Override
    public void onTaskUpdated(long taskId) {
        // Matches on id, the same key used when registering with the manager.
        if (downloadTask != null && taskId == downloadTask.id) {
            refreshProgress();
        }
    }

    /**
     * Only hides the badge; the next bindMedia sets its visibility again from isNew.
     */
    public void hideBadge(){
        newBadge.setVisibility(GONE);
    }

    /**
     * Static layout for a stored item: the progress bar and status row are hidden and the detail
     * row is shown. With splitName and a non-empty url the title comes from formatTitle, otherwise
     * from title. splitName() must return at least two elements.
     */
    public void bindMedia(MediaItem m, boolean splitName) {
        // Stores m in the base class, so getMedia returns it afterwards.
        super.setMedia(m);
        MediaLibrary.getInstance().loadThumbnailThemed(m, thumbnail.image, darkMode);

        progressBar.setVisibility(INVISIBLE);
        statusRow.setVisibility(INVISIBLE);
        detailRow.setVisibility(VISIBLE);

        sizeView.setText(AndroidUtilities.formatFileSize(m.size));
        // Only the second element is used below, as the subtitle.
        String[] array = m.splitName();

        if (splitName && !TextUtils.isEmpty(m.searchText)) {
            titleView.setText(AndroidUtilities.formatTitle(m.title, m.searchText));
        } else {
            titleView.setText(m.title);
        }

        // An empty second part hides the divider together with the subtitle, so the size stands
        // alone in the row.
        if (TextUtils.isEmpty(array[1])) {
            divider.setVisibility(INVISIBLE);
            subtitleView.setVisibility(INVISIBLE);
        } else {
            divider.setVisibility(VISIBLE);
            subtitleView.setVisibility(VISIBLE);
            subtitleView.setText(array[1]);
        }

        // Only a positive duration is formatted as a duration; zero or negative leaves the label
        // blank.
        thumbnail.durationView.setText(m.duration > 0 ? AndroidUtilities.formatDuration(m.duration, false) : "");

        // The badge shows only for a VideoItem with isNew set; hideBadge clears it.
        boolean isNew = m instanceof VideoItem && ((VideoItem) m).isNew;
        newBadge.setVisibility(isNew ? VISIBLE : GONE);

        // Hands m to the thumbnail, which reads the saved progress for m.id. This method leaves
        // the visibility of disableMask and of the duration label as refreshProgress last set
        // them.
        thumbnail.setMedia(m);
    }

    /**
     * status 0 gives the in-progress layout. Any other value gives the stored-item layout, and
     * 2 additionally dims the row with disableMask.
     */
    public void refreshProgress() {
        if(downloadTask==null){
            return;
        }
        float percent;
        // A status of 0 switches to the in-progress layout: the duration label, detail row and
        // mask are hidden, and the progress line and status row are shown.
        if (downloadTask.status == 0) {
            thumbnail.durationView.setVisibility(INVISIBLE);
            progressBar.setVisibility(VISIBLE);
            statusRow.setVisibility(VISIBLE);
            detailRow.setVisibility(INVISIBLE);
            disableMask.setVisibility(INVISIBLE);

            // these states show the download icon, all others the pause icon
            int state = downloadTask.state;
            if (state == 0 || state == 6 || state == 8 || state == 10 || state == 12 || state == 13)
                statusIcon.setImageResource(R.drawable.ic_download_btn);
            else
                statusIcon.setImageResource(R.drawable.ic_pause_btn);

            // The state text is always set first, so for states other than 4 and 5 it is what
            // stays shown.
            speedView.setText(DownloadManager2.getStateText(downloadTask.state));
            // States 4 and 5 replace the state text with formatFileSize(speed) followed
            // by "/s".
            if (state == 4 || state == 5) {
                speedView.setText(AndroidUtilities.formatFileSize(downloadTask.speed) + "/s");
            }
            // The fraction comes from the first branch that applies. States 7, 8, 11 and 12 use
            // percent/100 (45 gives 0.45). Otherwise type 1, or a non-empty audioFormatId with a
            // non-zero audioDownloadedSize, uses audioDownloadedSize/audioSize (30/120 gives
            // 0.25). Otherwise videoDownloadedSize/videoSize is used. A zero denominator leaves 0.
            percent = 0;
            if (downloadTask.state == 7 || downloadTask.state == 8
                    || downloadTask.state == 11 || downloadTask.state == 12) {
                percent = downloadTask.percent / 100f;
            } else if (downloadTask.type == 1) {
                if (downloadTask.audioSize != 0) {
                    percent = (float) downloadTask.audioDownloadedSize / (float) downloadTask.audioSize;
                }
            } else if (!TextUtils.isEmpty(downloadTask.audioFormatId) && downloadTask.audioDownloadedSize != 0) {
                if (downloadTask.audioSize != 0) {
                    percent = (float) downloadTask.audioDownloadedSize / (float) downloadTask.audioSize;
                }
            } else if (downloadTask.videoSize != 0) {
                percent = (float) downloadTask.videoDownloadedSize / (float) downloadTask.videoSize;
            }

            // Set without animation on every update, so each manager notification jumps straight
            // to the new fraction.
            progressBar.setProgress(percent, false);
            // The locale is fixed to English and there is at most one fraction digit, so 0.4567
            // shows as 45.7% and 0.25 as 25%, whatever the device locale.
            NumberFormat numberFormat = NumberFormat.getPercentInstance(Locale.ENGLISH);
            numberFormat.setMaximumFractionDigits(1);
            percentView.setText(numberFormat.format(percent));
        } else {
            // Any non-zero status gives the finished layout and shows the duration label again.
            thumbnail.durationView.setVisibility(VISIBLE);
            progressBar.setVisibility(INVISIBLE);
            statusRow.setVisibility(INVISIBLE);
            detailRow.setVisibility(VISIBLE);
            disableMask.setVisibility(downloadTask.status == 2 ? VISIBLE : INVISIBLE);

            // Size and divider are forced visible first; the media branch below can hide the
            // divider again when the name has no second part.
            sizeView.setVisibility(VISIBLE);
            divider.setVisibility(VISIBLE);
            // Sums videoSize when videoFormatId is non-empty and audioSize when audioFormatId is
            // non-empty, so 1000 and 500 give 1500. This is used only without media.
            long size = 0;
            if (downloadTask.media == null) {
                if (!TextUtils.isEmpty(downloadTask.videoFormatId)) {
                    size = size + downloadTask.videoSize;
                }

                if (!TextUtils.isEmpty(downloadTask.audioFormatId)) {
                    size = size + downloadTask.audioSize;
                }

                sizeView.setText(AndroidUtilities.formatFileSize(size));
            } else {
                // With media present, its own size is shown instead of the summed stream sizes.
                sizeView.setText(AndroidUtilities.formatFileSize(downloadTask.media.size));
            }

            // Without media the title keeps the task title set in setDownloadTask.
            if (downloadTask.media == null) {
                // Audio extension when type is 1, video extension otherwise.
                subtitleView.setText(downloadTask.type==1 ? downloadTask.audioExt : downloadTask.videoExt);
                subtitleView.setVisibility(VISIBLE);
            } else {
                String[] array = downloadTask.media.splitName();
                // With media, the title becomes the first part of the media name.
                titleView.setText(array[0]);
                if (TextUtils.isEmpty(array[1])) {
                    divider.setVisibility(INVISIBLE);
                    subtitleView.setVisibility(INVISIBLE);
                } else {
                    divider.setVisibility(VISIBLE);
                    subtitleView.setVisibility(VISIBLE);
                    subtitleView.setText(array[1]);
                }
            }

            // The media duration wins only when its duration is non-zero; otherwise the task's
            // own duration is used.
            if (downloadTask.media != null && downloadTask.media.duration!=0) {
                // A negative media duration still reaches this branch and leaves the label blank.
                thumbnail.durationView.setText(downloadTask.media.duration > 0 ? AndroidUtilities.formatDuration(downloadTask.media.duration, false) : "");
            } else {
                thumbnail.durationView.setText(downloadTask.duration > 0 ? AndroidUtilities.formatDuration(downloadTask.duration, false) : "");
            }
            // Without media, the thumbnail keeps the item and progress it had before.
            if (downloadTask.media != null) {
                thumbnail.setMedia(downloadTask.media);
            }
        }
    }

    public DownloadItem getDownloadTask() {
        return downloadTask;
    }

    @Override
    public int getObserverTag() {
        return observerTag;
    }

    /**
     * Registers again by task id, so the row receives updates after it is reattached; with no task
     * bound nothing is registered.
     */
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (downloadTask != null) {
            DownloadManager2.getInstance().addObserver(downloadTask.id, DownloadTaskView.this);
        }
    }

    /**
     * Unregisters whether or not a task is bound, so no updates arrive while the row is off
     * screen.
     */
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DownloadManager2.getInstance().removeObserver(DownloadTaskView.this);
    }

    /**
     * The width keeps the parent's size but becomes EXACTLY, and the height is always exactly 80dp
     * whatever the parent asks. For example, the thumbnail's 6dp top margin plus 68dp height fits
     * within it.
     */
    protected void onMeasure(int width, int height) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(width), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(80), MeasureSpec.EXACTLY));
    }

    @Override
    public void requestLayout() {
        // Dropped calls are not replayed when layoutFrozen is cleared.
        if (layoutFrozen) {
            return;
        }
        super.requestLayout();
    }

    /**
     * A null task is ignored and the previous task stays bound. Registration happens at once,
     * keyed by id.
     */
    public void setDownloadTask(DownloadItem m) {
        if (m == null) {
            return;
        }

        downloadTask = m;
        DownloadManager2.getInstance().addObserver(downloadTask.id, DownloadTaskView.this);

        // Placeholder is the play icon for type 0 and the music icon otherwise. Type 2
        // loads pageUrl; every other value loads thumbnail.
        PlaceholderDrawable baseDrawable = MediaLibrary.getInstance().createDefaultPlaceholder(downloadTask.type == 0 ? R.drawable.ic_play : R.drawable.ic_tab_music_fill);
        if (downloadTask.type == 2) {
            Glide.with(getContext())
                    .load(downloadTask.pageUrl)
                    .placeholder(baseDrawable)
                    .transform(new CenterCrop(), new RoundedCorners(8))
                    .into(thumbnail.image);
        } else {
            Glide.with(getContext())
                    .load(downloadTask.thumbnail)
                    .placeholder(baseDrawable)
                    .transform(new CenterCrop(), new RoundedCorners(8))
                    .into(thumbnail.image);
        }

        // For status other than 0 with media present, refreshProgress replaces this title
        // with the name from media.
        titleView.setText(downloadTask.title);
        // Clears the bar before refreshProgress, which sets a new fraction only when status is 0.
        progressBar.setProgress(0, false);
        // Picks the in-progress or finished layout from the task's status.
        refreshProgress();
    }

    public void setEnterAnimationAlpha(float alpha) {
        if (enterAlpha != alpha) {
            enterAlpha = alpha;
            // Redraw is requested only on an actual change.
            invalidate();
        }
    }

    public void setGlobalGradientView(GradientOverlay view) {
        gradientOverlay = view;
    }

    /**
     * Routes the base setMedia through bindMedia with splitName false, so the title is the
     * title.
     */
    public void setMedia(MediaItem m) {
        bindMedia(m, false);
    }
}
