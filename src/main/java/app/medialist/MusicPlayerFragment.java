/*
 * Builds a full-screen music player screen whose controls read and drive the PlaybackController
 * singleton and stay in sync through global NotificationCenter events. createView builds the view
 * tree and the queue and speed sheets, then calls updateTrack(true) to fill everything from the
 * current song. After that, track and state events rerun updateTrack(false), progress events
 * refresh the seek bar, and group color or palette events fade the background. The background
 * color lives in currentColor, and animateBackgroundColor pushes it to the action bar, root view,
 * both sheets and the status bar, either at once or through a one-second ValueAnimator.
 * unregisterObservers also calls into queueView, so it relies on createView having run.
 */
package app.medialist;

import threading.AndroidUtilities;
import threading.MiscUtils;
import threading.NotificationCenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeria.videouget.R;
import com.talmeria.videouget.skeleton.ActionBarView;
import com.talmeria.videouget.skeleton.BaseFragment;
import com.talmeria.videouget.video.SpinnerDrawable;
import com.talmeria.videouget.video.VideoViewer;

import textwidgets.ScrollingTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import animation.curve.CubicBezier;

import app.core.LocaleUtils;
import app.core.ThemeColors;

import app.playlist.AddToPlayListDialog;
import app.playlist.MediaActionDialog;
import app.playlist.MediaLibrary;
import app.playlist.PlaylistManager;
import app.playlist.PlaylistSheet;
import app.playlist.SpeedSheet;

import audioplayer.PlaybackController;

import downloads.ImageItem;
import downloads.MediaItem;
import downloads.TransferBatch;
import downloads.TransferEntry;
import downloads.VideoItem;

import layout.LayoutParamsFactory;

import widgets.SpeedSeekBar;

public class MusicPlayerFragment extends BaseFragment implements NotificationCenter.EventListener {

    private TextView artistText;
    private ImageView playlistButton;

    private SpeedSeekBar progressBar;
    private ScrollingTextView currentTimeText;
    private TextView durationText;
    private ImageView albumArt;
    private TextView backToVideoButton;
    private ScrollingTextView titleText;
    private ImageView favoriteButton;
    private ImageView playButton;
    private ImageView nextButton;
    private ImageView replayButton;
    private ImageView forwardButton;
    private SpinnerDrawable playPauseDrawable;
    private ImageView repeatModeButton;
    private ImageView previousButton;

    private PlaylistSheet queueView;
    private AddToPlayListDialog playlistDialog;
    private MediaActionDialog moreMenu;
    private SpeedSheet secondaryPanel;

    /**
     * Filled in createView with the five main-row buttons in creation order: repeat mode,
     * previous, play, next, playlist.
     */
    private View[] controlViews = new View[5];
    private FrameLayout controlsContainer;
    private FrameLayout speedContainer;
    private TextView speedText;

    /**
     * Last item applied by updateTrack. It is compared by reference, so the art, the favorite icon
     * and the open dialogs are refreshed only when the playing object changes.
     */
    private MediaItem currentSong;
    /**
     * Background color last requested, which is the target of any running fade rather than the
     * color on screen mid-fade. Zero means none has been applied yet.
     */
    private int currentColor;
    /**
     * The running background fade, or null when no fade is running.
     */
    private ValueAnimator colorAnimator;

    /**
     * Returns true for every event. As the root view's touch listener, it consumes touches that no
     * child takes, so they are not returned unhandled to the parent.
     */
    private static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }

    private void setupActionBar() {
        actionBar.setBackButtonImage(R.drawable.ic_actionbar_down);
        actionBar.setTitleColor(ThemeColors.getColor("windowBackgroundDarkPrimaryText"), false);

        actionBar.getActionMenu().addIcon(1, R.drawable.ic_more_vertical);

        actionBar.setActionBarMenuOnItemClick(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back button
                if (id == -1) {
                    finishFragment();
                    return;
                }
                // Item 1 is the overflow icon added above. The sheet is kept in moreMenu so that
                // updateTrack can close it when the track changes.
                if (id == 1 && currentSong != null) {
                    Activity parentActivity = getParentActivity();
                    if (parentActivity != null) {
                        moreMenu = createPlaylistMenu(parentActivity, currentSong, currentColor);
                        presentFragment(moreMenu);
                    }
                }
            }
        });
    }

    /**
     * Chooses resume or pause from the controller's state at click time. The icon is not changed
     * here; updateTrack sets it when a state-change notification arrives.
     */
    private static void togglePlayback(View v) {
        if (PlaybackController.getInstance().isPaused()) {
            PlaybackController.getInstance().resume();
        } else {
            PlaybackController.getInstance().pause();
        }
    }

    private MediaActionDialog createPlaylistMenu(Activity activity, MediaItem item, int color) {
        // Image items get the song menu, told whether the file is convertible. All other items
        // get the menu without the play-next entry.
        List<MediaActionDialog.MenuItem> items = item instanceof ImageItem
                ? MediaActionDialog.buildSongMenu(false, true, MediaActionDialog.isConvertible(item))
                : MediaActionDialog.buildVideoMenu(false);

        // The header and the handler both capture this item, so the sheet's actions apply to the
        // song that was current when it opened.
        final MediaActionDialog sheet = new MediaActionDialog(activity, new MediaActionDialog.MenuHeader(item), items, true);

        // Gives bindActions the item and an addToPlaylist action, which opens the playlist picker
        // for that single item.
        MediaActionDialog.ActionHandler handler = new MediaActionDialog.ActionHandler() {
            @Override
            public MediaItem getItem() {
                return item;
            }

            @Override
            public void addToPlaylist(final Activity dialogActivity) {
                // One-element list shared by the picker path and the create-playlist path, so both
                // add the same item.
                final List<MediaItem> playlistItems = new ArrayList<>();
                playlistItems.add(item);
                // The callbacks close this dialog through a local: updateTrack nulls the field
                // when the track changes before they run.
                final AddToPlayListDialog dialog = playlistDialog = new AddToPlayListDialog(dialogActivity, playlistItems, color);
                // Not cancelable, so it closes only through the dismiss calls in the callbacks
                // below or through updateTrack.
                playlistDialog.setCancelable(false);
                playlistDialog.setListener(new AddToPlayListDialog.OnPlayListSelectedListener() {
                    @Override
                    public void onPlayListSelected(final TransferBatch batch) {
                        // The playlist write runs on the dbQueue thread, and the dismissal is
                        // posted back with runOnUiThread because the dialog must be touched on the
                        // main thread.
                        MiscUtils.dbQueue.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                PlaylistManager.getInstance().addItems(batch, playlistItems);
                                AndroidUtilities.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onCreatePlayList() {
                        // After a new playlist is created from the items, the picker is closed
                        // through the captured local, not through the field.
                        PlaylistManager.getInstance().showCreatePlaylistDialog(dialogActivity, playlistItems, new PlaylistManager.SelectCallback() {
                            @Override
                            public void onPlaylistCreated(TransferBatch selected) {
                                dialog.dismiss();
                            }
                        });
                    }
                });
                presentFragment(playlistDialog);
            }
        };

        MediaActionDialog.bindActions(activity, sheet, handler);

        // The sheet is tinted once with the color passed in. Later background fades do not reach
        // it, because applyAnimatedColor does not touch moreMenu.
        sheet.setCancelable(false);
        sheet.setSheetColor(color);
        sheet.setDialogTint(color);
        sheet.applyTheme(
                "windowBackgroundDarkPrimaryText", "windowBackgroundDarkSecondaryText",
                "windowBackgroundDarkDivider", "windowBackgroundDarkSecondaryText",
                "windowBackgroundDarkPrimaryText");

        return sheet;
    }

    /**
     * Runs on each animation frame and writes the interpolated color to the same five targets as
     * the immediate branch of animateBackgroundColor. The two lists must be changed together.
     */
    private void applyAnimatedColor(ValueAnimator animator) {
        final int color = (Integer) animator.getAnimatedValue();

        if (actionBar != null) actionBar.setBackgroundColor(color);
        if (fragmentView != null) fragmentView.setBackgroundColor(color);

        if (queueView != null) queueView.setSheetOffset(color);
        if (secondaryPanel != null) secondaryPanel.setSpeedIndex(color);

        updateStatusBarColor(color);
    }

    /**
     * A null current song clears currentSong and leaves every view as it was. force is true only
     * from createView. There it turns a missing item color into the theme fallback and applies the
     * color without a fade.
     */
    private void updateTrack(boolean force) {
        MediaItem item = PlaybackController.getInstance().getCurrentSong();
        if (item == null) {
            currentSong = null;
            return;
        }

        // Reference identity, so a different object for the same song still counts as a track
        // change.
        boolean sameSong = (item == currentSong);

        currentSong = item;

        if (!sameSong) {
            // Art is loaded only on a switch, not on every state or progress event.
            MediaLibrary.getInstance().loadLargeVideoArt(item, albumArt);

            // Looks the song up by id in the favorites playlist. When that playlist is null, the
            // icon keeps whatever image it already had.
            TransferBatch favoritePlaylist = PlaylistManager.getInstance().favoritesPlaylist;
            if (favoritePlaylist != null) {
                if (favoritePlaylist.entriesById.get(item.id) != null) {
                    favoriteButton.setImageResource(R.drawable.ic_favorite_fill);
                } else {
                    favoriteButton.setImageResource(R.drawable.ic_favorite);
                }
            }

            // Dialogs opened for the previous song are closed and forgotten so they cannot act on
            // the wrong item.
            if (moreMenu != null && moreMenu.isShowing()) {
                moreMenu.dismiss();
                moreMenu = null;
            }

            if (playlistDialog != null && playlistDialog.isShowing()) {
                playlistDialog.dismiss();
                playlistDialog = null;
            }
        }

        // A track switch jumps the bar to the new position (skipAnimation true). Updates to the
        // same song leave skipAnimation false.
        refreshProgressBar(item, !sameSong);

        // The mode is read again on every update, so changes made elsewhere also show here.
        int mode = PlaylistManager.getInstance().getPlayMode();
        updatePlayModeIcon(mode);
        updateSpeedText();

        if ( PlaybackController.getInstance().isPaused() ) {
            playPauseDrawable.setPlaying(false);
        } else {
            playPauseDrawable.setPlaying(true);
        }

        titleText.setText(item.title);
        // Only ImageItem carries an artist. Every other item shows the localized unknown-artist
        // string.
        artistText.setText(item instanceof ImageItem ? ((ImageItem) item).artist : LocaleUtils.getString(R.string.ArtistUnknown));

        if (durationText != null) {
            // A zero duration shows "-:--" instead of "0:00".
            durationText.setText(item.duration != 0 ? AndroidUtilities.formatDuration(item.duration) : "-:--");
        }

        // Only a VideoItem can be reopened in the video viewer, so the back-to-video button
        // appears only for it.
        if (item instanceof VideoItem) backToVideoButton.setVisibility(View.VISIBLE);
        else backToVideoButton.setVisibility(View.INVISIBLE);

        // A color of 0 means the item has none yet, and extractPalette is asked for one. A later
        // group color or palette notification for this item fades to the result. Unforced with
        // color 0, nothing changes here, so the current background stays.
        int color = item.color;
        if (color == 0) {
            if (force) color = ThemeColors.getColor("musicPlayerBackground");

            MediaLibrary.getInstance().extractPalette(item);
        }

        if (color != 0) {
            // For example, from createView with a zero item color, the theme's
            // musicPlayerBackground is applied at once. From a notification, the item's color
            // fades in over one second.
            animateBackgroundColor(color, !force);
        }
    }

    /**
     * A running animation toward another color is cancelled first so two animators never write the
     * color at once. Cancelling fires onAnimationEnd, which clears colorAnimator.
     */
    private void animateBackgroundColor(int targetColor, boolean animated) {
        if (colorAnimator != null && currentColor != targetColor) colorAnimator.cancel();
        // Asking for the color already shown, or already faded to, is a no-op; a running animation
        // toward it goes on.
        if (currentColor == targetColor) return;

        // Immediate path. It writes the same five targets as applyAnimatedColor.
        if (!animated) {
            if (actionBar != null) actionBar.setBackgroundColor(targetColor);
            if (fragmentView != null) fragmentView.setBackgroundColor(targetColor);

            if (queueView != null) queueView.setSheetOffset(targetColor);
            if (secondaryPanel != null) secondaryPanel.setSpeedIndex(targetColor);

            updateStatusBarColor(targetColor);
        } else {
            // The fade starts from currentColor, the previous target, and ends at the requested
            // color.
            ValueAnimator animator = ValueAnimator.ofArgb(currentColor, targetColor);
            animator.addUpdateListener(anim -> applyAnimatedColor(anim));
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    colorAnimator = null;
                }
            });
            animator.setDuration(1000L);
            animator.setInterpolator(CubicBezier.EASE);
            animator.start();
            // Stored after start so the next call with a different color can cancel it.
            colorAnimator = animator;
        }

        // Set in both branches, so getBackgroundColor and the next comparison see the target even
        // while the fade runs.
        currentColor = targetColor;
    }

    /**
     * 0, 1 and 2 select the repeat, shuffle and repeat-one icons. Any other value leaves the icon
     * unchanged.
     */
    private void updatePlayModeIcon(int mode) {
        switch (mode) {
            case 1:
                repeatModeButton.setImageResource(R.drawable.ic_playmode_shuffle);
                break;
            case 2:
                repeatModeButton.setImageResource(R.drawable.ic_playmode_repeat_one);
                break;
            case 0:
                repeatModeButton.setImageResource(R.drawable.ic_playmode_repeat);
                break;
        }
    }

    /**
     * Progress-event path. It never skips the bar's animation.
     */
    private void refreshProgress(MediaItem item) {
        refreshProgressBar(item, false);
    }

    /**
     * While the user drags the bar, the displayed time is taken from the drag position. For
     * example, status 200 at progress 0.25 gives 50 seconds. Otherwise the bar follows the item,
     * and the time comes from item.position.
     */
    private void refreshProgressBar(MediaItem item, boolean skipAnimation) {
        // Does nothing until createView has built the bar.
        if (progressBar != null) {
            int seconds;
            if (progressBar.isTracking()) {
                seconds = (int) ((float) item.duration * progressBar.getProgress());
            } else {
                progressBar.setProgress(item.progress, skipAnimation);
                seconds = item.position;
            }

            currentTimeText.setText(AndroidUtilities.formatDuration(seconds));
            // Passes the item to the bar after the time label is set, on both the drag and the
            // follow paths.
            progressBar.updateItem(item, null);
        }
    }

    private void updateSpeedText() {
        // Locale.ENGLISH keeps the decimal point a dot on every device. For example, a speed of
        // 1.5 shows "1.5X" and 2 shows "2.0X".
        speedText.setText(String.format(Locale.ENGLISH, "%.1fX", PlaybackController.getInstance().getPlaybackSpeed()));
    }

    @Override
    public boolean registerObservers() {
        // Subscribes to six events that didReceiveNotification handles, then returns the base
        // class result.
        NotificationCenter nc = NotificationCenter.getGlobalInstance();
        nc.addObserver(this, NotificationCenter.PLAYER_TRACK_CHANGED);
        nc.addObserver(this, NotificationCenter.PLAYER_STATE_CHANGED);
        nc.addObserver(this, NotificationCenter.PLAYER_PROGRESS);
        nc.addObserver(this, NotificationCenter.PLAYER_SPEED_CHANGED);
        nc.addObserver(this, NotificationCenter.GROUP_COLOR_CHANGED);
        nc.addObserver(this, NotificationCenter.GROUP_PALETTE_CHANGED);
        return super.registerObservers();
    }

    @Override
    public void unregisterObservers() {
        // Removes the same six events added in registerObservers. queueView must already exist,
        // because it is created only in createView.
        super.unregisterObservers();
        NotificationCenter nc = NotificationCenter.getGlobalInstance();
        nc.removeObserver(this, NotificationCenter.PLAYER_TRACK_CHANGED);
        nc.removeObserver(this, NotificationCenter.PLAYER_STATE_CHANGED);
        nc.removeObserver(this, NotificationCenter.PLAYER_PROGRESS);
        nc.removeObserver(this, NotificationCenter.PLAYER_SPEED_CHANGED);
        nc.removeObserver(this, NotificationCenter.GROUP_COLOR_CHANGED);
        nc.removeObserver(this, NotificationCenter.GROUP_PALETTE_CHANGED);
        queueView.unregisterListeners();
    }

    @Override
    public void didReceiveNotification(int id, Object... args) {
        // State and track changes both take the full, unforced updateTrack path.
        if (id == NotificationCenter.PLAYER_STATE_CHANGED || id == NotificationCenter.PLAYER_TRACK_CHANGED) {
            updateTrack(false);
        } else if (id == NotificationCenter.PLAYER_PROGRESS) {
            MediaItem item = PlaybackController.getInstance().getCurrentSong();
            // The current song is read again here because the event carries no item.
            if (item != null) refreshProgress(item);
        } else if (id == NotificationCenter.PLAYER_SPEED_CHANGED) {
            updateSpeedText();
        } else if (id == NotificationCenter.GROUP_COLOR_CHANGED || id == NotificationCenter.GROUP_PALETTE_CHANGED) {
            // args[0] must be an Integer id. Only an event for the current song repaints, and
            // unlike unforced updateTrack, a zero color falls back to the theme color and is
            // always faded in.
            int groupId = (Integer) args[0];
            MediaItem currentItem = PlaybackController.getInstance().getCurrentSong();
            if (currentItem != null && currentItem.id == groupId) {
                int color = currentItem.color;
                if (color == 0) color = ThemeColors.getColor("musicPlayerBackground");
                animateBackgroundColor(color, true);
            }
        }
    }

    @Override
    public View createView(Context context) {
        // Runs before the views are built, so the back handler and overflow icon exist from the
        // start.
        setupActionBar();

        fragmentView = new FrameLayout(context);
        FrameLayout root = (FrameLayout) fragmentView;
        // The root swallows touches that none of its children take.
        root.setOnTouchListener((v, event) -> consumeTouch(v, event));

        // Keeps the art square, with its side the smaller of the given width and 360dp. For
        // example, 1080px wide at a density of 3 gives 1080px, and 1440px wide also caps at
        // 1080px. The art is measured exactly to that square, and other children such as the back
        // button are measured normally.
        FrameLayout albumArtContainer = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int fullWidth = MeasureSpec.getSize(widthMeasureSpec);
                int maxSize = Math.min(fullWidth, AndroidUtilities.dp(360.0F));
                setMeasuredDimension(maxSize, maxSize);

                for (int i = 0, count = getChildCount(); i < count; ++i) {
                    View child = getChildAt(i);
                    if (child.getVisibility() != View.GONE) {
                        if (child == albumArt) {
                            albumArt.measure(MeasureSpec.makeMeasureSpec(maxSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(maxSize, MeasureSpec.EXACTLY));
                        } else {
                            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                        }
                    }
                }
            }
        };

        // Insets the square by 30 at the left, top and right.
        root.addView(albumArtContainer, LayoutParamsFactory.createFrameParamsWithMargins(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT, 30.0F, 30.0F, 30.0F, 0.0F));

        albumArt = new ImageView(context);
        albumArtContainer.addView(albumArt, LayoutParamsFactory.createFrameParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        backToVideoButton = new TextView(context);
        backToVideoButton.setTextColor(getThemeColor("windowBackgroundDarkPrimaryText"));
        backToVideoButton.setTextSize(1, 18.0F);
        backToVideoButton.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        backToVideoButton.setText(LocaleUtils.getString(R.string.BackToVideo));
        backToVideoButton.setBackground(ThemeColors.createRoundedBackground(AndroidUtilities.dp(100.0F), getThemeColor("windowBackgroundDarkWhiteBackground"), getThemeColor("windowBackgroundDarkWhiteBackgroundPressed")));
        backToVideoButton.setPadding(AndroidUtilities.dp(8.0F), AndroidUtilities.dp(4.0F), AndroidUtilities.dp(8.0F), AndroidUtilities.dp(4.0F));
        // Starts hidden. updateTrack shows it only when the current item is a VideoItem.
        backToVideoButton.setVisibility(View.INVISIBLE);

        backToVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaItem item = PlaybackController.getInstance().getCurrentSong();
                if (item instanceof VideoItem) {
                    // The item's progress is copied into startRatio before the item is handed to
                    // the video viewer. Audio playback is then stopped.
                    item.startRatio = item.progress;
                    // The viewer is given this fragment as its parent before the item is opened in
                    // it.
                    VideoViewer.getInstance().setParentFragment(MusicPlayerFragment.this);
                    VideoViewer.getInstance().openMedia(item);
                    PlaybackController.getInstance().stop(true);
                    // Resets the color to the plain window background and pushes it to the status
                    // bar before this fragment removes itself.
                    currentColor = ThemeColors.getColor("windowBackgroundWhite");
                    updateStatusBarColor(currentColor);
                    removeSelf(false);
                }
            }
        });

        // Bottom corner at the end side. RTL mirrors both the gravity and the 10 margin.
        FrameLayout.LayoutParams buttonParams = LayoutParamsFactory.createFrameParamsWithMargins(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, (LocaleUtils.isRtl ? Gravity.LEFT : Gravity.RIGHT) | Gravity.BOTTOM, LocaleUtils.isRtl ? 10.0F : 0.0F, 0.0F, LocaleUtils.isRtl ? 0.0F : 10.0F, 10.0F);
        albumArtContainer.addView(backToVideoButton, buttonParams);

        // Anchored to the bottom. Its rows are placed by top margins: title 5, artist 48, seek bar
        // 77, times 110, buttons 141.
        controlsContainer = new FrameLayout(context);
        root.addView(controlsContainer, LayoutParamsFactory.createGravityParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        titleText = new ScrollingTextView(context);
        titleText.setScrollNonFitText(true);
        titleText.setTextColor(getThemeColor("windowBackgroundDarkPrimaryText"));
        titleText.setTextSize(30);
        titleText.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        titleText.setGravity(LocaleUtils.isRtl ? Gravity.RIGHT : Gravity.LEFT);
        // The 58 margin on the end side leaves room for the 48-wide favorite button in that
        // corner.
        controlsContainer.addView(titleText, LayoutParamsFactory.createFrameParamsWithMargins(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP, LocaleUtils.isRtl ? 58.0F : 20.0F, 5.0F, LocaleUtils.isRtl ? 20.0F : 58.0F, 0.0F));

        favoriteButton = new ImageView(context);
        favoriteButton.setScaleType(ImageView.ScaleType.CENTER);
        favoriteButton.setColorFilter(new PorterDuffColorFilter(ThemeColors.getColor("windowBackgroundDarkPrimaryText"), PorterDuff.Mode.MULTIPLY));
        favoriteButton.setBackground(ThemeColors.createSelectorDrawable(ThemeColors.getColor("actionBarDefaultSelector")));
        controlsContainer.addView(favoriteButton, LayoutParamsFactory.createFrameParamsWithMargins(48, 48.0F, (LocaleUtils.isRtl ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP, LocaleUtils.isRtl ? 10.0F : 0.0F, 0.0F, LocaleUtils.isRtl ? 0.0F : 10.0F, 0.0F));

        // The favorite state is keyed by id. The icon flips immediately, without waiting for
        // the async add or remove to finish. Nothing happens when there is no song or no favorites
        // playlist.
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaItem item = PlaybackController.getInstance().getCurrentSong();
                TransferBatch playlist = PlaylistManager.getInstance().favoritesPlaylist;
                if (item != null && playlist != null) {
                    // The lookup is by item id, the same key updateTrack uses to choose the icon.
                    TransferEntry entry = playlist.entriesById.get(item.id);
                    if (entry != null) {
                        List<TransferEntry> items = new ArrayList<>();
                        items.add(entry);
                        PlaylistManager.getInstance().removeItemsAsync(playlist, items);
                        favoriteButton.setImageResource(R.drawable.ic_favorite);
                    } else {
                        List<MediaItem> items = new ArrayList<>();
                        items.add(item);
                        PlaylistManager.getInstance().addItemsAsync(playlist, items);
                        favoriteButton.setImageResource(R.drawable.ic_favorite_fill);
                    }
                }
            }
        });

        artistText = new TextView(context);
        artistText.setTextColor(getThemeColor("windowBackgroundDarkPrimaryText"));
        artistText.setTextSize(1, 20.0F);
        artistText.setEllipsize(TextUtils.TruncateAt.END);
        artistText.setSingleLine(true);
        artistText.setGravity(LocaleUtils.isRtl ? Gravity.RIGHT : Gravity.LEFT);
        artistText.setPadding(AndroidUtilities.dp(6.0F), 0, AndroidUtilities.dp(6.0F), AndroidUtilities.dp(1.0F));
        // The 72 margin on the end side keeps the artist line clear of the favorite button.
        controlsContainer.addView(artistText, LayoutParamsFactory.createFrameParamsWithMargins(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP, LocaleUtils.isRtl ? 72.0F : 14.0F, 48.0F, LocaleUtils.isRtl ? 14.0F : 72.0F, 0.0F));

        progressBar = new SpeedSeekBar(context);
        progressBar.setLineWidth(4);
        progressBar.setDelegate(new SpeedSeekBar.SeekBarDelegate() {
            @Override
            public void onSeekStateChanged(boolean pressed) {
            }

            @Override
            public void onSeekChanged(boolean pressed, float position) {
                // Seeks only when pressed is true. In either case the time label is refreshed, and
                // while the bar is tracking it reads from the drag position.
                if (pressed) {
                    PlaybackController.getInstance().seekToFraction(PlaybackController.getInstance().getCurrentSong(), position);
                }

                MediaItem item = PlaybackController.getInstance().getCurrentSong();
                if (item != null) refreshProgress(item);
            }
        });
        progressBar.setReportChanges(true);
        progressBar.setOuterColor(ThemeColors.getColor("windowBackgroundDarkPrimaryText"));
        controlsContainer.addView(progressBar, LayoutParamsFactory.createFrameParamsWithMargins(FrameLayout.LayoutParams.MATCH_PARENT, 44.0F, Gravity.TOP, 5.0F, 77.0F, 5.0F, 0.0F));

        currentTimeText = new ScrollingTextView(context);
        currentTimeText.setTextSize(12);
        currentTimeText.setText("0:00");
        currentTimeText.setTextColor(getThemeColor("windowBackgroundDarkPrimaryText"));
        currentTimeText.setGravity(LocaleUtils.isRtl ? Gravity.RIGHT : Gravity.LEFT);
        // The current time sits at the start side, and the duration sits opposite it at the end
        // side.
        controlsContainer.addView(currentTimeText, LayoutParamsFactory.createFrameParamsWithMargins(100, FrameLayout.LayoutParams.WRAP_CONTENT, (LocaleUtils.isRtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, !LocaleUtils.isRtl ? 20.0F : 0.0F, 110.0F, LocaleUtils.isRtl ? 20.0F : 0.0F, 0.0F));

        durationText = new TextView(context);
        durationText.setTextSize(1, 12.0F);
        durationText.setTextColor(getThemeColor("windowBackgroundDarkPrimaryText"));
        controlsContainer.addView(durationText, LayoutParamsFactory.createFrameParamsWithMargins(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, (LocaleUtils.isRtl ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP, LocaleUtils.isRtl ? 20.0F : 0.0F, 110.0F, LocaleUtils.isRtl ? 0.0F : 20.0F, 0.0F));

        // Places the buttons by hand: five slots in one row with four equal gaps, and three small
        // controls centered under the previous, play and next slots. For example, width 320,
        // 48-wide buttons and a 72-wide play button give gap (320-192-72)/4 = 14. That puts the
        // slots at 0, 62, 124, 210 and 272, and the last one ends exactly at 320. rowTop (72-48)/2
        // = 12 centers the smaller buttons on the play button. Under RTL, the repeat and playlist
        // buttons swap ends.
        FrameLayout controls = new FrameLayout(context) {
            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                int controlWidth = playButton.getMeasuredWidth();
                int controlHeight = playButton.getMeasuredHeight();
                int buttonWidth = repeatModeButton.getMeasuredWidth();
                int buttonHeight = repeatModeButton.getMeasuredHeight();
                int rowTop = (controlHeight - buttonHeight) / 2;
                int gap = (right - left - buttonWidth * 4 - controlWidth) / 4;
                int speedWidth = speedContainer.getMeasuredWidth();
                int speedHeight = speedContainer.getMeasuredHeight();
                int smallWidth = replayButton.getMeasuredWidth();
                int smallHeight = replayButton.getMeasuredHeight();
                // The second row starts 10dp below the play button.
                int secondRowTop = controlHeight + AndroidUtilities.dp(10.0F);
                int cursorX;

                (LocaleUtils.isRtl ? playlistButton : repeatModeButton).layout(cursorX = 0, rowTop, cursorX + buttonWidth, rowTop + buttonHeight);
                cursorX += buttonWidth + gap;

                previousButton.layout(cursorX, rowTop, cursorX + buttonWidth, rowTop + buttonHeight);
                int smallX = cursorX + (buttonWidth - smallWidth) / 2;
                replayButton.layout(smallX, secondRowTop, smallX + smallWidth, secondRowTop + smallHeight);
                cursorX += buttonWidth + gap;

                playButton.layout(cursorX, 0, cursorX + controlWidth, controlHeight);
                int speedX = cursorX + (controlWidth - speedWidth) / 2;
                speedContainer.layout(speedX, secondRowTop, speedX + speedWidth, secondRowTop + speedHeight);
                cursorX += controlWidth + gap;

                nextButton.layout(cursorX, rowTop, cursorX + buttonWidth, rowTop + buttonHeight);
                smallX = cursorX + (buttonWidth - smallWidth) / 2;
                forwardButton.layout(smallX, secondRowTop, smallX + smallWidth, secondRowTop + smallHeight);
                cursorX += buttonWidth + gap;

                (LocaleUtils.isRtl ? repeatModeButton : playlistButton).layout(cursorX, rowTop, cursorX + buttonWidth, rowTop + buttonHeight);
            }
        };

        // The fixed 130 height must hold both rows that onLayout places.
        controlsContainer.addView(controls, LayoutParamsFactory.createFrameParamsWithMargins(FrameLayout.LayoutParams.MATCH_PARENT, 130.0F, Gravity.TOP, 20.0F, 141.0F, 20.0F, 0.0F));

        // Slot 0, the repeat-mode button. Its icon is set by updatePlayModeIcon, not here.
        controlViews[0] = repeatModeButton = new ImageView(context);
        repeatModeButton.setScaleType(ImageView.ScaleType.CENTER);
        repeatModeButton.setColorFilter(new PorterDuffColorFilter(getThemeColor("windowBackgroundDarkPrimaryText"), PorterDuff.Mode.MULTIPLY));
        repeatModeButton.setBackground(ThemeColors.createSelectorDrawable(ThemeColors.getColor("actionBarDefaultSelector")));
        controls.addView(repeatModeButton, LayoutParamsFactory.createFrameParams(48, 48.0F));
        repeatModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cyclePlayMode returns the new mode, and the icon is updated from that value at
                // once.
                int mode = PlaylistManager.getInstance().cyclePlayMode();
                updatePlayModeIcon(mode);
            }
        });

        controlViews[1] = previousButton = new ImageView(context);
        previousButton.setScaleType(ImageView.ScaleType.CENTER);
        previousButton.setImageResource(R.drawable.ic_skip_previous);
        previousButton.setColorFilter(new PorterDuffColorFilter(getThemeColor("windowBackgroundDarkPrimaryText"), PorterDuff.Mode.MULTIPLY));
        previousButton.setBackground(ThemeColors.createSelectorDrawable(ThemeColors.getColor("actionBarDefaultSelector")));
        controls.addView(previousButton, LayoutParamsFactory.createFrameParams(48, 48.0F));

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaybackController.getInstance().playPreviousTrack();
            }
        });

        controlViews[2] = playButton = new ImageView(context);
        playButton.setScaleType(ImageView.ScaleType.CENTER);
        playPauseDrawable = new SpinnerDrawable(36);
        playButton.setImageDrawable(playPauseDrawable);
        // Starts in step with the controller, and updateTrack keeps it so afterwards.
        playPauseDrawable.setPlaying(!PlaybackController.getInstance().isPaused(), false);
        playButton.setColorFilter(new PorterDuffColorFilter(getThemeColor("windowBackgroundDarkPrimaryText"), PorterDuff.Mode.MULTIPLY));
        // A 72dp circle matching the 72-square slot that onLayout reserves for the play button.
        playButton.setBackgroundDrawable(ThemeColors.createCircleBackground(AndroidUtilities.dp(72.0F), ThemeColors.getColor("musicPlayButtonBackground"), ThemeColors.getColor("musicPlayButtonBackground")));
        controls.addView(playButton, LayoutParamsFactory.createFrameParams(72, 72.0F));
        playButton.setOnClickListener((v) -> togglePlayback(v));

        controlViews[3] = nextButton = new ImageView(context);
        nextButton.setScaleType(ImageView.ScaleType.CENTER);
        nextButton.setImageResource(R.drawable.ic_skip_next);
        nextButton.setColorFilter(new PorterDuffColorFilter(getThemeColor("windowBackgroundDarkPrimaryText"), PorterDuff.Mode.MULTIPLY));
        nextButton.setBackground(ThemeColors.createSelectorDrawable(ThemeColors.getColor("actionBarDefaultSelector")));
        controls.addView(nextButton, LayoutParamsFactory.createFrameParams(48, 48.0F));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaybackController.getInstance().playNextTrack(false);
            }
        });

        controlViews[4] = playlistButton = new ImageView(context);
        playlistButton.setScaleType(ImageView.ScaleType.CENTER);
        playlistButton.setImageResource(R.drawable.ic_playlist);
        playlistButton.setColorFilter(new PorterDuffColorFilter(getThemeColor("windowBackgroundDarkPrimaryText"), PorterDuff.Mode.MULTIPLY));
        playlistButton.setBackground(ThemeColors.createSelectorDrawable(ThemeColors.getColor("actionBarDefaultSelector")));
        controls.addView(playlistButton, LayoutParamsFactory.createFrameParams(48, 48.0F));
        playlistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same sheet instance, created once in createView, is presented each time.
                presentFragment(queueView);
            }
        });

        replayButton = new ImageView(context);
        replayButton.setScaleType(ImageView.ScaleType.CENTER);
        replayButton.setImageResource(R.drawable.ic_replay);
        replayButton.setColorFilter(new PorterDuffColorFilter(ThemeColors.getColor("windowBackgroundDarkPrimaryText"), PorterDuff.Mode.MULTIPLY));
        replayButton.setBackground(ThemeColors.createSelectorDrawable(ThemeColors.getColor("actionBarDefaultSelector")));
        controls.addView(replayButton, LayoutParamsFactory.createSizedParams(48, 48));
        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The negative offset seeks backward. The forward button uses the same offset,
                // positive.
                PlaybackController.getInstance().seekBy(PlaybackController.getInstance().getCurrentSong(), -10000L);
            }
        });

        // Create speed panel FrameLayout
        speedContainer = new FrameLayout(context);
        speedContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity parentActivity = getParentActivity();
                if (parentActivity != null) {
                    // Opens the speed sheet only while an activity is attached.
                    presentFragment(secondaryPanel);
                }
            }
        });
        controls.addView(speedContainer, LayoutParamsFactory.createSizedParams(48, 48));

        // One paint shared by every draw of the speed badge's border.
        Paint speedBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        speedBorderPaint.setStyle(Paint.Style.STROKE);
        speedBorderPaint.setColor(ThemeColors.getColor("windowBackgroundDarkPrimaryText"));
        speedBorderPaint.setStrokeWidth(4.0F);
        speedBorderPaint.setStrokeCap(Paint.Cap.ROUND);

        speedText = new TextView(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                RectF rect = new RectF();
                rect.top = 2.0F;
                rect.bottom = (float) (getHeight() - 2);
                rect.left = 2.0F;
                rect.right = (float) (getWidth() - 2);
                speedBorderPaint.setPathEffect(new CornerPathEffect(10.0F));
                canvas.drawRect(rect, speedBorderPaint);
                super.onDraw(canvas);
            }
        };
        speedText.setTextSize(1, 10.0F);
        speedText.setTextColor(getThemeColor("windowBackgroundDarkPrimaryText"));
        speedText.setGravity(Gravity.CENTER);

        // A 36 by 18 badge centered in the 48-square tap area.
        speedContainer.addView(speedText, LayoutParamsFactory.createGravityParams(36, 18, Gravity.CENTER));

        forwardButton = new ImageView(context);
        forwardButton.setScaleType(ImageView.ScaleType.CENTER);
        forwardButton.setImageResource(R.drawable.ic_forward);
        forwardButton.setColorFilter(new PorterDuffColorFilter(ThemeColors.getColor("windowBackgroundDarkPrimaryText"), PorterDuff.Mode.MULTIPLY));
        forwardButton.setBackground(ThemeColors.createSelectorDrawable(ThemeColors.getColor("actionBarDefaultSelector")));
        controls.addView(forwardButton, LayoutParamsFactory.createSizedParams(48, 48));

        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaybackController.getInstance().seekBy(PlaybackController.getInstance().getCurrentSong(), 10000L);
            }
        });

        // Built with the color left over from any earlier view. Later colors reach this sheet and
        // the speed sheet through animateBackgroundColor.
        queueView = new PlaylistSheet(getParentActivity(), 0, currentColor);
        queueView.setSongClickListener(new PlaylistSheet.OnSongClickListener() {
            @Override
            public void onSongClick(TransferEntry item) {
                PlaybackController.getInstance().play(item.item);
            }
        });

        secondaryPanel = new SpeedSheet(getParentActivity(), false, currentColor);

        // A color kept from an earlier view goes to the status bar at once. currentColor and
        // currentSong are then cleared so updateTrack(true) treats the song as new and applies its
        // color again.
        if (currentColor != 0) updateStatusBarColor(currentColor);
        currentColor = 0;
        currentSong = null;
        updateTrack(true);

        return fragmentView;
    }

    @Override
    public boolean canDismissDialog(Dialog dialog) {
        // Always false.
        return false;
    }

    @Override
    protected int getFragmentType() {
        return 1;
    }

    @Override
    public int getBackgroundColor() {
        // The target color from currentColor, which during a fade differs from the color on
        // screen.
        return currentColor;
    }

    @Override
    protected String getName() {
        return "MusicPlay";
    }

    @Override
    public boolean shouldKeepActionBar() {
        return false;
    }

}
