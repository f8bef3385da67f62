/*
 * Builds a bottom sheet where the user picks one of a video's formats and queues it for download.
 * The constructor copies the formats and preselects the last one. It then builds the header, a
 * thumbnail area that also holds a banner, a three-column format grid and a download bar. A click
 * on the bar passes through a storage-permission check, an optional review prompt and an ad path
 * chosen by AdManager. It then hands videoInfo and the selected format to DownloadManager2 and
 * dismisses. The fields selectedIndex, needsUpgrade and hasFileSizes are shared by the grid
 * adapter, the free-download icon and the download path.
 */
package app.download;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.talmeria.videouget.MyApp;
import com.talmeria.videouget.R;
import com.talmeria.videouget.skeleton.AlertDialog;
import com.talmeria.videouget.skeleton.BaseBottomSheet;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import ads2.AdManager;
import app.core.AppLogger;
import app.core.AppPrefs;
import app.core.LocaleUtils;
import app.core.ThemeColors;
import layout.LayoutParamsFactory;
import model.LinkError;
import review.ReviewManager;
import threading.AndroidUtilities;
import widgets.CustomRecyclerView;
import widgets.GridSpacingDecoration;

/**
 * All views are built and wired in the constructor; apart from dismiss, the behaviour lives in
 * private helpers that the click listeners call.
 */
public class DownloadDialog extends BaseBottomSheet {

    private TextView titleView;
    private TextView networkView;
    private FrameLayout thumbnailContainer;
    private ImageView thumbnailView;
    private ImageView freeDownloadIcon;
    private FormatAdapter adapter;

    /**
     * Copy of videoInfo.formats that the grid, the selection and the download all index into; it
     * stays empty when the video has no format list.
     */
    private List<LinkError.Format> formats = new ArrayList<>();
    /**
     * Its title is shown in the header, and applyRename overwrites it; this is the same object
     * finishWithSelection hands to DownloadManager2.
     */
    private LinkError videoInfo;

    /**
     * Set only once, by evaluateUpgrade, and never reset; when true, every ad path and every PRO
     * or free-download marker is skipped.
     */
    private boolean needsUpgrade;
    /**
     * True when at least one format reports a size; it decides for the whole grid whether cells
     * show a size line, so a cell with size 0 then shows "-".
     */
    private boolean hasFileSizes;
    /**
     * Either -1 (no formats) or a valid index into formats; the download bar returns early on -1,
     * which keeps finishWithSelection from reading a bad index.
     */
    private int selectedIndex = -1;
    /**
     * Counts permission requests for this dialog instance only; it starts at zero for each new
     * dialog, while the skip time it leads to is stored in AppPrefs.
     */
    private int permissionRequestCount;

    /**
     * Filled by the banner loader and destroyed in dismiss(). It stays null if no banner ever
     * reports back.
     */
    private AdView banner;

    public DownloadDialog(final Activity activity, LinkError videoInfo) {
        super(activity, false);

        setCancelableOnTouchOutside(false);
        setFullScreen(false);
        setPeekHeight(100);
        setHandleVisible(true);
        setSheetBackground(ThemeColors.color("windowBackgroundWhite"));

        this.videoInfo = videoInfo;
        // Runs after videoInfo is assigned and before updateFreeDownloadIcon and any cell binding,
        // because both of those read needsUpgrade.
        evaluateUpgrade();

        List<LinkError.Format> videoFormats = videoInfo.formats;
        if (videoFormats != null) {
            formats.addAll(videoFormats);
            // The last format is preselected; with three formats selectedIndex becomes 2, and with
            // an empty list it becomes -1.
            selectedIndex = formats.size() - 1;
            for (LinkError.Format format : formats) {
                // Stops at the first format with a positive size; one such format is enough to
                // show size lines in every cell.
                if (format.size > 0) {
                    hasFileSizes = true;
                    break;
                }
            }
        }

        // Everything sits in one vertical LinearLayout inside this scroll view, so the sheet can
        // scroll when the grid grows taller than the screen.
        NestedScrollView scrollView = new NestedScrollView(activity);
        scrollView.setVerticalScrollBarEnabled(false);
        setCustomView(scrollView);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(layout);

        titleView = new TextView(activity);
        titleView.setTextColor(ThemeColors.color("windowBackgroundWhitePrimaryText"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(LocaleUtils.isRtl ? Gravity.RIGHT : Gravity.LEFT);
        titleView.setMaxLines(2);
        titleView.setText(videoInfo.title);
        layout.addView(titleView, LayoutParamsFactory.createWithMargins(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 14, 14, 14, 0));

        LinearLayout headerRow = new LinearLayout(activity);
        headerRow.setOrientation(LinearLayout.HORIZONTAL);
        headerRow.setGravity(Gravity.CENTER_VERTICAL);
        layout.addView(headerRow, LayoutParamsFactory.createWithMargins(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 14, 8, 14, 14));

        networkView = new TextView(activity);
        networkView.setTextColor(ThemeColors.color("windowBackgroundWhitePrimaryText"));
        networkView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        networkView.setEllipsize(TextUtils.TruncateAt.END);
        networkView.setGravity(LocaleUtils.isRtl ? Gravity.RIGHT : Gravity.LEFT);
        networkView.setLines(1);
        networkView.setMaxLines(1);
        // Must come after networkView is created, since it writes the text; the network type is
        // read only this once and is not refreshed while the sheet is open.
        updateNetworkType();
        headerRow.addView(networkView, LayoutParamsFactory.createSimple(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout renameButton = new LinearLayout(activity);
        renameButton.setBackground(ThemeColors.roundRectDrawable(
                AndroidUtilities.dp(100),
                ThemeColors.color("windowBackgroundGray"),
                ThemeColors.shadeColor(ThemeColors.color("windowBackgroundGray"), 1.5f)));
        renameButton.setPadding(
                AndroidUtilities.dp(6), AndroidUtilities.dp(4),
                AndroidUtilities.dp(8), AndroidUtilities.dp(4));
        headerRow.addView(renameButton, LayoutParamsFactory.createWithMargins(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 10, 0, 0, 0));

        ImageView renameIcon = new ImageView(activity);
        renameIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        renameIcon.setImageResource(R.drawable.ic_rename);
        renameIcon.setColorFilter(new PorterDuffColorFilter(
                ThemeColors.color("windowBackgroundWhitePrimaryText"), PorterDuff.Mode.MULTIPLY));
        renameButton.addView(renameIcon, LayoutParamsFactory.createSizedGravity(14, 14,
                Gravity.LEFT | Gravity.CENTER_VERTICAL));

        TextView renameLabel = new TextView(activity);
        renameLabel.setTextColor(ThemeColors.color("windowBackgroundWhitePrimaryText"));
        renameLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        renameLabel.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        renameLabel.setEllipsize(TextUtils.TruncateAt.END);
        renameLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        renameLabel.setLines(1);
        renameLabel.setMaxLines(1);
        renameLabel.setText(LocaleUtils.getString(R.string.Rename));
        renameButton.addView(renameLabel, LayoutParamsFactory.createGravityWithMargins(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                Gravity.LEFT | Gravity.CENTER_VERTICAL, 4, 0, 0, 0));

        renameButton.setOnClickListener(v -> showRenameDialog(activity));

        View divider = new View(activity);
        divider.setBackgroundColor(ThemeColors.color("windowBackgroundWhiteDivider"));
        layout.addView(divider);
        // The divider is added without params, so LinearLayout supplies defaults, which are then
        // cast and changed in place; its height of 1 is a raw pixel and is not passed through
        // AndroidUtilities.dp.
        LinearLayout.LayoutParams dividerParams = (LinearLayout.LayoutParams) divider.getLayoutParams();
        dividerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dividerParams.height = 1;

        thumbnailContainer = new FrameLayout(activity);
        // This container holds both the thumbnail and whatever the banner loader puts in it.
        layout.addView(thumbnailContainer, LayoutParamsFactory.createWithMargins(
                LinearLayout.LayoutParams.MATCH_PARENT, 240, 14, 14, 14, 14));

        thumbnailView = new ImageView(activity);
        // Glide shows a grey placeholder until the thumbnail arrives, then crops it to fill the
        // view and rounds its corners.
        Glide.with(getContext())
                .load(videoInfo.thumbnailUrl)
                .placeholder(new ColorDrawable(ThemeColors.color("windowBackgroundGray")))
                .transform(new CenterCrop(), new RoundedCorners(8))
                .into(thumbnailView);
        thumbnailContainer.addView(thumbnailView, LayoutParamsFactory.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The callback keeps the AdView so that dismiss can destroy it; if no AdView is ever
        // delivered, banner stays null and dismiss skips it.
        AdManager.getInstance().bannerModule.loadBanner(
                activity, thumbnailContainer,
                1,
                adView -> banner = adView
        );

        CustomRecyclerView recyclerView = new CustomRecyclerView(activity);
        // isLayoutRTL is overridden so the grid order follows the app's LocaleUtils.isRtl flag and
        // not the view's layout direction.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(), 3) {
            @Override
            protected boolean isLayoutRTL() {
                return LocaleUtils.isRtl;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        // The span count given to the decoration matches the grid's three columns, so spacing is
        // computed per column.
        recyclerView.addItemDecoration(new GridSpacingDecoration(3,
                AndroidUtilities.dp(10), AndroidUtilities.dp(10), false));
        recyclerView.setHorizontalScrollBarEnabled(false);
        recyclerView.setVerticalScrollBarEnabled(false);

        adapter = new FormatAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        layout.addView(recyclerView, LayoutParamsFactory.createWithMargins(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 14, 0, 14, 0));

        // The whole grid is rebound so the old cell loses its highlight and the new one gains it;
        // the icon is refreshed because its visibility depends on the selected format's height.
        recyclerView.setOnItemClickListener((view, index) -> {
            selectedIndex = index;
            updateFreeDownloadIcon();
            adapter.notifyDataSetChanged();
        });

        LinearLayout downloadBar = new LinearLayout(activity);
        downloadBar.setOrientation(LinearLayout.HORIZONTAL);
        downloadBar.setGravity(Gravity.CENTER);
        downloadBar.setBackground(ThemeColors.roundRectDrawable(
                AndroidUtilities.dp(4),
                ThemeColors.color("primary"),
                ThemeColors.color("listSelectorSDK21")));
        layout.addView(downloadBar, LayoutParamsFactory.createGravityWithMargins(
                LinearLayout.LayoutParams.MATCH_PARENT, 46, Gravity.TOP,
                14, 14, 14, 8));

        freeDownloadIcon = new ImageView(activity);
        freeDownloadIcon.setScaleType(ImageView.ScaleType.CENTER);
        freeDownloadIcon.setImageResource(R.drawable.ic_ad_video);
        freeDownloadIcon.setColorFilter(new PorterDuffColorFilter(
                ThemeColors.color("windowBackgroundDarkPrimaryText"), PorterDuff.Mode.MULTIPLY));
        // Sets the icon's first visibility from the preselected format; after this it changes only
        // on a grid click.
        updateFreeDownloadIcon();
        downloadBar.addView(freeDownloadIcon, LayoutParamsFactory.createSimple(48, 48));

        TextView downloadLabel = new TextView(activity);
        downloadLabel.setTextColor(ThemeColors.color("windowBackgroundDarkPrimaryText"));
        downloadLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        downloadLabel.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        downloadLabel.setEllipsize(TextUtils.TruncateAt.END);
        downloadLabel.setLines(1);
        downloadLabel.setMaxLines(1);
        downloadLabel.setText(LocaleUtils.getString(R.string.FreeDownload));
        downloadBar.addView(downloadLabel, LayoutParamsFactory.createSimple(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        downloadBar.setOnClickListener(v -> {
            // Without formats there is nothing to download.
            if (selectedIndex < 0) {
                return;
            }
            // Above Android Q the download starts without asking for write permission; on Q and
            // below it starts at once only if the permission is already granted.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q || activity.checkSelfPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                startDownload(activity);
                return;
            }
            // Flow on Q and below without permission: first click requests it (count 1), second
            // click requests again (count 2), third click stores now plus one day and downloads.
            // Until that stored time passes, any click downloads at once, even in a new dialog.
            long skipUntil = AppPrefs.getLong2("skip_download_write_permission_time");
            if (skipUntil > System.currentTimeMillis()) {
                startDownload(activity);
            } else if (permissionRequestCount >= 2) {
                // After two requests, stop asking for the permission for a day
                AppPrefs.putLong2("skip_download_write_permission_time",
                        System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS);
                startDownload(activity);
            } else {
                // A request returns without downloading; the download starts only on a later click
                // on the bar.
                activity.requestPermissions(
                        new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 5);
                permissionRequestCount++;
            }
        });

        // Logged once per dialog, when it is constructed, with the video id.
        AppLogger.logInfo(3002, videoInfo.id);
    }

    /**
     * All three tests must hold. The tags are non-empty, the lowercased tags do not contain the
     * current locale tag as a substring, and AdManager reports isSnaEnabled. Only then is
     * needsUpgrade set; otherwise it keeps its false default.
     */
    private void evaluateUpgrade() {
        if (!TextUtils.isEmpty(videoInfo.localeTags)
                && !videoInfo.localeTags.toLowerCase().contains(LocaleUtils.getLocaleTag(false))
                && AdManager.getInstance().isSnaEnabled()) {
            needsUpgrade = true;
        }
    }

    private void startDownload(final Activity activity) {
        // When requestReview returns true, chooseDownloadMode is left to the callback passed here;
        // otherwise it runs at once, so the download path always goes through chooseDownloadMode.
        if (ReviewManager.getInstance().requestReview(activity, 2, () -> chooseDownloadMode(activity))) {
            return;
        }
        chooseDownloadMode(activity);
    }

    /**
     * needsUpgrade skips ads entirely. Otherwise ad type 1 leads to the interstitial path, 2 to
     * the rewarded path, and any other value downloads directly.
     */
    private void chooseDownloadMode(Activity activity) {
        if (needsUpgrade) {
            finishWithSelection();
            return;
        }
        int adType = AdManager.getInstance().getDownloadAdType();
        if (adType == 1) {
            showInterstitialThenFinish(activity);
        } else if (adType == 2) {
            showRewardedThenFinish(activity);
        } else {
            finishWithSelection();
        }
    }

    /**
     * Expects selectedIndex to be valid, which the bar's early return ensures. Dismissing here
     * also destroys the banner through the overridden dismiss.
     */
    private void finishWithSelection() {
        DownloadManager2.getInstance().addLinkTaskAsync(videoInfo, formats.get(selectedIndex));
        dismiss();
    }

    private void showInterstitialThenFinish(Activity activity) {
        // Any result other than 1 skips the ad. A result of -1 also starts loading ad 2 on the module
        // before the download proceeds.
        int result = AdManager.getInstance().checkDownloadInterstitial();
        if (result != 1) {
            if (result == -1) {
                AdManager.getInstance().downloadInterstitialModule.load(2);
            }
            finishWithSelection();
            return;
        }
        // The download is queued and the sheet dismissed right away. The ad is shown 200 ms later,
        // and only if the activity is still there and not finishing.
        AndroidUtilities.postDelayed(() -> {
            if (activity != null && !activity.isFinishing()) {
                AdManager.getInstance().downloadInterstitialModule.show(activity, 2);
            }
        }, 200);
        finishWithSelection();
    }

    private void showRewardedThenFinish(Activity activity) {
        // checkRewardedAd is called with the same format height used for the PRO badge and the
        // free-download icon, so those markers match whether this path shows an ad.
        LinkError.Format format = formats.get(selectedIndex);
        int result = AdManager.getInstance().checkRewardedAd(format.height);
        if (result != 1) {
            if (result == -1) {
                AdManager.getInstance().downloadRewardedModule.load(3);
            }
            finishWithSelection();
            return;
        }
        // When the ad is shown, the download is queued only from the reward callback; when show
        // returns false, it is queued straight away.
        boolean shown = AdManager.getInstance().downloadRewardedModule.show(
                activity,
                3,
                new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        finishWithSelection();
                    }
                }
        );
        if (!shown) {
            finishWithSelection();
        }
    }

    /**
     * Reads the app-wide NetworkInfo snapshot in MyApp. Mobile and Wi-Fi get localized labels, and
     * a null or disconnected network is also labelled Mobile. The chosen label is placed into the
     * NetworkType format string.
     */
    private void updateNetworkType() {
        String networkText;
        NetworkInfo networkInfo = MyApp.networkInfo;
        if (networkInfo != null && networkInfo.isConnected()) {
            networkText = networkInfo.getTypeName();
            // Other types keep the system type name.
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    networkText = LocaleUtils.getString(R.string.Mobile);
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    networkText = LocaleUtils.getString(R.string.WiFi);
                    break;
            }
        } else {
            networkText = LocaleUtils.getString(R.string.Mobile);
        }
        networkView.setText(LocaleUtils.getFormattedString(R.string.NetworkType, networkText));
    }

    /**
     * Opens an edit box prefilled with the current title. Save and the keyboard's Done action both
     * go through applyRename, and closing the dialog in any way hides the keyboard.
     */
    private void showRenameDialog(Activity activity) {
        AlertDialog.DialogBuilder builder = new AlertDialog.DialogBuilder(activity);
        builder.setTitle(LocaleUtils.getString(R.string.Rename));

        FrameLayout container = new FrameLayout(activity);
        EditText input = new EditText(activity);
        input.setTextColor(ThemeColors.color("windowBackgroundWhitePrimaryText"));
        input.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        input.setMaxLines(1);
        input.setLines(1);
        input.setSingleLine(true);
        input.setGravity(LocaleUtils.isRtl ? Gravity.RIGHT : Gravity.LEFT);
        input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        input.setHint(LocaleUtils.getString(R.string.Name));
        input.setBackground(ThemeColors.editTextBackground(activity, true));
        input.setPadding(0, AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8));
        // Focus and the keyboard are requested while the input is being built, before the dialog
        // is shown.
        input.requestFocus();
        AndroidUtilities.showKeyboard(input);
        container.addView(input, LayoutParamsFactory.createWeightedWithMargins(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0, 23, 12, 23, 21));
        input.setText(videoInfo.title);
        // Puts the cursor after the prefilled title so typing adds to its end.
        input.setSelection(input.getText().toString().length());
        builder.setView(container);

        // One listener serves both the Save button and the editor action, so both save paths
        // behave the same.
        DialogInterface.OnClickListener confirmListener = (dialog, which) ->
                applyRename(input, dialog, which);

        builder.setPositiveButton(LocaleUtils.getString(R.string.Save), confirmListener);
        builder.setNegativeButton(LocaleUtils.getString(R.string.Cancel), null);
        builder.setOnDismissListener(dialog -> hideKeyboard(input, dialog));

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // Attached after show because handleEditorAction checks whether the created dialog is
        // showing.
        input.setOnEditorActionListener((view, actionId, event) ->
                handleEditorAction(alertDialog, confirmListener, view, actionId, event));
    }

    /**
     * Stores the text exactly as typed, with no trimming or length check, in videoInfo and the
     * header, then closes the rename dialog; the which argument is not read.
     */
    private void applyRename(EditText input, DialogInterface dialog, int which) {
        if (input.getText() == null) {
            return;
        }
        videoInfo.title = input.getText().toString();
        titleView.setText(videoInfo.title);
        dialog.dismiss();
    }

    private static void hideKeyboard(EditText input, DialogInterface dialog) {
        AndroidUtilities.hideKeyboard(input);
    }

    /**
     * Treats the IME Done action or an Enter key event as Save. It returns false, leaving default
     * handling, for other keys or when the dialog is no longer showing; which is passed as 0.
     */
    private static boolean handleEditorAction(AlertDialog dialog, DialogInterface.OnClickListener listener,
                                              TextView view, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_DONE && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
            return false;
        }
        if (!dialog.isShowing()) {
            return false;
        }
        listener.onClick(dialog, 0);
        return true;
    }

    /**
     * Hides the icon when the selection is out of range, for example -1 with no formats. Otherwise
     * it shows the icon under the same test the adapter uses for the PRO badge.
     */
    private void updateFreeDownloadIcon() {
        if (selectedIndex < 0 || selectedIndex > formats.size() - 1) {
            freeDownloadIcon.setVisibility(View.GONE);
            return;
        }
        LinkError.Format selectedFormat = formats.get(selectedIndex);
        freeDownloadIcon.setVisibility(!needsUpgrade
                && AdManager.getInstance().checkRewardedAd(selectedFormat.height) == 1
                ? View.VISIBLE : View.GONE);
    }

    @Override
    public void dismiss() {
        // The sheet is dismissed first, then the banner, if any, is destroyed.
        super.dismiss();
        if (banner != null) {
            banner.destroy();
        }
    }

    /**
     * Reads formats, selectedIndex, hasFileSizes and needsUpgrade straight from the dialog, so any
     * change to them needs a notifyDataSetChanged to appear.
     */
    private class FormatAdapter extends CustomRecyclerView.BaseAdapter {

        @Override
        public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
            // Returning true tells RecyclerView to recycle the cell even if it has transient
            // state.
            return true;
        }

        @Override
        public int getItemCount() {
            return formats.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LinkError.Format format = formats.get(position);
            FormatItemView itemView = (FormatItemView) holder.itemView;

            // Format type 1 is labelled Music. A non-zero height gets the resolution string, for
            // example height 720 formatted into HeightResolution, and anything else is labelled
            // Video.
            String title;
            if (format.type == 1) {
                title = LocaleUtils.getString(R.string.Music);
            } else if (format.height != 0) {
                title = LocaleUtils.getFormattedString(R.string.HeightResolution, format.height);
            } else {
                title = LocaleUtils.getString(R.string.Video);
            }

            // The size text is shown only when hasFileSizes is true, so "-" appears only next to
            // cells that do have sizes.
            String size = format.size == 0 ? "-" : AndroidUtilities.formatSize(format.size);
            itemView.bind(title, size, hasFileSizes);
            itemView.setSelected(position == selectedIndex);
            itemView.setProVisible(!needsUpgrade
                    && AdManager.getInstance().checkRewardedAd(format.height) == 1);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FormatItemView itemView = new FormatItemView(parent.getContext());
            // Each cell is 64 dp tall and as wide as its grid column.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(64)));
            return new CustomRecyclerView.CellViewHolder(itemView);
        }
    }

    /**
     * Grid cell with a centred title and size line and a PRO badge pinned to the top-left corner.
     */
    private static class FormatItemView extends FrameLayout {

        private TextView titleView;
        private TextView subtitleView;
        private TextView proBadge;

        public FormatItemView(Context context) {
            super(context);

            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setGravity(Gravity.CENTER);
            addView(content, LayoutParamsFactory.createSimple(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            titleView = new TextView(context);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            titleView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            titleView.setGravity(Gravity.CENTER_HORIZONTAL);
            content.addView(titleView, LayoutParamsFactory.createSimple(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            subtitleView = new TextView(context);
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            subtitleView.setGravity(Gravity.CENTER_HORIZONTAL);
            content.addView(subtitleView, LayoutParamsFactory.createWithMargins(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 2, 0, 0));

            proBadge = new TextView(context);
            proBadge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
            proBadge.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            proBadge.setTextColor(ThemeColors.color("windowBackgroundDarkPrimaryText"));
            proBadge.setText("PRO");
            proBadge.setPadding(AndroidUtilities.dp(4), AndroidUtilities.dp(2),
                    AndroidUtilities.dp(4), AndroidUtilities.dp(2));

            int cornerDp = AndroidUtilities.dp(4);
            proBadge.setBackground(ThemeColors.roundCornersBackground(
                    cornerDp, cornerDp, 0, 0, cornerDp, cornerDp, 0, 0,
                    ThemeColors.color("primary")));
            // The badge starts hidden; setProVisible switches it only between VISIBLE and
            // INVISIBLE, never GONE.
            proBadge.setVisibility(View.INVISIBLE);

            addView(proBadge, LayoutParamsFactory.createGravity(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));

            // Applies the unselected background and text colours up front, since the text views
            // get no colour anywhere else.
            setSelected(false);
        }

        /**
         * With hasFileSizes false, the size line is removed with GONE so the title stays centred
         * alone.
         */
        public void bind(String title, String size, boolean hasFileSizes) {
            titleView.setText(title);
            if (hasFileSizes) {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(size);
            } else {
                subtitleView.setVisibility(View.GONE);
            }
        }

        public void setProVisible(boolean visible) {
            proBadge.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

        /**
         * Shows selection by swapping the background and the colour of both texts;
         * super.setSelected is not called, so the view's own selected state is left unchanged.
         */
        @Override
        public void setSelected(boolean selected) {
            String colorKey;

            if (selected) {
                setBackground(ThemeColors.roundRectDrawable(
                        AndroidUtilities.dp(4),
                        ThemeColors.color("primary_lite"),
                        ThemeColors.color("listSelectorSDK21")));
                colorKey = "primary";
            } else {
                setBackground(ThemeColors.roundRectDrawable(
                        AndroidUtilities.dp(4),
                        ThemeColors.color("windowBackgroundGray"),
                        ThemeColors.color("listSelectorSDK21")));
                colorKey = "windowBackgroundWhitePrimaryText";
            }
            titleView.setTextColor(ThemeColors.color(colorKey));
            subtitleView.setTextColor(ThemeColors.color(colorKey));
        }
    }
}
