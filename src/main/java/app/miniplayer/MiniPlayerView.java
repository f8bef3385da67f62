/*
 * A compact playback bar that mirrors the shared PlaybackController. The constructor builds a
 * close button, album art, title and artist lines, play/pause and skip buttons, and a 2dp progress
 * line. It then registers for five playback notifications and shows itself only if a song is
 * already current. didReceiveNotification routes events: state and start events go to updateState,
 * progress ticks go to updateProgress, a reset can hide the bar, and a track-info change rebinds
 * the labels. The registrations stay until the owner calls unregisterObservers.
 */
package app.miniplayer;

import threading.AndroidUtilities;
import threading.NotificationCenter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeria.videouget.R;
import com.talmeria.videouget.skeleton.BaseFragment;
import com.talmeria.videouget.video.SpinnerDrawable;

import app.medialist.MusicPlayerFragment;
import app.core.LocaleUtils;
import app.core.ThemeColors;
import app.playlist.MediaLibrary;

import audioplayer.PlaybackController;

import downloads.ImageItem;
import downloads.MediaItem;

import widgets.LineProgressView;

import layout.LayoutParamsFactory;

public class MiniPlayerView extends FrameLayout implements NotificationCenter.EventListener {

    private ImageView playPauseButton;
    private ImageView skipNextButton;
    private ImageView closeButton;
    private ImageView albumArtView;
    private TextView titleView;
    private TextView artistView;
    private LineProgressView progressBar;
    private MediaItem currentTrack;
    private SpinnerDrawable playPauseDrawable;

    public MiniPlayerView(Context context, BaseFragment fragment) {
        super(context);

        // These five ids are the same ones removed in unregisterObservers; adding an event here
        // needs a matching removal there.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.playbackDidReset);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.playbackDidStart);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.playbackStateChanged);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.playbackProgressChanged);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.trackInfoChanged);

        closeButton = new ImageView(context);
        closeButton.setScaleType(ImageView.ScaleType.CENTER);
        closeButton.setImageResource(R.drawable.ic_close);
        closeButton.setColorFilter(
                new PorterDuffColorFilter(ThemeColors.getColor("windowBackgroundWhitePrimaryText"), PorterDuff.Mode.MULTIPLY));
        // In RTL the close button moves to the right edge, and the album art's 48dp offset moves
        // with it so both stay on the same side.
        addView(closeButton, LayoutParamsFactory.createFrame(48, 48, (LocaleUtils.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL));

        albumArtView = new ImageView(context);
        // The 48dp side offset clears the close button, and 8 + 46 + 8 = 62dp fits inside the
        // fixed 72dp height.
        addView(albumArtView,
                LayoutParamsFactory.createFrame(46, 46, (LocaleUtils.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP,
                        LocaleUtils.isRTL ? 0 : 48, 8, LocaleUtils.isRTL ? 48 : 0, 8));

        titleView = new TextView(context);
        titleView.setTextColor(ThemeColors.getColor("windowBackgroundWhitePrimaryText"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity((LocaleUtils.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        titleView.setLines(1);
        titleView.setMaxLines(1);
        // 106dp on both sides clears the close button and art on one edge (48 + 46 = 94) and the
        // two buttons on the other (up to 50 + 48 = 98), so the text width is the same in either
        // direction.
        addView(titleView,
                LayoutParamsFactory.createFrame(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP,
                        106, 10, 106, 0));

        artistView = new TextView(context);
        artistView.setTextColor(ThemeColors.getColor("windowBackgroundWhiteSecondaryText"));
        artistView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        artistView.setEllipsize(TextUtils.TruncateAt.END);
        artistView.setGravity((LocaleUtils.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        artistView.setLines(1);
        artistView.setMaxLines(1);
        // A top margin of 32 places the artist line below the 16dp title, which starts at 10.
        addView(artistView, LayoutParamsFactory.createFrame(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT,
                106, 32, 106, 0));

        playPauseButton = new ImageView(context);
        playPauseButton.setScaleType(ImageView.ScaleType.CENTER);
        playPauseDrawable = new SpinnerDrawable(20);
        playPauseButton.setImageDrawable(playPauseDrawable);
        // Seeds the icon from the controller's current pause flag so it is right before the first
        // notification arrives.
        playPauseDrawable.setState(!PlaybackController.getInstance().isPaused(), false);
        playPauseButton
                .setColorFilter(new PorterDuffColorFilter(ThemeColors.getColor("windowBackgroundWhitePrimaryText"), PorterDuff.Mode.MULTIPLY));
        playPauseButton.setBackground(ThemeColors.createSelectorDrawable(ThemeColors.getColor("actionBarDefaultSelector")));
        // Play/pause sits 50dp in from the trailing edge, and skip sits 10dp in, so skip is the
        // outermost control.
        addView(playPauseButton,
                LayoutParamsFactory.createFrame(48, 48, (LocaleUtils.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL,
                        LocaleUtils.isRTL ? 50 : 0, 0, LocaleUtils.isRTL ? 0 : 50, 0));

        skipNextButton = new ImageView(context);
        skipNextButton.setScaleType(ImageView.ScaleType.CENTER);
        skipNextButton.setImageResource(R.drawable.ic_skip_next);
        skipNextButton.setColorFilter(
                new PorterDuffColorFilter(ThemeColors.getColor("windowBackgroundWhitePrimaryText"), PorterDuff.Mode.MULTIPLY));
        skipNextButton.setBackground(ThemeColors.createSelectorDrawable(ThemeColors.getColor("actionBarDefaultSelector")));
        addView(skipNextButton,
                LayoutParamsFactory.createFrame(48, 48, (LocaleUtils.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL,
                        LocaleUtils.isRTL ? 10 : 0, 0, LocaleUtils.isRTL ? 0 : 10, 0));

        progressBar = new LineProgressView(context);
        progressBar.setIgnoreAnimation(true);
        progressBar.setProgressColor(ThemeColors.getColor("primary"));
        // Starts empty; updateState fills in the real value when a song is current.
        progressBar.setProgress(0, false);
        addView(progressBar, LayoutParamsFactory.createFrame(FrameLayout.LayoutParams.MATCH_PARENT, 2, Gravity.BOTTOM));

        setBackgroundColor(ThemeColors.getColor("musicPlayContext"));

        // With a song already loaded, animate=true forces bindTrack so the title and art appear at
        // once. Otherwise the bar stays INVISIBLE, keeping its space, until a start or state event
        // arrives.
        if (PlaybackController.getInstance().getCurrentSong() != null) {
            updateState(true);
        } else {
            setVisibility(View.INVISIBLE);
        }

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar does not hide itself here; it becomes invisible only when
                // playbackDidReset is handled.
                PlaybackController.getInstance().stop(true);
            }
        });

        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle reads the controller's flag, not the drawable; the icon itself
                // changes only in updateState.
                if (PlaybackController.getInstance().isPaused()) {
                    PlaybackController.getInstance().resume();
                } else {
                    PlaybackController.getInstance().pause();
                }
            }
        });

        skipNextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaybackController.getInstance().playNextTrack(false);
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaybackController.getInstance().getCurrentSong();
                // Tapping the bar body opens the full player through the fragment captured by the
                // constructor.
                fragment.presentFragment(new MusicPlayerFragment());
            }
        });
    }

    /**
     * With no current song it only clears the cached track and leaves visibility unchanged.
     * Otherwise it shows the bar, syncs the progress and icon, and rebinds the labels on a track
     * change or when animate is true.
     */
    private void updateState(boolean animate) {
        MediaItem currentTrack = PlaybackController.getInstance().getCurrentSong();
        if (currentTrack == null) {
            this.currentTrack = null;
            return;
        }

        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }

        // This is a reference comparison. For the same object, progress jumps without animation
        // and the labels are kept unless animate is set; a different object animates the progress
        // and rebinds.
        boolean track = currentTrack == this.currentTrack;
        this.currentTrack = currentTrack;

        setProgressValue(currentTrack, !track);

        if (PlaybackController.getInstance().isPaused()) {
            playPauseDrawable.setPlaying(false);
        } else {
            playPauseDrawable.setPlaying(true);
        }

        if (animate || !track) {
            bindTrack(currentTrack);
        }
    }

    private void bindTrack(MediaItem track) {
        // 加载歌曲专辑封面
        MediaLibrary.getInstance().loadDefaultThumbnail(track, albumArtView);

        titleView.setText(track.title);
        // Only ImageItem carries an artist. Other items set an empty string, so the previous
        // track's artist never lingers.
        String artist = (track instanceof ImageItem) ? ((ImageItem) track).artist : "";
        artistView.setText(artist);
    }

    /**
     * Progress ticks never animate; only a track change does, through updateState.
     */
    private void updateProgress(MediaItem track) {
        setProgressValue(track, false);
    }

    private void setProgressValue(MediaItem currentTrack, boolean animated) {
        progressBar.setProgress(currentTrack.progress, animated);
    }

    /**
     * Shared with onMeasure, which pins the bar to this height; 72dp is converted to pixels for
     * the current density.
     */
    public static int getContextViewHeight() {
        return AndroidUtilities.dp(72);
    }

    @Override
    public void didReceiveNotification(int id, Object... args) {
        if (id == NotificationCenter.playbackStateChanged || id == NotificationCenter.playbackDidStart) {
            updateState(false);
        } else if (id == NotificationCenter.playbackProgressChanged) {
            MediaItem track = PlaybackController.getInstance().getCurrentSong();
            if (track != null) {
                updateProgress(track);
            }
        } else if (id == NotificationCenter.playbackDidReset) {
            // Expects a Boolean at index 1, and only true hides the bar. INVISIBLE keeps its
            // layout space, and the cached currentTrack is left as is.
            if ((Boolean) args[1]) {
                setVisibility(View.INVISIBLE);
            }
        } else if (id == NotificationCenter.trackInfoChanged) {
            // args[0] is matched against the current song's id, so updates for other tracks are
            // ignored.
            int groupId = (Integer) args[0];
            MediaItem currentTrack = PlaybackController.getInstance().getCurrentSong();
            if (currentTrack != null && currentTrack.id == groupId) {
                bindTrack(currentTrack);
            }
        }
    }

    /**
     * Removes exactly the five ids added in the constructor; until this is called the view stays
     * registered for playback events.
     */
    public void unregisterObservers() {
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.playbackDidReset);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.playbackDidStart);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.playbackStateChanged);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.playbackProgressChanged);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.trackInfoChanged);
    }

    /**
     * Width follows the parent's spec, but height is forced EXACTLY to 72dp, so the bottom-aligned
     * progress line and centred buttons lay out against that fixed height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 以固定高度测量
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getContextViewHeight(), MeasureSpec.EXACTLY));
    }
}
