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
 * As a task observer it redraws only when the manager reports the createdAt of its own task.
 */
public class DownloadTaskView extends MediaOptionView implements DownloadManager2.TaskObserver {

    private DownloadItem downloadTask;

    private TextView titleView;
    private TextView subtitleView;
    private View divider;
    private ImageView statusIcon;
    private TextView percentView;
    private TextView speedView;
    private LineProgressView progressBar;
    GradientOverlay gradientOverlay;
    boolean layoutFrozen;
    float enterAlpha=1f;
    private LinearLayout statusRow;
    private View disableMask;
    private FrameLayout textContainer;
    private LinearLayout detailRow;
    private TextView sizeView;
    private TextView newBadge;
    private MediaThumbView thumbnail;
    /**
     * One id per view from the manager, returned by getObserverTag.
     */
    private int observerTag = DownloadManager2.getInstance().nextId();

    public DownloadTaskView(Context context) {
        this(context, false);
    }

    public DownloadTaskView(Context context, boolean dark) {
        super(context, dark);

        thumbnail = new MediaThumbView(context);
        // Margins mirror for RTL. The thumbnail is 120x68 with a 14dp start inset.
        boolean rtl = LocaleUtils.isRTL;
        addView(thumbnail,
                LayoutParamsFactory.createFrame(120, 68,
                        (rtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP,
                        rtl ? 0 : 14, 6, rtl ? 14 : 0, 0));

        textContainer = new FrameLayout(context);
        boolean rtl3 = LocaleUtils.isRTL;
        // The 140dp start inset is 14 inset + 120 thumbnail width + 6 gap.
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
        // The 48dp end inset keeps text clear of the 48x48 trailing button slot.
        textContainer.addView(titleView,
                LayoutParamsFactory.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                        (rtl2 ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP,
                        rtl2 ? 48 : 0, 2, rtl2 ? 0 : 48, 0));

        detailRow = new LinearLayout(context);
        detailRow.setOrientation(LinearLayout.HORIZONTAL);
        detailRow.setGravity(LocaleUtils.isRTL ? Gravity.RIGHT : Gravity.LEFT);
        boolean rtl4 = LocaleUtils.isRTL;
        // The detail row (top 46) shares space with the progress bar (top 45) and status row (top
        // 52). bindMedia and refreshProgress show only one group at a time.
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
        // The same four children are added in reverse order when LocaleUtils.isRTL.
        if (LocaleUtils.isRTL) {
            detailRow.addView(newBadge, LayoutParamsFactory.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 0, 0, 4, 0));
            detailRow.addView(subtitleView, LayoutParamsFactory.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP, 0, 0, 0, 0));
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
        if (LocaleUtils.isRTL) {
            statusRow.addView(percentView, LayoutParamsFactory.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
            // Width 0 with weight 1 gives speedView all leftover width, pushing percentView to the
            // far end.
            statusRow.addView(speedView, LayoutParamsFactory.createLinear(0, LayoutParams.WRAP_CONTENT, 1.0f, Gravity.CENTER_VERTICAL, 10, 0, 4, 0));
            statusRow.addView(statusIcon, LayoutParamsFactory.createLinear(18, 18, Gravity.CENTER_VERTICAL));
        } else {
            statusRow.addView(statusIcon, LayoutParamsFactory.createLinear(18, 18, Gravity.CENTER_VERTICAL));
            statusRow.addView(speedView, LayoutParamsFactory.createLinear(0, LayoutParams.WRAP_CONTENT, 1.0f, Gravity.CENTER_VERTICAL, 4, 0, 10, 0));
            statusRow.addView(percentView, LayoutParamsFactory.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        }
        // The mask is added after the thumbnail and text, so it covers them. It is added before
        // the buttons, so they stay above it.
        disableMask = new View(context);
        disableMask.setBackgroundColor(ThemeColors.getColor("windowBackgroundWhiteDisableMask"));
        disableMask.setVisibility(INVISIBLE);
        addView(disableMask, LayoutParamsFactory.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // All four controls share one 48x48 slot, so setOptionMode must keep only one visible.
        addView(optionsButton, LayoutParamsFactory.createFrame(48, 48, Gravity.CENTER_VERTICAL | (LocaleUtils.isRTL ? Gravity.LEFT : Gravity.RIGHT)));
        addView(moveButton, LayoutParamsFactory.createFrame(48, 48, Gravity.CENTER_VERTICAL | (LocaleUtils.isRTL ? Gravity.LEFT : Gravity.RIGHT)));
        addView(deleteButton, LayoutParamsFactory.createFrame(48, 48, Gravity.CENTER_VERTICAL | (LocaleUtils.isRTL ? Gravity.LEFT : Gravity.RIGHT)));
        addView(checkBox, LayoutParamsFactory.createFrame(48, 48, Gravity.CENTER_VERTICAL | (LocaleUtils.isRTL ? Gravity.LEFT : Gravity.RIGHT)));

        if (dark) {
            optionsButton.setColorFilter(new PorterDuffColorFilter(ThemeColors.getColor("windowBackgroundDarkPrimaryText"), PorterDuff.Mode.MULTIPLY));
            moveButton.setColorFilter(new PorterDuffColorFilter(ThemeColors.getColor("windowBackgroundDarkPrimaryText"), PorterDuff.Mode.MULTIPLY));
            deleteButton.setColorFilter(new PorterDuffColorFilter(ThemeColors.getColor("windowBackgroundDarkPrimaryText"), PorterDuff.Mode.MULTIPLY));
            checkBox.setBgColor(ThemeColors.getColor("windowBackgroundDarkPrimaryText"));
        }

        // Rows start with the options button showing.
        setOptionMode(0);
    }

    @Override
    public void onTaskUpdated(long task) {
        // Matches on createdAt, the same key used when registering with the manager.
        if (downloadTask != null && task == downloadTask.createdAt) {
            refreshProgress();
        }
    }

    public void hideBadge(){
        newBadge.setVisibility(GONE);
    }

    /**
     * Static layout for a stored item: the progress bar and status row are hidden and the detail
     * row is shown. With splitName and a non-empty url the title comes from formatTitle, otherwise
     * from mimeType. splitName() must return at least two elements.
     */
    public void bindMedia(MediaItem m, boolean splitName) {
        super.setMedia(m);
        MediaLibrary.getInstance().loadThumbnailThemed(m, thumbnail.image, darkMode);

        progressBar.setVisibility(INVISIBLE);
        statusRow.setVisibility(INVISIBLE);
        detailRow.setVisibility(VISIBLE);

        sizeView.setText(AndroidUtilities.formatFileSize(m.downloadedBytes));
        String[] array = m.splitName();

        if (splitName && !TextUtils.isEmpty(m.url)) {
            titleView.setText(AndroidUtilities.formatTitle(m.mimeType, m.url));
        } else {
            titleView.setText(m.mimeType);
        }

        // An empty second part hides the subtitle and its divider.
        if (TextUtils.isEmpty(array[1])) {
            divider.setVisibility(INVISIBLE);
            subtitleView.setVisibility(INVISIBLE);
        } else {
            divider.setVisibility(VISIBLE);
            subtitleView.setVisibility(VISIBLE);
            subtitleView.setText(array[1]);
        }

        // Only a positive status is formatted as a duration; zero or negative leaves the label
        // blank.
        thumbnail.sizeView.setText(m.status > 0 ? AndroidUtilities.formatDuration(m.status, false) : "");

        // The badge shows only for a VideoItem with animated set; hideBadge clears it.
        boolean animated = m instanceof VideoItem && ((VideoItem) m).animated;
        newBadge.setVisibility(animated ? VISIBLE : GONE);

        thumbnail.setMedia(m);
    }

    /**
     * retryCount 0 gives the in-progress layout. Any other value gives the stored-item layout, and
     * 2 additionally dims the row with disableMask.
     */
    public void refreshProgress() {
        if(downloadTask==null){
            return;
        }
        float percent;
        if (downloadTask.retryCount == 0) {
            thumbnail.sizeView.setVisibility(INVISIBLE);
            progressBar.setVisibility(VISIBLE);
            statusRow.setVisibility(VISIBLE);
            detailRow.setVisibility(INVISIBLE);
            disableMask.setVisibility(INVISIBLE);

            // these states show the download icon, all others the pause icon
            int state = downloadTask.connections;
            if (state == 0 || state == 6 || state == 8 || state == 10 || state == 12 || state == 13)
                statusIcon.setImageResource(R.drawable.ic_download_btn);
            else
                statusIcon.setImageResource(R.drawable.ic_pause_btn);

            speedView.setText(DownloadManager2.getStateText(downloadTask.connections));
            // States 4 and 5 replace the state text with formatFileSize(lastAccessTime) followed
            // by "/s".
            if (state == 4 || state == 5) {
                speedView.setText(AndroidUtilities.formatFileSize(downloadTask.lastAccessTime) + "/s");
            }
            // The fraction comes from the first branch that applies. States 7, 8, 11 and 12 use
            // percent/100 (45 gives 0.45). Otherwise progress 1, or a non-empty formatId with a
            // non-zero endTime, uses endTime/startTime (30/120 gives 0.25). Otherwise
            // duration/downloadedBytes is used. A zero denominator leaves 0.
            percent = 0;
            if (downloadTask.connections == 7 || downloadTask.connections == 8
                    || downloadTask.connections == 11 || downloadTask.connections == 12) {
                percent = downloadTask.sortOrder / 100f;
            } else if (downloadTask.progress == 1) {
                if (downloadTask.startTime != 0) {
                    percent = (float) downloadTask.endTime / (float) downloadTask.startTime;
                }
            } else if (!TextUtils.isEmpty(downloadTask.formatId) && downloadTask.endTime != 0) {
                if (downloadTask.startTime != 0) {
                    percent = (float) downloadTask.endTime / (float) downloadTask.startTime;
                }
            } else if (downloadTask.downloadedBytes != 0) {
                percent = (float) downloadTask.duration / (float) downloadTask.downloadedBytes;
            }

            progressBar.setProgress(percent, false);
            // Locale.ENGLISH keeps digits and the percent sign the same on every device. With one
            // fraction digit, 0.2537 shows as "25.4%".
            NumberFormat numberFormat = NumberFormat.getPercentInstance(Locale.ENGLISH);
            numberFormat.setMaximumFractionDigits(1);
            String perce = numberFormat.format(percent);
            percentView.setText(perce);
        } else {
            thumbnail.sizeView.setVisibility(VISIBLE);
            progressBar.setVisibility(INVISIBLE);
            statusRow.setVisibility(INVISIBLE);
            detailRow.setVisibility(VISIBLE);
            disableMask.setVisibility(downloadTask.retryCount == 2 ? VISIBLE : INVISIBLE);

            sizeView.setVisibility(VISIBLE);
            divider.setVisibility(VISIBLE);
            // Sums downloadedBytes when title is non-empty and startTime when formatId is
            // non-empty, so 1000 and 500 give 1500. This is used only without extraInfo.
            long size = 0;
            if (downloadTask.extraInfo == null) {
                if (!TextUtils.isEmpty(downloadTask.title)) {
                    size = size + downloadTask.downloadedBytes;
                }

                if (!TextUtils.isEmpty(downloadTask.formatId)) {
                    size = size + downloadTask.startTime;
                }

                sizeView.setText(AndroidUtilities.formatFileSize(size));
            } else {
                sizeView.setText(AndroidUtilities.formatFileSize(downloadTask.extraInfo.downloadedBytes));
            }

            if (downloadTask.extraInfo == null) {
                // Audio extension when progress is 1, video extension otherwise.
                subtitleView.setText(downloadTask.progress==1 ? downloadTask.audioExt : downloadTask.videoExt);
                subtitleView.setVisibility(VISIBLE);
            } else {
                String[] array = downloadTask.extraInfo.splitName();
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

            // The extraInfo duration wins only when its status is non-zero; otherwise the task's
            // own status is used.
            if (downloadTask.extraInfo != null && downloadTask.extraInfo.status!=0) {
                thumbnail.sizeView.setText(downloadTask.extraInfo.status > 0 ? AndroidUtilities.formatDuration(downloadTask.extraInfo.status, false) : "");
            } else {
                thumbnail.sizeView.setText(downloadTask.status > 0 ? AndroidUtilities.formatDuration(downloadTask.status, false) : "");
            }
            if (downloadTask.extraInfo != null) {
                thumbnail.setMedia(downloadTask.extraInfo);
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
     * Detaching always unregisters, so a bound task is registered again on every attach.
     */
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (downloadTask != null) {
            DownloadManager2.getInstance().addObserver(downloadTask.createdAt, DownloadTaskView.this);
        }
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DownloadManager2.getInstance().removeObserver(DownloadTaskView.this);
    }

    /**
     * Height is always exactly 80dp and width exactly the size offered by the parent, whatever its
     * measure mode.
     */
    protected void onMeasure(int width, int height) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(width), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(80), MeasureSpec.EXACTLY));
    }

    /**
     * While layoutFrozen is set, layout requests from this view and its children stop here.
     */
    @Override
    public void requestLayout() {
        if (layoutFrozen) {
            return;
        }
        super.requestLayout();
    }

    /**
     * A null task is ignored and the previous task stays bound. Registration happens at once,
     * keyed by createdAt.
     */
    public void setDownloadTask(DownloadItem m) {
        if (m == null) {
            return;
        }

        downloadTask = m;
        DownloadManager2.getInstance().addObserver(downloadTask.createdAt, DownloadTaskView.this);

        // Placeholder is the play icon for progress 0 and the music icon otherwise. Progress 2
        // loads pageUrl; every other value loads description.
        PlaceholderDrawable baseDrawable = MediaLibrary.getInstance().createDefaultPlaceholder(downloadTask.progress == 0 ? R.drawable.ic_play : R.drawable.ic_tab_music_fill);
        if (downloadTask.progress == 2) {
            Glide.with(getContext())
                    .load(downloadTask.pageUrl)
                    .placeholder(baseDrawable)
                    .transform(new CenterCrop(), new RoundedCorners(8))
                    .into(thumbnail.image);
        } else {
            Glide.with(getContext())
                    .load(downloadTask.description)
                    .placeholder(baseDrawable)
                    .transform(new CenterCrop(), new RoundedCorners(8))
                    .into(thumbnail.image);
        }

        // For retryCount other than 0 with extraInfo present, refreshProgress replaces this title
        // with the name from extraInfo.
        titleView.setText(downloadTask.thumbnailUrl);
        // The bar starts at 0 before refreshProgress computes the real fraction.
        progressBar.setProgress(0, false);
        refreshProgress();
    }

    public void setEnterAnimationAlpha(float alpha) {
        // Redraws only when the value actually changes.
        if (enterAlpha != alpha) {
            enterAlpha = alpha;
            invalidate();
        }
    }

    public void setGlobalGradientView(GradientOverlay view) {
        gradientOverlay = view;
    }

    /**
     * Routes the base setMedia through bindMedia with splitName false, so the title is the
     * mimeType.
     */
    public void setMedia(MediaItem m) {
        bindMedia(m, false);
    }
}
