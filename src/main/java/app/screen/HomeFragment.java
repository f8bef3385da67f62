/*
 * Builds the home screen as a vertical stack: a search bar at the top, a four-column grid of sites
 * in the middle and a how-to-download button at the bottom. The sites list is the state these
 * pieces share. reloadSites refills it from SiteUrls and notifies the adapter, the adapter draws
 * tiles from it, and openSite reads it by the tapped position. createView has to run before any
 * reload, because reloading touches siteAdapter, which createView sets. Between onStart and onStop
 * the fragment listens for SITES_CHANGED and reloads the grid on each such event.
 */
package app.screen;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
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

import analyzer.SiteUrls;

import browser.BrowserFragment;
import browser.SearchFragment;

import com.talmeria.videouget.MyApp;
import com.talmeria.videouget.R;
import com.talmeria.videouget.skeleton.BaseFragment;

import app.core.LocaleUtils;
import app.core.ThemeColors;

import help.HelpFragment;

import java.util.ArrayList;
import java.util.List;

import layout.LayoutParamsFactory;

import widgets.CustomRecyclerView;

import site.HelpItem;

import threading.AndroidUtilities;
import threading.NotificationCenter;

import ui.HowToDownloadView;

public class HomeFragment extends ForwardingFragment implements NotificationCenter.EventListener {

    /**
     * Working copy of the site list. It is cleared and refilled in place and never reassigned, so
     * the adapter and the click handler always read the same object.
     */
    private List<HelpItem> sites = new ArrayList<>();
    private SiteAdapter siteAdapter;
    private CustomRecyclerView siteGrid;
    private HowToDownloadView urlSearchButton;

    public HomeFragment(BaseFragment parent) {
        super(parent);
    }

    /**
     * Decides where a tapped site leads. A site with inBrowser set opens its URL in a
     * BrowserFragment, and any other site opens a HelpFragment that receives the whole item.
     */
    private void openSite(View view, int position) {
        // The position comes from the grid, so it indexes the grid's copy as of the last
        // reloadSites.
        HelpItem site = sites.get(position);
        // A site without a URL is reported instead of being opened
        if (TextUtils.isEmpty(site.url)) {
            // TextUtils.isEmpty is true for both a null and an empty url, so both cases end here.
            NotificationCenter.getInstance().postNotificationName(NotificationCenter.SITE_UNAVAILABLE);
        } else {
            if (site.inBrowser) {
                presentFragment(new BrowserFragment(site.url));
            } else {
                presentFragment(new HelpFragment(site));
            }
        }
    }

    /**
     * Clearing and then calling addAll keeps the same list object. notifyDataSetChanged redraws
     * every tile, since no finer change is tracked. This needs siteAdapter to be set already.
     */
    private void reloadSites() {
        sites.clear();
        sites.addAll(SiteUrls.getSites());
        siteAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onStart() {
        // The subscription is added here and removed in onStop, so SITES_CHANGED triggers reloads
        // only while the fragment is started.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.SITES_CHANGED);
        return super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.SITES_CHANGED);
    }

    @Override
    public void onEvent(int i, Object... objects) {
        // Any other event id is ignored.
        if (i == NotificationCenter.SITES_CHANGED) {
            reloadSites();
        }
    }

    @Override
    public View createView(Context context) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        fragmentView = root;

        FrameLayout searchBar = new FrameLayout(context);
        searchBar.setBackground(ThemeColors.createRoundBackground(AndroidUtilities.dp(4), ThemeColors.getColor("windowBackgroundWhite")));
        searchBar.setElevation(6);
        root.addView(searchBar, LayoutParamsFactory.createLinear(-1, 48, 20, 0, 20, 0));

        // The top margin is patched after addView because it depends on the status bar height,
        // known only at run time. It replaces the top margin the factory set with status bar
        // height plus dp(20).
        LinearLayout.LayoutParams searchParams = (LinearLayout.LayoutParams) searchBar.getLayoutParams();
        searchParams.topMargin = AndroidUtilities.statusBarHeight + AndroidUtilities.dp(20);
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the bar opens SearchFragment; the hint inside is only a label,
                // not an input.
                presentFragment(new SearchFragment());
            }
        });

        ImageView searchPin = new ImageView(context);
        searchPin.setScaleType(ImageView.ScaleType.CENTER);
        searchPin.setImageResource(R.drawable.ic_search);
        searchPin.setColorFilter(new PorterDuffColorFilter(ThemeColors.getColor("actionBarDefaultIcon"), PorterDuff.Mode.MULTIPLY));
        // Because | binds tighter than ?:, the right-to-left case gets Gravity.RIGHT alone, and
        // only the left-to-right case adds CENTER_VERTICAL.
        searchBar.addView(searchPin, LayoutParamsFactory.createFrame(48, 48, LocaleUtils.isRTL ? Gravity.RIGHT : Gravity.LEFT | Gravity.CENTER_VERTICAL, 0, 0, 0, 0));

        TextView searchHint = new TextView(context);
        searchHint.setTextColor(ThemeColors.getColor("actionBarDefaultSearchPlaceholder"));
        searchHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        searchHint.setEllipsize(TextUtils.TruncateAt.END);
        searchHint.setGravity((LocaleUtils.isRTL ? Gravity.RIGHT : Gravity.LEFT));
        searchHint.setLines(1);
        searchHint.setMaxLines(1);
        searchHint.setText(LocaleUtils.getString(R.string.SearchOrTypeUrl));
        // Side insets of 48 match the icon's width of 48, so the hint clears the icon whichever
        // side it sits on.
        searchBar.addView(searchHint, LayoutParamsFactory.createFrame(-1, -2, Gravity.CENTER_VERTICAL, 48, 0, 48, 0));

        siteGrid = new CustomRecyclerView(context);
        siteGrid.setClipToPadding(true);
        // Four columns. Overriding isLayoutRTL makes the column order follow LocaleUtils.isRTL
        // instead of the view's own layout direction.
        siteGrid.setLayoutManager(new GridLayoutManager(getFragmentContext(), 4) {
            @Override
            protected boolean isLayoutRTL() {
                return LocaleUtils.isRTL;
            }
        });
        siteGrid.setHorizontalScrollBarEnabled(false);
        siteGrid.setVerticalScrollBarEnabled(false);
        siteGrid.setPadding(0, AndroidUtilities.dp(15), 0, 0);
        // A height of 0 with weight 1 gives the grid all the height left between the search bar
        // and the bottom button.
        root.addView(siteGrid, LayoutParamsFactory.createLinearWeight(-1, 0, 1f));
        // The adapter is set before the reloadSites call at the end of createView, which depends
        // on it.
        siteGrid.setAdapter(siteAdapter = new SiteAdapter());
        siteGrid.setOnItemClickListener((view, position) -> openSite(view, position));

        urlSearchButton = new HowToDownloadView(context);
        urlSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtilities.showUrlDialog(getParentActivity(), 1);
            }
        });
        root.addView(urlSearchButton, LayoutParamsFactory.createLinearGravity(-2, -2, Gravity.CENTER_HORIZONTAL, 0, 20, 0, 20));

        // Fills the grid once the view exists; after this, the grid changes only through
        // SITES_CHANGED.
        reloadSites();

        return fragmentView;
    }

    @Override
    protected String getTitleKey() {
        return "Home";
    }

    @Override
    public boolean hasBackButton() {
        return false;
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        return false;
    }

    /**
     * One grid cell: an icon centred at the top with its title underneath.
     */
    private static class SiteTile extends FrameLayout {

        private TextView label;
        private ImageView icon;

        public SiteTile(Context context) {
            super(context);

            icon = new ImageView(context);
            // The icon is 52 square and placed 8 from the top, so its bottom edge is at 60.
            addView(icon, LayoutParamsFactory.createFrame(52, 52, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 8, 0, 0));

            label = new TextView(context);
            label.setTextColor(ThemeColors.getColor("windowBackgroundWhitePrimaryText"));
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            label.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            label.setLines(0);
            label.setMaxLines(0);
            label.setSingleLine(false);
            label.setEllipsize(null);
            // A top margin of 68 is the icon offset 8 plus the icon height 52 plus a gap of 8, so
            // the title starts just below the icon. The title may wrap onto several lines and is
            // never ellipsized.
            addView(label, LayoutParamsFactory.createFrame(-1, -2, Gravity.LEFT, 0, 68, 0, 10));

            setPadding(0, AndroidUtilities.dp(5), 0, AndroidUtilities.dp(5));
        }
    }

    private class SiteAdapter extends CustomRecyclerView.BaseAdapter {
        @Override
        public boolean canHold(RecyclerView.ViewHolder holder) {
            return true;
        }

        @Override
        public int getItemCount() {
            return sites.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder wraps a SiteTile created in onCreateViewHolder, so this cast holds.
            SiteTile tile = (SiteTile) holder.itemView;
            HelpItem site = sites.get(position);

            tile.label.setText(site.title);

            // Glide is bound to the application context, so the load follows the application's
            // lifecycle rather than this fragment's. CenterCrop first fills the square, then
            // CircleCrop masks it to a circle.
            com.bumptech.glide.Glide.with(MyApp.applicationContext)
                    .load(site.icon)
                    .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new com.bumptech.glide.load.resource.bitmap.CircleCrop())
                    .into(tile.icon);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            SiteTile tile = new SiteTile(parent.getContext());
            // The tile takes the full cell width, and its height comes from its content.
            tile.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
            return new CustomRecyclerView.CellViewHolder(tile);
        }
    }
}
