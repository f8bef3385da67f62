/*
 * Shows a bottom sheet for picking a playback speed, either by dragging a seek bar that covers
 * 0.1x to 4.0x in tenths or by tapping one of eight preset tiles in a four-column grid. Every
 * change goes through applySpeed, which updates the numeric label, moves the bar when the change
 * did not come from it, re-marks the visible tiles and sends the speed to the video viewer or the
 * audio playback controller, chosen once by the constructor flag. show() loads that player's
 * current speed first, so the sheet opens on it.
 */
package app.playlist;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.LocaleUtils;
import app.core.ThemeColors;
import audioplayer.PlaybackController;
import com.talmeria.videouget.R;
import com.talmeria.videouget.skeleton.ActionBarView;
import com.talmeria.videouget.skeleton.BaseBottomSheet;
import com.talmeria.videouget.video.VideoViewer;
import layout.LayoutParamsFactory;
import widgets.CustomRecyclerView;
import widgets.GridSpacingDecoration;
import widgets.SpeedSeekBar;
import widgets.SpeedSeekBar.SeekBarDelegate;
import threading.AndroidUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SpeedSheet extends BaseBottomSheet {

    private static class SpeedEntry {
        public String label;
        public float speed;

        public SpeedEntry(String label, float speed) {
            this.label = label;
            this.speed = speed;
        }
    }

    /**
     * Tile for one preset; setSelected swaps its text colour and rounded background between the
     * chosen and plain looks.
     */
    private class SpeedOptionView extends FrameLayout {
        private boolean selected;
        private boolean needsUpdate = true;
        private TextView labelView;

        public SpeedOptionView(Context context) {
            super(context);
            labelView = new TextView(context);
            labelView.setGravity(Gravity.CENTER_HORIZONTAL);
            addView(labelView, LayoutParamsFactory.createFrameWithMargins(ViewGroup.LayoutParams.WRAP_CONTENT, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 12, 0, 12));
        }

        public void setLabel(String label) {
            labelView.setText(label);
        }

        @Override
        public void setSelected(boolean value) {
            // needsUpdate forces the first call to paint the tile even when value equals the
            // initial false; after that, calls that would not change the state return early.
            if (!needsUpdate && selected == value) {
                return;
            }
            needsUpdate = false;
            selected = value;
            if (value) {
                labelView.setTextColor(highlightColor);
                setBackground(ThemeColors.createRoundRectSelector(AndroidUtilities.dp(4), ThemeColors.getColor("windowBackgroundWhite"), ThemeColors.getColor("windowBackgroundWhite")));
            } else {
                labelView.setTextColor(ThemeColors.getColor("windowBackgroundWhite"));
                setBackground(ThemeColors.createRoundRectSelector(AndroidUtilities.dp(4), 0x3FFFFFFF, 0x5FFFFFFF));
            }
        }
    }

    private class SpeedAdapter extends CustomRecyclerView.BaseAdapter {
        @Override
        public boolean isFullWidth(RecyclerView.ViewHolder holder) {
            return true;
        }

        @Override
        public int getItemCount() {
            return speedOptions.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // A tile is marked only when its speed exactly equals currentSpeed as a float, so a
            // player speed such as 1.25 matches no tile and none is marked.
            SpeedEntry entry = speedOptions.get(position);
            SpeedOptionView optionView = (SpeedOptionView) holder.itemView;
            optionView.setLabel(entry.label);
            optionView.setSelected(entry.speed == currentSpeed);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            SpeedOptionView tile = new SpeedOptionView(parent.getContext());
            tile.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
            return new CustomRecyclerView.CellViewHolder(tile);
        }
    }

    private SpeedSeekBar seekBar;
    private CustomRecyclerView speedList;
    private TextView speedLabel;

    private int minTenths = 1;
    private int maxTenths = 40;
    private int highlightColor;

    /**
     * Static and filled once by the block below, so all sheets share the same eight presets; list
     * order is grid order, four per row, giving two rows.
     */
    private static List<SpeedEntry> speedOptions = new ArrayList<>();

    private boolean isVideoViewer;

    static {
        speedOptions.add(new SpeedEntry("0.2x", 0.2f));
        speedOptions.add(new SpeedEntry("0.5x", 0.5f));
        speedOptions.add(new SpeedEntry("1x", 1.0f));
        speedOptions.add(new SpeedEntry("1.2x", 1.2f));
        speedOptions.add(new SpeedEntry("1.5x", 1.5f));
        speedOptions.add(new SpeedEntry("2x", 2.0f));
        speedOptions.add(new SpeedEntry("3x", 3.0f));
        speedOptions.add(new SpeedEntry("4x", 4.0f));
    }

    /**
     * Starts at 0, which matches no preset, so the first applySpeed with any nonzero speed always
     * runs its updates.
     */
    private float currentSpeed;

    public SpeedSheet(Context context, boolean isVideo, int highlightColor) {
        super(context, false);

        isVideoViewer = isVideo;

        setApplyTopPadding(false);
        setDimBehindAlpha(100);
        setApplyBottomPadding(false);
        setFocusable(false);
        setCanDismissWithSwipe(true);

        NestedScrollView scrollView = new NestedScrollView(context);
        scrollView.setVerticalScrollBarEnabled(false);
        setCustomView(scrollView);

        // Margins are set in onMeasure so they follow the orientation at each measure: landscape
        // widens the grid and label insets from 30dp to 60dp and the bar's from 16dp to 46dp.
        FrameLayout containerView = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) speedList.getLayoutParams();
                params.leftMargin = AndroidUtilities.dp(landscape ? 60 : 30);
                params.rightMargin = AndroidUtilities.dp(landscape ? 60 : 30);

                params = (FrameLayout.LayoutParams) seekBar.getLayoutParams();
                params.leftMargin = AndroidUtilities.dp(landscape ? 46 : 16);
                // The extra 50dp on the right keeps the bar clear of the speed label, which sits
                // right-aligned at almost the same height.
                params.rightMargin = AndroidUtilities.dp(landscape ? 46 : 16) + AndroidUtilities.dp(50);

                params = (FrameLayout.LayoutParams) speedLabel.getLayoutParams();
                params.rightMargin = AndroidUtilities.dp(landscape ? 60 : 30);

                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        scrollView.addView(containerView);

        ActionBarView actionBar = new ActionBarView(context);
        actionBar.setOccupyStatusBar(false);
        actionBar.setTitle(LocaleUtils.getString(R.string.SpeedSheetTitle));
        actionBar.setTitleColor(ThemeColors.getColor("windowBackgroundWhite"));
        containerView.addView(actionBar, LayoutParamsFactory.createFrame(-1, -2));

        seekBar = new SpeedSeekBar(context);
        seekBar.setReportChanges(true);
        // One separator per tenth: 40 - 1 + 1 = 40 marks for 0.1x through 4.0x.
        seekBar.setSeparatorsCount(maxTenths - minTenths + 1);
        seekBar.setOuterColor(ThemeColors.getColor("windowBackgroundWhite"));
        seekBar.setDelegate(new SeekBarDelegate() {
            @Override
            public void onProgressChanged(boolean isCode, float progress) {
                // Progress maps onto speeds in tenths between minTenths and maxTenths
                int tenths = Math.round(minTenths + (maxTenths - minTenths) * progress);
                // updateSeekBar is false so the bar is not pushed back while it is reporting; e.g.
                // progress 0.5 gives round(1 + 39 × 0.5) = round(20.5) = 21 tenths, so 2.1x.
                applySpeed(tenths / 10.0f, false);
            }

            @Override
            public void onDragStateChanged(boolean dragging) {
            }
        });
        containerView.addView(seekBar, LayoutParamsFactory.createFrame(-1, 38));

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) seekBar.getLayoutParams();
        // The FrameLayout stacks children at its top, so each row is placed by topMargin, here the
        // bar just below the action bar.
        params.topMargin = ActionBarView.getCurrentActionBarHeight();

        speedLabel = new TextView(context);
        speedLabel.setTextColor(Color.WHITE);
        speedLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        speedLabel.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        containerView.addView(speedLabel, LayoutParamsFactory.createFrameWithGravity(-2, -2, Gravity.TOP | Gravity.RIGHT));

        params = (FrameLayout.LayoutParams) speedLabel.getLayoutParams();
        params.topMargin = ActionBarView.getCurrentActionBarHeight() + AndroidUtilities.dp(5);

        speedList = new CustomRecyclerView(context);
        speedList.setClipToPadding(true);
        speedList.setLayoutManager(new GridLayoutManager(getContext(), 4));
        speedList.setHorizontalScrollBarEnabled(false);
        speedList.setVerticalScrollBarEnabled(false);
        speedList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        containerView.addView(speedList, LayoutParamsFactory.createFrame(-1, -2));

        params = (FrameLayout.LayoutParams) speedList.getLayoutParams();
        // The grid starts below the action bar plus 38dp, the same height number given to the seek
        // bar, plus a further 10dp gap.
        params.topMargin = ActionBarView.getCurrentActionBarHeight() + AndroidUtilities.dp(38) + AndroidUtilities.dp(10);
        params.bottomMargin = AndroidUtilities.dp(10);

        speedList.setAdapter(new SpeedAdapter());
        speedList.addItemDecoration(new GridSpacingDecoration(4, AndroidUtilities.dp(20), AndroidUtilities.dp(10), false));
        speedList.setOnItemClickListener((view, position) -> onSpeedItemClick(view, position));

        // Uses the constructor's colour as highlight, sheet background and navigation bar colour.
        setSpeedIndex(highlightColor);
    }

    private void onSpeedItemClick(View view, int position) {
        // A tap passes updateSeekBar true so the bar jumps to the preset, e.g. 2x gives (20 - 1) /
        // 39 ≈ 0.487.
        applySpeed(speedOptions.get(position).speed, true);
    }

    private void applySpeed(float value, boolean updateSeekBar) {
        // Repeating the current speed changes nothing, not even the player.
        if (currentSpeed != value) {
            currentSpeed = value;
            // Locale.ENGLISH keeps a dot as decimal separator whatever the device locale, and %.1f
            // shows one decimal, e.g. 1.0 becomes 1.0 with its trailing zero.
            speedLabel.setText(String.format(Locale.ENGLISH, "%.1f", value));

            if (updateSeekBar) {
                // Inverse of the seek bar mapping: 1.0x gives (10 - 1) / 39 ≈ 0.231; speeds under
                // 0.1x or over 4.0x give progress outside 0 to 1.
                float progress = (value * 10 - minTenths) / (maxTenths - minTenths);
                seekBar.setProgress(progress);
            }

            // Only attached children are refreshed here; rows bound later read currentSpeed in
            // onBindViewHolder, which is why it is assigned before this loop.
            for (int i = 0; i < speedList.getChildCount(); i++) {
                View child = speedList.getChildAt(i);
                int position = speedList.getChildAdapterPosition(child);

                // getChildAdapterPosition is negative for a child with no adapter position, such
                // as one being removed, and this check skips it before get(position).
                if (position >= 0 && speedList.getChildViewHolder(child) != null && child instanceof SpeedOptionView) {
                    ((SpeedOptionView) child).setSelected(speedOptions.get(position).speed == value);
                }
            }
            
            // Only the player picked by the constructor flag receives the speed.
            if (isVideoViewer) {
                VideoViewer.getInstance().setPlaybackSpeed(currentSpeed);
            } else {
                PlaybackController.getInstance().setPlaybackSpeed(currentSpeed);
            }
        }
    }

    public void setSpeedIndex(int index) {
        highlightColor = index;
        setBackgroundColor(index);
        setNavigationBarColor(index);
    }

    @Override
    public void show() {
        // Reads from the same player applySpeed writes to; passing true moves the bar to that
        // speed.
        float initialSpeed = isVideoViewer ? VideoViewer.getInstance().getPlaybackSpeed() : PlaybackController.getInstance().getPlaybackSpeed();
        applySpeed(initialSpeed, true);
        super.show();
    }
}
