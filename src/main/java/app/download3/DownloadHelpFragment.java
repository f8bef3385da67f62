/*
 * Builds a three-page walkthrough screen: a ViewPager whose adapter creates two numbered step
 * pages and a closing disclaimer page, with a bottom button and a page indicator layered over it.
 * HelpPagerAdapter builds each page on demand from the nested view classes. The first page embeds
 * a grid of site icons filled by VideoListAdapter from SiteUrls.getSites(), and the second shows a
 * static mock of a video page. The page-change listener and the button's click handler both treat
 * index 2 as the last page, so they must stay in step with getCount(). Leaving through the close
 * item or the final button calls finishFragment(), and every onResume posts the helpDismissed
 * notification.
 */
package app.download3;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.talmeria.videouget.MyApp;
import com.talmeria.videouget.R;
import com.talmeria.videouget.skeleton.ActionBarView;
import com.talmeria.videouget.skeleton.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import analyzer.SiteUrls;
import config.AppConfig;
import app.core.LocaleUtils;
import app.core.ThemeColors;
import app.zalbero.ZalbeRo;
import indicator.PagerIndicator;
import layout.LayoutParamsFactory;
import site.HelpItem;
import widgets.CustomRecyclerView;
import threading.AndroidUtilities;
import threading.NotificationCenter;
import widget.TitleView;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class DownloadHelpFragment extends BaseFragment {
    /**
     * Kept as fields so the page-change listener and the button's click handler, both of which run
     * later, can reach the pager and the button.
     */
    private ViewPager pager;
    private HelpPagerAdapter pagerAdapter;

    private TextView nextButton;

    /**
     * Gives the action bar the same gray as the page background and adds one menu item with id 1;
     * the click listener compares against that same id, so both must change together.
     */
    private void setupActionBar() {
        actionBar.setBackgroundColor(ThemeColors.getColor("windowBackgroundGray"));
        actionBar.getActionBarMenu().addItem(1, R.drawable.ic_close);
        actionBar.setActionBarMenuOnItemClick(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if (id == 1) {
                    finishFragment();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted on every resume, not only the first, so observers can receive helpDismissed more
        // than once while this fragment stays on the stack.
        NotificationCenter.getInstance().postNotificationName(NotificationCenter.helpDismissed);
    }

    @Override
    public View createView(final Context context) {
        setupActionBar();

        // fragmentView is the BaseFragment field this method also returns; children are stacked in
        // one FrameLayout, so the button and indicator are drawn over the full-size pager.
        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        // The pager may throw on multi-touch pointer mismatches; such events are ignored
        frameLayout.addView(pager = new ViewPager(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                try {
                    return super.onInterceptTouchEvent(event);
                } catch (IllegalArgumentException ignored) {
                }
                // After a caught exception, false reports the event as not intercepted, leaving it
                // to the current page.
                return false;
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                try {
                    return super.onTouchEvent(event);
                } catch (IllegalArgumentException ignored) {
                }
                // Here false marks the event as not consumed, so the malformed event is dropped
                // instead of propagating as an exception.
                return false;
            }
        }, LayoutParamsFactory.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.LEFT));

        pager.setAdapter(pagerAdapter = new HelpPagerAdapter());
        // The listener reads the nextButton field at the moment a page is selected, so it relies
        // on the button being created further down before any page change happens.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The last page shows "OK" instead of "Next"
                if (position == 2) {
                    nextButton.setText(LocaleUtils.getString(R.string.OK));
                } else {
                    nextButton.setText(LocaleUtils.getString(R.string.DownloadHelpNext));
                }
            }
        });

        nextButton = new TextView(context);
        nextButton.setTextColor(ThemeColors.getColor("windowBackgroundDarkPrimaryText"));
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nextButton.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        nextButton.setEllipsize(TextUtils.TruncateAt.END);
        nextButton.setLines(1);
        nextButton.setMaxLines(1);
        nextButton.setGravity(Gravity.CENTER);
        // Initial text matches page 0; the listener only changes it when the selection changes.
        nextButton.setText(LocaleUtils.getString(R.string.DownloadHelpNext));
        nextButton.setBackground(ThemeColors.createRippleBackground(AndroidUtilities.dp(4),
                ThemeColors.getColor("primary"),
                ThemeColors.getColor("listSelectorSDK21")));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: on page 0 a tap moves to page 1, on page 1 it moves to page 2, and on
                // page 2, the last of the adapter's 3 pages, it closes the screen.
                int pos = pager.getCurrentItem();
                if (pos == 2) {
                    finishFragment();
                } else {
                    pager.setCurrentItem(pos + 1);
                }
            }
        });

        // Full width minus 20 on each side, 46 high, pinned to the bottom edge with a 20 bottom
        // margin.
        frameLayout.addView(nextButton, LayoutParamsFactory.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, 46, Gravity.BOTTOM, 20, 20, 20, 20));

        PagerIndicator pagerIndicator = new PagerIndicator(context);
        pagerIndicator.setViewPager(pager);
        // The 100 bottom margin lifts the indicator clear of the button, which takes the bottom 66
        // (46 high plus its 20 margin).
        frameLayout.addView(pagerIndicator, LayoutParamsFactory.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, 40, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0, 0, 100));

        fragmentView.setBackgroundColor(ThemeColors.getColor("windowBackgroundGray"));
        return fragmentView;
    }

    /**
     * Numbered step page: a circled step number, the title below it, and the supplied content view
     * below the title. All three are top-aligned in one FrameLayout, so their vertical order comes
     * only from the top margins.
     */
    private static class StepPageView extends FrameLayout {
        public StepPageView(Context context, int step, String title, View viewChild) {
            super(context);
            TextView stepLabel = new TextView(context);
            stepLabel.setTextColor(ThemeColors.getColor("windowBackgroundDarkPrimaryText"));
            stepLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
            stepLabel.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            stepLabel.setGravity(Gravity.CENTER);
            stepLabel.setBackground(ThemeColors.createCircleBackground(AndroidUtilities.dp(32),
                    ThemeColors.getColor("primary")));
            stepLabel.setText(String.valueOf(step));
            // The 32 by 32 frame matches the 32 dp circle background, so the number sits centered
            // in a full circle.
            addView(stepLabel, LayoutParamsFactory.createFrame(32, 32, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

            TextView titleLabel = new TextView(context);
            titleLabel.setTextColor(ThemeColors.getColor("windowBackgroundWhitePrimaryText"));
            titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
            titleLabel.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            titleLabel.setGravity(Gravity.CENTER_HORIZONTAL);
            titleLabel.setText(title);
            // Top margin 40 places the title just below the 32-high step circle.
            addView(titleLabel, LayoutParamsFactory.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 14, 40, 14, 0));

            // Replaces any background the child set for itself with a white rounded card.
            viewChild.setBackground(ThemeColors.createRoundedBackground(AndroidUtilities.dp(10), ThemeColors.getColor("windowBackgroundWhite")));
            // Top margin 84 is a fixed offset for the circle and title above; it is not derived
            // from the title's measured height.
            addView(viewChild, LayoutParamsFactory.createFrame(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP,
                    20,
                    84,
                    20,
                    0));
        }
    }

    /**
     * Feeds the site grid on the first page; items is filled once at construction and not changed
     * afterwards, so getItemCount() is the size of the list SiteUrls.getSites() returned then.
     */
    private static class VideoListAdapter extends CustomRecyclerView.BaseAdapter {
        private List<HelpItem> items = new ArrayList<>();

        public VideoListAdapter() {
            items.addAll(SiteUrls.getSites());
        }

        @Override
        public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
            return false;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder below ignores viewType and always creates
            // a VideoItemView.
            VideoItemView itemView = (VideoItemView) holder.itemView;
            HelpItem helpItem = items.get(position);
            itemView.title.setText(helpItem.title);
            // Loads through the application instance rather than this cell's context; the icon is
            // center-cropped to a square and then clipped to a circle, in that order.
            Glide.with(MyApp.instance)
                    .load(helpItem.icon)
                    .transform(new CenterCrop(), new CircleCrop())
                    .into(itemView.image);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            VideoItemView itemView = new VideoItemView(parent.getContext());
            // MATCH_PARENT width fills the grid column; the height follows the icon and the title.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new CustomRecyclerView.CellViewHolder(itemView);
        }
    }

    /**
     * Mock of a browser start page: a rounded, elevated bar with a search icon and placeholder
     * text, above a four-column grid of site icons. The bar is a plain TextView, not an edit
     * field, so it takes no input.
     */
    private static class SearchBarView extends LinearLayout {
        public SearchBarView(Context context) {
            super(context);
            setOrientation(VERTICAL);

            FrameLayout searchBar = new FrameLayout(context);
            searchBar.setBackground(ThemeColors.createRoundedBackground(AndroidUtilities.dp(4), ThemeColors.getColor("windowBackgroundWhite")));
            searchBar.setElevation(6);
            addView(searchBar, LayoutParamsFactory.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 48, 20, 20, 20, 0));

            ImageView search = new ImageView(context);
            search.setScaleType(ImageView.ScaleType.CENTER);
            search.setImageResource(R.drawable.ic_search);
            search.setColorFilter(new PorterDuffColorFilter(ThemeColors.getColor("actionBarDefaultIcon"), PorterDuff.Mode.MULTIPLY));
            searchBar.addView(search, LayoutParamsFactory.createFrame(48, 48, LocaleUtils.isRtl ? Gravity.RIGHT : Gravity.LEFT | Gravity.CENTER_VERTICAL, 0, 0, 0, 0));

            TextView titleText = new TextView(context);
            titleText.setTextColor(ThemeColors.getColor("actionBarDefaultSearchPlaceholder"));
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            titleText.setEllipsize(TextUtils.TruncateAt.END);
            titleText.setGravity((!LocaleUtils.isRtl ? Gravity.LEFT : Gravity.RIGHT));
            titleText.setLines(1);
            titleText.setMaxLines(1);
            titleText.setText(LocaleUtils.getString(R.string.SearchOrTypeUrl));
            // Margins of 48 on both sides keep the text clear of the 48-wide icon whichever side
            // it sits on.
            searchBar.addView(titleText, LayoutParamsFactory.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 48, 0, 48, 0));

            CustomRecyclerView rv = new CustomRecyclerView(context);
            rv.setClipToPadding(true);
            // Four columns; overriding isLayoutRTL makes the column order follow LocaleUtils.isRtl
            // instead of the view's own layout direction.
            rv.setLayoutManager(new GridLayoutManager(getContext(), 4) {
                @Override
                protected boolean isLayoutRTL() {
                    return LocaleUtils.isRtl;
                }
            });
            rv.setHorizontalScrollBarEnabled(false);
            rv.setVerticalScrollBarEnabled(false);
            rv.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // The 15 dp top padding separates the first grid row from the search bar; with
            // clipping to padding on, rows are not drawn into that gap.
            rv.setPadding(0, AndroidUtilities.dp(15), 0, 0);
            addView(rv, LayoutParamsFactory.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 10, 0, 10, 0));

            VideoListAdapter adapter = new VideoListAdapter();
            rv.setAdapter(adapter);
        }
    }

    /**
     * Static picture of a video page for step 2: a fake toolbar, a video frame with a timeline
     * overlay, and below them a finger image next to a ZalbeRo view given status 2. No click
     * listeners are set on any of these views.
     */
    private static class VideoPreviewView extends LinearLayout {
        public VideoPreviewView(Context context) {
            super(context);
            setOrientation(VERTICAL);

            LinearLayout toolbar = createToolbar(context);
            addView(toolbar, LayoutParamsFactory.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 10, 0, 6));

            FrameLayout videoContainer = new FrameLayout(context);
            // Fixed height of 260; the preview image fills it and the timeline is overlaid along
            // its bottom.
            addView(videoContainer, LayoutParamsFactory.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 260));

            ImageView videoPreview = new ImageView(context);
            videoPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Uses the configured preview URL when it is neither null nor empty, and the bundled
            // drawable otherwise; the gray placeholder shows while Glide loads.
            if (!TextUtils.isEmpty(AppConfig.getInstance().getVideoPreviewUrl())) {
                Glide.with(getContext())
                        .load(AppConfig.getInstance().getVideoPreviewUrl())
                        .placeholder(new ColorDrawable(ThemeColors.getColor("windowBackgroundGray")))
                        .transform(new CenterCrop(), new RoundedCorners(8))
                        .into(videoPreview);
            } else {
                videoPreview.setImageResource(R.drawable.ic_download_help);
            }
            videoContainer.addView(videoPreview, LayoutParamsFactory.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            FrameLayout timeline = createTimeline(context);
            videoContainer.addView(timeline, LayoutParamsFactory.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM, 20, 0, 20, 10));

            LinearLayout animationContainer = new LinearLayout(context);
            animationContainer.setOrientation(HORIZONTAL);
            animationContainer.setGravity(Gravity.CENTER_VERTICAL);
            // Right gravity pushes the finger-and-ZalbeRo row to the right edge of the column.
            addView(animationContainer, LayoutParamsFactory.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT, 0, 20, 20, 20));

            ImageView fingerImage = new ImageView(context);
            fingerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            fingerImage.setImageResource(R.drawable.ic_finger);
            animationContainer.addView(fingerImage, LayoutParamsFactory.createLinear(70, 70, 0, 0, 16, 0));

            ZalbeRo fab = new ZalbeRo(context);
            fab.setStatus(2);
            animationContainer.addView(fab, LayoutParamsFactory.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        private LinearLayout createToolbar(Context context) {
            LinearLayout toolbar = new LinearLayout(context);
            toolbar.setOrientation(HORIZONTAL);
            toolbar.setGravity(Gravity.CENTER_VERTICAL);

            ImageView backImage = new ImageView(context);
            backImage.setScaleType(ImageView.ScaleType.CENTER);
            backImage.setImageResource(R.drawable.ic_close);
            backImage.setColorFilter(new PorterDuffColorFilter(ThemeColors.getColor("actionBarDefaultIcon"), PorterDuff.Mode.MULTIPLY));
            toolbar.addView(backImage, LayoutParamsFactory.createLinear(48, 48));

            TitleView titleView = new TitleView(context);
            // Fixed address; this toolbar only illustrates a browser and never loads a page.
            titleView.setTitle("www.video.com");
            // Zero width with weight 1 lets the title take whatever space the fixed-width icons
            // leave.
            toolbar.addView(titleView, LayoutParamsFactory.createLinearWeight(0, 36, 1, 0, 0, 0, 0));

            ImageView downloadIcon = new ImageView(context);
            downloadIcon.setScaleType(ImageView.ScaleType.CENTER);
            downloadIcon.setImageResource(R.drawable.ic_download_btn);
            downloadIcon.setColorFilter(new PorterDuffColorFilter(ThemeColors.getColor("actionBarDefaultIcon"), PorterDuff.Mode.MULTIPLY));
            toolbar.addView(downloadIcon, LayoutParamsFactory.createFrame(48, 48, Gravity.TOP | Gravity.RIGHT, 0, 0, 0, 0));

            ImageView menuVertical = new ImageView(context);
            menuVertical.setScaleType(ImageView.ScaleType.CENTER);
            menuVertical.setImageResource(R.drawable.ic_more_vertical);
            menuVertical.setColorFilter(new PorterDuffColorFilter(ThemeColors.getColor("actionBarDefaultIcon"), PorterDuff.Mode.MULTIPLY));
            toolbar.addView(menuVertical, LayoutParamsFactory.createFrame(24, 48, Gravity.TOP | Gravity.RIGHT, 2, 0, 12, 0));

            return toolbar;
        }

        /**
         * Builds a fake seek bar: a faint full-width track, a white filled segment, a knob, and
         * fixed elapsed and total times.
         */
        private FrameLayout createTimeline(Context context) {
            FrameLayout framelayout = new FrameLayout(context);

            View lineView = new View(context);
            lineView.setBackground(ThemeColors.createRoundedBackground(AndroidUtilities.dp(100), 0x33ffffff));
            framelayout.addView(lineView, LayoutParamsFactory.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, 2, Gravity.LEFT | Gravity.CENTER_VERTICAL, 40, 0, 40, 0));

            View activeLine = new View(context);
            activeLine.setBackground(ThemeColors.createRoundedBackground(AndroidUtilities.dp(100), 0xffffffff));
            // The filled segment starts at 40, like the track, and is 30 long, so it ends at 70.
            framelayout.addView(activeLine, LayoutParamsFactory.createFrame(30, 2, Gravity.LEFT | Gravity.CENTER_VERTICAL, 40, 0, 40, 0));

            View circle = new View(context);
            circle.setBackground(ThemeColors.createCircleBackground(AndroidUtilities.dp(10), 0xffffffff));
            // Left margin 65 with width 10 centers the knob on 70, the end of the filled segment.
            framelayout.addView(circle, LayoutParamsFactory.createFrame(10, 10, Gravity.LEFT | Gravity.CENTER_VERTICAL, 65, 0, 0, 0));

            TextView timeText = new TextView(context);
            timeText.setTextColor(0xffffffff);
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            timeText.setText("00:52");
            // The elapsed time sits at the left edge, inside the 40 margin the track leaves free;
            // the total time mirrors it on the right.
            framelayout.addView(timeText, LayoutParamsFactory.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 0, 0, 0, 0));

            TextView totalTimeText = new TextView(context);
            totalTimeText.setTextColor(0xffffffff);
            totalTimeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            totalTimeText.setText("10:00");
            framelayout.addView(totalTimeText, LayoutParamsFactory.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 0, 0, 0));

            return framelayout;
        }
    }

    /**
     * Last page, added without StepPageView, so it has no step number and no card; it shows only a
     * title and centered body text.
     */
    private static class DisclaimerView extends LinearLayout {
        public DisclaimerView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER_HORIZONTAL);

            TextView titleText = new TextView(context);
            titleText.setTextColor(ThemeColors.getColor("windowBackgroundWhitePrimaryText"));
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
            titleText.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            titleText.setText(LocaleUtils.getString(R.string.DownloadHelpDisclaimer));
            addView(titleText, LayoutParamsFactory.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 68, 0, 0));

            TextView contentText = new TextView(context);
            contentText.setTextColor(ThemeColors.getColor("windowBackgroundWhitePrimaryText"));
            contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            contentText.setText(LocaleUtils.getString(R.string.DownloadHelpDisclaimerContent));
            contentText.setGravity(Gravity.CENTER);
            addView(contentText, LayoutParamsFactory.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 20, 16, 20, 0));
        }
    }

    /**
     * Grid cell: a 48 icon at top margin 8 and a title from top margin 68, which leaves a gap of
     * 12 below the icon (8 + 48 = 56). VideoListAdapter writes to image and title directly when
     * binding.
     */
    private static class VideoItemView extends FrameLayout {
        private ImageView image;
        private TextView title;

        public VideoItemView(Context context) {
            super(context);
            image = new ImageView(context);
            addView(image, LayoutParamsFactory.createFrame(48, 48, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 8, 0, 0));

            title = new TextView(context);
            title.setTextColor(ThemeColors.getColor("windowBackgroundWhitePrimaryText"));
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            title.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            title.setLines(0);
            title.setMaxLines(0);
            title.setSingleLine(false);
            title.setEllipsize(null);
            // MATCH_PARENT width with centered text gravity centers the title within the cell,
            // even though the frame gravity is LEFT.
            addView(title, LayoutParamsFactory.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT, 0, 68, 0, 10));

            setPadding(0, AndroidUtilities.dp(5), 0, AndroidUtilities.dp(5));
        }
    }

    @Override
    protected String getPageName() {
        return "DownloadHelp";
    }

    /**
     * Pages are built anew in instantiateItem and removed in destroyItem, and the page view itself
     * serves as the key object, which is why isViewFromObject compares by identity.
     */
    private class HelpPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Must match the index 2 checks in createView, which treat the third page as the last.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are the index as text, for example "0" for the first page.
            return String.valueOf(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Context context = container.getContext();
            ViewGroup view = null;
            // Positions 0 and 1 become steps 1 and 2; any other position, which with 3 pages is
            // only 2, becomes the disclaimer.
            if (position == 0) {
                view = new StepPageView(context, 1,
                        LocaleUtils.getString(R.string.DownloadHelpVisitWebsite),
                        new SearchBarView(context));
            } else if (position == 1) {
                view = new StepPageView(context, 2,
                        LocaleUtils.getString(R.string.DownloadHelpTapToDownload),
                        new VideoPreviewView(context));
            } else {
                view = new DisclaimerView(context);
            }

            // A PagerAdapter adds its page to the container itself; ViewPager does not.
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
