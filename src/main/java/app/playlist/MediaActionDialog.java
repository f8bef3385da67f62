/*
 * Builds a bottom-sheet action menu for media entries and turns menu taps into calls on an
 * ActionHandler. The constructor lays out an optional header above one IconTextView row per
 * MenuItem. The header holds a thumbnail, a title, and either a row of three info labels or one
 * subtitle. Static factories pick a menu list through the build helpers, which map action ids to
 * labels and icons in createMenuItems. bindActions then installs a listener that looks up the
 * tapped row's id in menuItems, calls the matching handler method and dismisses the sheet. Handler
 * subclasses supply a single item or a list of items, and the default action bodies prefer the
 * single item when both are present.
 */
package app.playlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.talmeria.videouget.MainActivity;
import com.talmeria.videouget.MyApp;
import com.talmeria.videouget.R;
import com.talmeria.videouget.skeleton.BaseBottomSheet;

import app.core.LocaleUtils;
import app.core.ThemeColors;
import app.download.DownloadManager2;
import app.download2.DownloadItem;
import app.medialist.PlayListFragment;
import app.ui.IconTextView;
import browser.BrowserFragment;
import downloads.ImageItem;
import downloads.MediaItem;
import downloads.TransferBatch;
import downloads.VideoItem;
import layout.LayoutParamsFactory;
import files.FileUtil;
import threading.AndroidUtilities;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Header view fields stay null when the dialog is built without a header. menuRows and menuItems
 * are index-aligned, so a row's position in menuRows is the index into menuItems that the click
 * listener reports.
 */
public class MediaActionDialog extends BaseBottomSheet
{
    /**
     * Receives the zero-based position of the tapped row, not the action id; bindActions converts
     * the position through menuItems.
     */
    public interface OnActionSelectedListener
    {
        void onItemSelected(int position);
    }

    /**
     * Set only when a header is passed to the constructor; applyTheme uses these fields without
     * null checks, so it needs a dialog that was built with a header.
     */
    private TextView titleView;
    private TextView sizeView;
    private TextView dateView;
    private TextView durationView;
    private View sizeDivider;
    private View dateDivider;
    private View headerDivider;
    /**
     * One row per entry of menuItems, in the same order; applyTheme walks this array to recolor
     * icons and labels.
     */
    private IconTextView[] menuRows;
    /**
     * Holds the reference passed to the constructor; bindActions indexes it with the row position
     * to recover the action id.
     */
    private List<MenuItem> menuItems;
    private OnActionSelectedListener itemListener;
    private boolean isDark;

    /**
     * These are theme keys passed to ThemeColors.getColor, not colors. The constructor reads them
     * while building views, so these defaults decide the initial colors until applyTheme replaces
     * them.
     */
    private String primaryTextAttr = "windowBackgroundWhitePrimaryText";
    private String secondaryTextAttr = "windowBackgroundWhiteSecondaryText";
    private String dividerAttr = "windowBackgroundWhiteDivider";
    private String iconAttr = "windowBackgroundWhiteIcon";
    private String itemTextAttr = "windowBackgroundWhitePrimaryText";

    /**
     * Pairs an action id with the label and icon resource a menu row shows; the id, not the list
     * position, decides which handler method bindActions calls.
     */
    public static class MenuItem
    {
        public int id;
        public String label;
        public int iconRes;

        public MenuItem(int id, String label, int iconRes)
        {
            this.id = id;
            this.label = label;
            this.iconRes = iconRes;
        }
    }

    /**
     * The constructor picks the thumbnail source in this order: item, then thumbnailUrl, then icon
     * when iconRes is 0, else iconRes. A non-empty title or subtitle overrides text derived from
     * item. isDownload and the item's class pick the large or compact layout.
     */
    public static class MenuHeader {
        public MediaItem item;
        public String thumbnailUrl;
        public String title;
        public String subtitle;
        public boolean isDownload;
        public Drawable icon;
        public int iconRes;
        /**
         * Zero means no tint; any other value is applied to the thumbnail as a MULTIPLY color
         * filter.
         */
        public int tintColor;

        public MenuHeader() {
        }

        public MenuHeader(MediaItem mediaItem) {
            item = mediaItem;
        }

        public MenuHeader(String thumbnailUrl, String title, String subtitle) {
            this.thumbnailUrl = thumbnailUrl;
            this.title = title;
            this.subtitle = subtitle;
        }
    }

    /**
     * Uses the light list selector for the rows.
     */
    public MediaActionDialog(Context context, MenuHeader header, List<MenuItem> items) {
        this(context, header, items, false);
    }

    /**
     * Builds the whole view tree at once, so header and items must be complete before
     * construction; entries added to the list later get no row. With a null header only the menu
     * rows are built, and a null items list throws when menuRows is sized.
     */
    public MediaActionDialog(Context context, MenuHeader header, List<MenuItem> items, boolean isDarkTheme) {
        super(context, false);

        menuItems = items;
        isDark = isDarkTheme;

        setApplyBottomPadding(false);
        setApplyTopPadding(false);
        setUseFastDismiss(true);
        setMaxHeightPercent(100);

        // The scroll view lets a long menu scroll inside the sheet. It holds a single vertical
        // LinearLayout because a NestedScrollView accepts only one direct child.
        NestedScrollView scrollView = new NestedScrollView(context);
        scrollView.setVerticalScrollBarEnabled(false);
        setCustomView(scrollView);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(root);

        // Header
        if (header != null)
        {
            FrameLayout headerLayout = new FrameLayout(context);
            // Margins of 14 on all four sides around the header block.
            root.addView(headerLayout, LayoutParamsFactory.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 14, 14, 14, 14));

            // Defaults for the large layout used by downloads and videos: a 120 by 68 thumbnail
            // and a two-line title.
            int thumbSize = 120;
            int downloadThumbSize = 48;
            int thumbHeightSize = 68;
            int titleSize = 14;
            int subtitleSize = 12;
            int progressMarginTop = 46;
            // Items that are neither downloads nor videos get a compact single-line header
            boolean isLocalFile = !header.isDownload && !(header.item instanceof VideoItem);
            // In the compact case the thumbnail is 48 by 48 because finalThumbSize and the height
            // argument below both take downloadThumbSize; the thumbSize and thumbHeightSize
            // assignments here hold the same value.
            if (isLocalFile)
            {
                thumbSize = 48;
                thumbHeightSize = 48;
                titleSize = 16;
                progressMarginTop = 24;
                subtitleSize = 14;
            }

            // Example: for a video, finalThumbSize is 120 and the thumbnail is 120 by 68; for a
            // folder header with no item it is 48 by 48.
            int finalThumbSize = isLocalFile ? downloadThumbSize : thumbSize;
            ImageView iconView = new ImageView(context);
            if (header.tintColor != 0)
                iconView.setColorFilter(new PorterDuffColorFilter(header.tintColor, PorterDuff.Mode.MULTIPLY));
            // The thumbnail sits at the top of the start edge: right in RTL locales, left
            // otherwise.
            headerLayout.addView(iconView, LayoutParamsFactory.createFrame(finalThumbSize, isLocalFile ? downloadThumbSize : thumbHeightSize, (LocaleUtils.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP));

            titleView = new TextView(context);
            titleView.setTextColor(ThemeColors.getColor(primaryTextAttr));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleSize);
            titleView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setGravity(LocaleUtils.isRTL ? Gravity.RIGHT : Gravity.LEFT);
            titleView.setLines(isLocalFile ? 1 : 2);
            titleView.setMaxLines(isLocalFile ? 1 : 2);
            // The title starts 10 past the thumbnail on the start side. With a 120 thumbnail the
            // left margin is 130 in LTR, and in RTL the same 130 becomes the right margin.
            headerLayout.addView(titleView, LayoutParamsFactory.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP, LocaleUtils.isRTL ? 0 : finalThumbSize + 10, 2, LocaleUtils.isRTL ? finalThumbSize + 10 : 0, 0));

            // The info row sits under the title, offset 46 from the top in the large layout and 24
            // in the compact one, so it clears a two-line or one-line title.
            LinearLayout progressPanel = new LinearLayout(context);
            progressPanel.setOrientation(LinearLayout.HORIZONTAL);
            progressPanel.setGravity(LocaleUtils.isRTL ? Gravity.RIGHT : Gravity.LEFT);
            headerLayout.addView(progressPanel, LayoutParamsFactory.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP,
                    LocaleUtils.isRTL ? 0 : finalThumbSize + 10, progressMarginTop, LocaleUtils.isRTL ? finalThumbSize + 10 : 0, 0));

            // sizeView, dateView and durationView share one single-line, ellipsized style in the
            // subtitle size: 12 in the large layout or 14 in the compact one.
            sizeView = new TextView(context);
            sizeView.setLines(1);
            sizeView.setTextColor(ThemeColors.getColor(secondaryTextAttr));
            sizeView.setMaxLines(1);
            sizeView.setSingleLine(true);
            sizeView.setEllipsize(TextUtils.TruncateAt.END);
            sizeView.setGravity(Gravity.CENTER_VERTICAL);
            sizeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, subtitleSize);
            sizeDivider = new View(context);
            sizeDivider.setBackgroundColor(ThemeColors.getColor(secondaryTextAttr));
            dateView = new TextView(context);
            dateView.setTextColor(ThemeColors.getColor(secondaryTextAttr));
            dateView.setLines(1);
            dateView.setMaxLines(1);
            dateView.setSingleLine(true);
            dateView.setEllipsize(TextUtils.TruncateAt.END);
            dateView.setGravity(Gravity.CENTER_VERTICAL);
            dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, subtitleSize);
            dateDivider = new View(context);
            dateDivider.setBackgroundColor(ThemeColors.getColor(secondaryTextAttr));
            durationView = new TextView(context);
            durationView.setTextColor(ThemeColors.getColor(secondaryTextAttr));
            durationView.setLines(1);
            durationView.setMaxLines(1);
            durationView.setSingleLine(true);
            durationView.setEllipsize(TextUtils.TruncateAt.END);
            durationView.setGravity(Gravity.CENTER_VERTICAL);
            durationView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, subtitleSize);

            // In RTL the children are added in reverse. Read from the start edge, the order then
            // stays size, date, duration, with 1-wide dividers between them.
            if (LocaleUtils.isRTL)
            {
                progressPanel.addView(durationView, LayoutParamsFactory.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                progressPanel.addView(dateDivider, LayoutParamsFactory.createLinear(1, 10, Gravity.CENTER_VERTICAL, 4, 0, 4, 0));
                progressPanel.addView(dateView, LayoutParamsFactory.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                progressPanel.addView(sizeDivider, LayoutParamsFactory.createLinear(1, 10, Gravity.CENTER_VERTICAL, 4, 0, 4, 0));
                progressPanel.addView(sizeView, LayoutParamsFactory.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            else
            {
                progressPanel.addView(sizeView, LayoutParamsFactory.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                progressPanel.addView(sizeDivider, LayoutParamsFactory.createLinear(1, 10, Gravity.CENTER_VERTICAL, 4, 0, 4, 0));
                progressPanel.addView(dateView, LayoutParamsFactory.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                progressPanel.addView(dateDivider, LayoutParamsFactory.createLinear(1, 10, Gravity.CENTER_VERTICAL, 4, 0, 4, 0));
                progressPanel.addView(durationView, LayoutParamsFactory.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            // Divider
            headerDivider = new View(context);
            // addView without params gives the divider LinearLayout's default layout params, which
            // makes the cast below valid. Width and height are then set directly on those params,
            // so the divider is one pixel high.
            headerDivider.setBackgroundColor(ThemeColors.getColor(dividerAttr));

            root.addView(headerDivider);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerDivider.getLayoutParams();
            lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            lp.height = 1;

            // When an item is present it drives the thumbnail and, unless the header overrides it,
            // the title and info row.
            final MediaItem item = header.item;

            if (item != null) {
                if (item instanceof VideoItem) {
                    // Videos go through the themed thumbnail loader; all other item types use the
                    // small full thumbnail loader.
                    MediaLibrary.getInstance().loadThumbnailThemed(header.item, iconView, isDarkTheme);
                } else {
                    MediaLibrary.getInstance().loadSmallThumbnailFull(header.item, iconView, isDarkTheme, false);
                }

                // nameSplit is read at indexes 0 and 1 here, so splitName must return at least two
                // elements.
                String nameSplit[] = item.splitName();

                if (TextUtils.isEmpty(header.title)) {
                    // Fills the title only when none was given; a given title is set after this
                    // block.
                    titleView.setText(nameSplit[0]);
                }

                // Only runs when the header carries no subtitle. sizeView gets item.duration
                // formatted as a duration, dateView gets size as a file size, and
                // durationView gets the second part of the split name. Zero or negative values
                // show "-".
                if (TextUtils.isEmpty(header.subtitle)) {
                    sizeView.setText(item.duration > 0 ? AndroidUtilities.formatDuration(item.duration, false) : "-");
                    dateView.setText(item.size > 0 ? AndroidUtilities.formatFileSize(item.size) : "-");
                    durationView.setText(TextUtils.isEmpty(nameSplit[1]) ? "-" : (nameSplit[1]));
                }
            } else if (!TextUtils.isEmpty(header.thumbnailUrl)) {
                // A URL header gets a gray placeholder while loading, a center crop, and a corner
                // radius of 8 in the compact layout or 20 in the large one.
                Glide.with(getContext())
                        .load(header.thumbnailUrl)
                        .placeholder(new ColorDrawable(ThemeColors.getColor("windowBackgroundGray")))
                        .transform(new CenterCrop(), new RoundedCorners(isLocalFile ? 8 : 20))
                        .into(iconView);
            } else if (header.iconRes == 0) {
                // With no item, no URL and no resource, an explicit drawable is used if present;
                // otherwise the thumbnail stays empty.
                if (header.icon != null) {
                    iconView.setImageDrawable(header.icon);
                }
            } else {
                // A non-zero iconRes is loaded through Glide with the same placeholder and
                // rounding as a URL. showFolderMenu and the empty artist case take this path.
                Glide.with(getContext())
                        .load(header.iconRes)
                        .placeholder(new ColorDrawable(ThemeColors.getColor("windowBackgroundGray")))
                        .transform(new CenterCrop(), new RoundedCorners(isLocalFile ? 8 : 20))
                        .into(iconView);
            }

            // This runs after the item branch, so a non-empty title replaces nameSplit[0].
            if (!TextUtils.isEmpty(header.title)) {
                titleView.setText(header.title);
            }
            // A subtitle collapses the info row to sizeView alone by hiding the dividers, the date
            // and the duration. showAlbumMenu, for example, ends up showing its song count here.
            if (!TextUtils.isEmpty(header.subtitle)) {
                sizeDivider.setVisibility(View.GONE);
                dateView.setVisibility(View.GONE);
                dateDivider.setVisibility(View.GONE);
                durationView.setVisibility(View.GONE);
                sizeView.setText(header.subtitle);
            }
        }

        // Menu items
        menuRows = new IconTextView[items.size()];

        // Rows are appended after the header divider in list order, so row i matches items.get(i).
        for (int i = 0; i < items.size(); i++) {
            // index is captured on each pass so that each click reports its own position.
            final int index = i;
            menuRows[i] = new IconTextView(context);
            // The selector key depends on isDarkTheme, while icon and text colors come from the
            // theme-key fields.
            menuRows[i].setBackground(ThemeColors.createSelectorDrawable(ThemeColors.getColor(isDarkTheme ? "listSelectorDark" : "listSelectorSDK21"), false));
            menuRows[i].icon.setColorFilter(new PorterDuffColorFilter(ThemeColors.getColor(iconAttr), PorterDuff.Mode.MULTIPLY));
            menuRows[i].label.setTextColor(ThemeColors.getColor(itemTextAttr));
            menuRows[i].setLabelAndIcon(items.get(i).label, items.get(i).iconRes);
            menuRows[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the click happens, so it can be set after
                    // construction, which is how bindActions attaches it. With no listener a tap
                    // does nothing and the sheet stays open.
                    if (itemListener != null) {
                        itemListener.onItemSelected(index);
                    }
                }
            });
            root.addView(menuRows[i]);
        }
    }

    /**
     * Stores the five keys and repaints the existing header text, dividers and every row. The
     * dialog must have been built with a header, because the header fields are dereferenced here
     * without checks. The row selector backgrounds are left as the constructor set them.
     */
    public void applyTheme(String headerTitleColor, String headerSubtitleColor, String dividerColor, String iconColor, String itemTextColor) {
        primaryTextAttr = headerTitleColor;
        secondaryTextAttr = headerSubtitleColor;
        dividerAttr = dividerColor;
        iconAttr = iconColor;
        itemTextAttr = itemTextColor;

        titleView.setTextColor(ThemeColors.getColor(headerTitleColor));
        sizeView.setTextColor(ThemeColors.getColor(headerSubtitleColor));
        dateView.setTextColor(ThemeColors.getColor(headerSubtitleColor));
        durationView.setTextColor(ThemeColors.getColor(headerSubtitleColor));
        sizeDivider.setBackgroundColor(ThemeColors.getColor(headerSubtitleColor));
        dateDivider.setBackgroundColor(ThemeColors.getColor(headerSubtitleColor));
        headerDivider.setBackgroundColor(ThemeColors.getColor(dividerColor));

        for (int i = 0; i < menuRows.length; i++) {
            menuRows[i].icon.setColorFilter(new PorterDuffColorFilter(ThemeColors.getColor(iconColor), PorterDuff.Mode.MULTIPLY));
            menuRows[i].label.setTextColor(ThemeColors.getColor(itemTextColor));
        }
    }

    /**
     * Replaces any previous listener. bindActions calls this, so a listener set here before
     * bindActions is overwritten.
     */
    public void setOnActionSelectedListener(OnActionSelectedListener listener) {
        itemListener = listener;
    }

    /**
     * Holds the default action bodies that the factories subclass. They reach their targets only
     * through getItem and getItems: a non-null getItem wins, otherwise a non-empty getItems list
     * is used, and with neither an action does nothing. rename, save and openSource do nothing
     * unless overridden.
     */
    public static class ActionHandler {
        /**
         * Play later passes true to the playlist manager and play next passes false; the
         * single-item and list paths call different manager methods with the same flag.
         */
        public void playLater() {
            if (getItem() != null) {
                PlaylistManager.getInstance().addSingleToCurrentPlaylist(getItem(), true);
            } else if (getItems() != null && getItems().size() > 0) {
                PlaylistManager.getInstance().addToCurrentPlaylist(getItems(), true);
            }
        }

        public void playNext() {
            if (getItem() != null) {
                PlaylistManager.getInstance().addSingleToCurrentPlaylist(getItem(), false);
            } else if (getItems() != null && getItems().size() > 0) {
                PlaylistManager.getInstance().addToCurrentPlaylist(getItems(), false);
            }
        }

        /**
         * Both branches open the same picker and differ only in the list passed: a one-element
         * list built from getItem, or getItems as it is. Picking a playlist opens it in a
         * PlayListFragment only when the activity is MainActivity; onDone does nothing.
         */
        public void addToPlaylist(Activity activity) {
            if (getItem() != null) {
                List<MediaItem> items = new ArrayList<>();
                items.add(getItem());
                PlaylistManager.getInstance().showPlaylistPicker(activity, items, new PlaylistManager.CreateCallback() {
                    @Override
                    public void onDone() {}

                    @Override
                    public void onPlaylistPicked(TransferBatch p) {
                        if (activity instanceof MainActivity) {
                            ((MainActivity) activity).pushFragment(new PlayListFragment(p));
                        }
                    }
                });
            } else if (getItems() != null && getItems().size() > 0) {
                PlaylistManager.getInstance().showPlaylistPicker(activity, getItems(), new PlaylistManager.CreateCallback() {
                    @Override
                    public void onDone() {}

                    @Override
                    public void onPlaylistPicked(TransferBatch p) {
                        if (activity instanceof MainActivity) {
                            ((MainActivity) activity).pushFragment(new PlayListFragment(p));
                        }
                    }
                });
            }
        }

        /**
         * Only a single item is queued with the download manager; handlers that return only
         * getItems make this do nothing.
         */
        public void convertToMp3(Activity activity) {
            if (getItem() != null) {
                DownloadManager2.getInstance().addTaskAsync(getItem());
            }
        }

        /**
         * The subclass's group flag and source type are forwarded, so the album, artist and folder
         * handlers delete with isGroupAction true. The callback argument is null.
         */
        public void delete(Activity activity) {
            List<MediaItem> items;

            if (getItem() != null) {
                items = new ArrayList<>();
                items.add(getItem());
                MediaLibrary.getInstance().showDeleteDialog(activity, items, isGroupAction(), getSourceType(), null);
            } else if (getItems() != null && getItems().size() > 0) {
                MediaLibrary.getInstance().showDeleteDialog(activity, getItems(), isGroupAction(), getSourceType(), null);
            }
        }

        /**
         * Only ImageItem instances open the edit dialog; any other item is ignored.
         */
        public void edit(Activity activity) {
            if (getItem() != null && getItem() instanceof ImageItem) {
                MediaLibrary.getInstance().showEditInfoDialog(activity, (ImageItem) getItem());
            }
        }

        /**
         * Every action in this class does nothing until a subclass overrides at least one of these
         * two methods.
         */
        public MediaItem getItem() {
            return null;
        }

        public List<MediaItem> getItems() {
            return null;
        }

        /**
         * delete forwards these values to showDeleteDialog; the defaults are false and 0, and
         * createForItem reports 1 for videos and 2 for all other items.
         */
        public boolean isGroupAction() {
            return false;
        }

        public int getSourceType() {
            return 0;
        }

        public void rename(Activity activity) {
        }

        public void share(Activity activity) {
            MediaItem item = getItem();
            // Sharing requires a non-zero id, a non-null filePath that is not under the app's
            // files/home directory, and an existing file. Otherwise nothing happens. Only getItem
            // is consulted, so group handlers never share.
            if (item != null && item.id != 0 && !item.filePath.contains("/data/data/com.talmeria.videouget/files/home")) {
                if (FileUtil.exists(item.filePath, false)) {
                    File sourceFile = new File(item.filePath);

                    // ACTION_SEND wrapped in a chooser lets the user pick the receiving app; the
                    // MIME type is chosen by the item's class.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType(item instanceof ImageItem ? "audio/*" : "video/*");

                    try {
                        // The FileProvider content URI is tried first, with a read grant for the
                        // receiver. If building it throws, the plain file URI is used instead and
                        // no grant flag is set.
                        Uri uri = FileProvider.getUriForFile(activity, MyApp.getAppPackageName() + ".provider", sourceFile);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } catch (Exception e) {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sourceFile));
                    }

                    // The request code 500 is what the activity receives with the result of this
                    // chooser.
                    activity.startActivityForResult(Intent.createChooser(shareIntent, LocaleUtils.getString(R.string.Share)), 500);
                }
            }
        }

        public void save(Activity activity) {
        }

        /**
         * As in delete, a single item is wrapped in a one-element list, so the properties dialog
         * receives a list on both paths.
         */
        public void showProperties(Activity activity) {
            if (getItem() != null) {
                List<MediaItem> items = new ArrayList<>();
                items.add(getItem());
                MediaLibrary.getInstance().showProperties(activity, items);
            } else if (getItems() != null && getItems().size() > 0) {
                MediaLibrary.getInstance().showProperties(activity, getItems());
            }
        }

        public void openSource(Activity activity) {
        }
    }

    // Action ids, assigned in declaration order
    public static final int ACTION_PLAY_NEXT = 0;
    /**
     * The chained values run from 0 to 10 in declaration order, with ACTION_DELETE at 10; for
     * example ACTION_SHARE is 6. createMenuItems and bindActions both compare ids by value, so a
     * new id needs a branch in each.
     */
    public static final int ACTION_PLAY_LATER = ACTION_PLAY_NEXT + 1;
    public static final int ACTION_ADD_TO_PLAYLIST = ACTION_PLAY_LATER + 1;
    public static final int ACTION_CONVERT_MP3 = ACTION_ADD_TO_PLAYLIST + 1;
    public static final int ACTION_EDIT = ACTION_CONVERT_MP3 + 1;
    public static final int ACTION_RENAME = ACTION_EDIT + 1;
    public static final int ACTION_SHARE = ACTION_RENAME + 1;
    public static final int ACTION_PROPERTIES = ACTION_SHARE + 1;
    public static final int ACTION_SOURCE = ACTION_PROPERTIES + 1;
    public static final int ACTION_SAVE = ACTION_SOURCE + 1;
    public static final int ACTION_DELETE = ACTION_SAVE + 1;
    private static int nextActionId = ACTION_DELETE + 1;

    /**
     * Builds the dialog without showing it; showForItem shows it. The handler exposes only the
     * single item, so every action targets that item.
     */
    public static MediaActionDialog createForItem(final Activity activity, final MediaItem item) {
        // Image items get Edit, plus Convert only when isConvertible is true. All other items get
        // the fixed list, which always contains Convert and never Edit.
        List<MenuItem> menu = item instanceof ImageItem ? buildSongMenu(true, true, isConvertible(item)) : buildVideoMenu(true);
        // MenuHeader(item) leaves title and subtitle empty, so the header text comes from the
        // item's split name, duration and size.
        MediaActionDialog dialog = new MediaActionDialog(activity, new MenuHeader(item), menu);
        bindActions(activity, dialog, new MediaActionDialog.ActionHandler() {
            @Override
            public MediaItem getItem() {
                return item;
            }

            @Override
            public int getSourceType() {
                // Videos report source type 1 and every other item reports 2, which delete
                // forwards to the delete dialog.
                return item instanceof VideoItem ? 1 : 2;
            }
        });
        return dialog;
    }

    /**
     * Source then Delete, used for downloads that do not have status 1 with media.
     */
    private static List<MenuItem> buildSourceAndDeleteMenu() {
        return createMenuItems(new int[]{ACTION_SOURCE, ACTION_DELETE});
    }

    /**
     * Play next, play later, add to playlist, properties and delete; used by the album, artist and
     * folder menus.
     */
    private static List<MenuItem> buildFullMenu() {
        return createMenuItems(new int[]{ACTION_PLAY_NEXT, ACTION_PLAY_LATER, ACTION_ADD_TO_PLAYLIST, ACTION_PROPERTIES, ACTION_DELETE});
    }

    /**
     * Unboxes the list into an int array in the same order so createMenuItems can do the mapping.
     */
    private static List<MenuItem> toMenuItems(List<Integer> arrayList) {
        int[] array = new int[arrayList.size()];

        for (int i = 0; i < arrayList.size(); i++) {
            array[i] = arrayList.get(i);
        }

        return createMenuItems(array);
    }

    /**
     * Maps each id to a labeled row in input order. An id that matches no action is skipped by the
     * continue branch, so the result can be shorter than the input: {ACTION_SOURCE, 42,
     * ACTION_DELETE} yields two items. Duplicates are kept, and the returned ArrayList is mutable,
     * which showDownloadMenu relies on.
     */
    private static List<MenuItem> createMenuItems(int[] actionIds) {
        List<MenuItem> arrayList = new ArrayList();

        for (int id : actionIds) {
            MenuItem menuItem;

            if (id == ACTION_PLAY_NEXT) {
                menuItem = new MenuItem(ACTION_PLAY_NEXT, LocaleUtils.getString(R.string.PlayNext), R.drawable.ic_play_next);
            } else if (id == ACTION_PLAY_LATER) {
                menuItem = new MenuItem(ACTION_PLAY_LATER, LocaleUtils.getString(R.string.PlayLater), R.drawable.ic_play_later);
            } else if (id == ACTION_ADD_TO_PLAYLIST) {
                menuItem = new MenuItem(ACTION_ADD_TO_PLAYLIST, LocaleUtils.getString(R.string.AddToPlayList), R.drawable.ic_add_to_playlist);
            } else if (id == ACTION_CONVERT_MP3) {
                menuItem = new MenuItem(ACTION_CONVERT_MP3, LocaleUtils.getString(R.string.ConvertToMp3), R.drawable.ic_convert_mp3);
            } else if (id == ACTION_EDIT) {
                menuItem = new MenuItem(ACTION_EDIT, LocaleUtils.getString(R.string.Edit), R.drawable.ic_edit);
            } else if (id == ACTION_RENAME) {
                // Rename reuses the edit icon.
                menuItem = new MenuItem(ACTION_RENAME, LocaleUtils.getString(R.string.Rename), R.drawable.ic_edit);
            } else if (id == ACTION_SHARE) {
                menuItem = new MenuItem(ACTION_SHARE, LocaleUtils.getString(R.string.Share), R.drawable.ic_share);
            } else if (id == ACTION_PROPERTIES) {
                menuItem = new MenuItem(ACTION_PROPERTIES, LocaleUtils.getString(R.string.Properties), R.drawable.ic_info);
            } else if (id == ACTION_SOURCE) {
                menuItem = new MenuItem(ACTION_SOURCE, LocaleUtils.getString(R.string.Source), R.drawable.ic_source);
            } else if (id == ACTION_SAVE) {
                menuItem = new MenuItem(ACTION_SAVE, LocaleUtils.getString(R.string.Save), R.drawable.ic_save);
            } else if (id != ACTION_DELETE) {
                continue;
            } else {
                menuItem = new MenuItem(ACTION_DELETE, LocaleUtils.getString(R.string.Delete), R.drawable.ic_delete);
            }

            arrayList.add(menuItem);
        }

        return arrayList;
    }

    /**
     * Example: buildSongMenu(true, false, true) gives Play next, Play later, Add to playlist,
     * Convert, Share, Properties, Delete. With all three flags false the list starts at Add to
     * playlist and has four items. Delete is last in every case.
     */
    public static List<MenuItem> buildSongMenu(boolean includePlayback, boolean includeEdit, boolean includeConvert) {
        List<Integer> arrayList = new ArrayList();

        if (includePlayback) {
            arrayList.add(Integer.valueOf(ACTION_PLAY_NEXT));
            arrayList.add(Integer.valueOf(ACTION_PLAY_LATER));
        }

        arrayList.add(Integer.valueOf(ACTION_ADD_TO_PLAYLIST));

        if (includeEdit) {
            arrayList.add(Integer.valueOf(ACTION_EDIT));
        }

        if (includeConvert) {
            arrayList.add(Integer.valueOf(ACTION_CONVERT_MP3));
        }

        arrayList.add(Integer.valueOf(ACTION_SHARE));
        arrayList.add(Integer.valueOf(ACTION_PROPERTIES));
        arrayList.add(Integer.valueOf(ACTION_DELETE));
        return toMenuItems(arrayList);
    }

    /**
     * The full menu without Delete; used for playlists that are not user playlists.
     */
    private static List<MenuItem> buildBasicMenu() {
        return createMenuItems(new int[]{ACTION_PLAY_NEXT, ACTION_PLAY_LATER, ACTION_ADD_TO_PLAYLIST, ACTION_PROPERTIES});
    }

    /**
     * Adds Rename before Properties and ends with Delete; used for user playlists.
     */
    private static List<MenuItem> buildLibraryMenu() {
        return createMenuItems(new int[]{ACTION_PLAY_NEXT, ACTION_PLAY_LATER, ACTION_ADD_TO_PLAYLIST, ACTION_RENAME, ACTION_PROPERTIES, ACTION_DELETE});
    }

    /**
     * Unlike buildSongMenu, Convert is always present and Edit never is; Delete is last.
     */
    public static List<MenuItem> buildVideoMenu(boolean includePlayback) {
        List<Integer> arrayList = new ArrayList();
        if (includePlayback) {
            arrayList.add(Integer.valueOf(ACTION_PLAY_NEXT));
            arrayList.add(Integer.valueOf(ACTION_PLAY_LATER));
        }
        arrayList.add(Integer.valueOf(ACTION_ADD_TO_PLAYLIST));
        arrayList.add(Integer.valueOf(ACTION_CONVERT_MP3));
        arrayList.add(Integer.valueOf(ACTION_SHARE));
        arrayList.add(Integer.valueOf(ACTION_PROPERTIES));
        arrayList.add(Integer.valueOf(ACTION_DELETE));
        return toMenuItems(arrayList);
    }

    /**
     * Installs a listener that turns a row position into an action id through the dialog's own
     * menuItems, calls the matching handler method, then dismisses. Because dismissal comes after
     * the call, an action that opens another dialog or fragment starts it while this sheet is
     * still showing. An id with no branch still dismisses the sheet.
     */
    public static void bindActions(final Activity activity, final MediaActionDialog mediaActionDialog, final ActionHandler actionHandler) {
        mediaActionDialog.setOnActionSelectedListener(new OnActionSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // The position comes from row order, which matches menuItems as built in the
                // constructor.
                int itemId = mediaActionDialog.menuItems.get(position).id;

                if (itemId == MediaActionDialog.ACTION_PLAY_NEXT) {
                    actionHandler.playNext();
                } else if (itemId == MediaActionDialog.ACTION_PLAY_LATER) {
                    actionHandler.playLater();
                } else if (itemId == MediaActionDialog.ACTION_ADD_TO_PLAYLIST) {
                    actionHandler.addToPlaylist(activity);
                } else if (itemId == MediaActionDialog.ACTION_CONVERT_MP3) {
                    actionHandler.convertToMp3(activity);
                } else if (itemId == MediaActionDialog.ACTION_EDIT) {
                    actionHandler.edit(activity);
                } else if (itemId == MediaActionDialog.ACTION_RENAME) {
                    actionHandler.rename(activity);
                } else if (itemId == MediaActionDialog.ACTION_SHARE) {
                    actionHandler.share(activity);
                } else if (itemId == MediaActionDialog.ACTION_PROPERTIES) {
                    actionHandler.showProperties(activity);
                } else if (itemId == MediaActionDialog.ACTION_SOURCE) {
                    actionHandler.openSource(activity);
                } else if (itemId == MediaActionDialog.ACTION_SAVE) {
                    actionHandler.save(activity);
                } else if (itemId == MediaActionDialog.ACTION_DELETE) {
                    actionHandler.delete(activity);
                }

                mediaActionDialog.dismiss();
            }
        });
    }

    /**
     * Returns true only when splitName yields exactly two parts and the second is not mp3,
     * ignoring case. Parts {"track", "MP3"} give false, {"track", "wav"} give true, and any other
     * part count gives false.
     */
    public static boolean isConvertible(MediaItem item) {
        String[] split = item.splitName();

        if (split.length == 2) {
            return !split[1].equalsIgnoreCase("mp3");
        } else {
            return false;
        }
    }

    /**
     * Shows the sheet at once and returns it. The handler returns the album's items as a group
     * with source type 2, so play, playlist, properties and delete all act on every entry.
     */
    public static MediaActionDialog showAlbumMenu(Activity activity, final TransferBatch album) {
        MenuHeader header = new MenuHeader();

        // An empty album gets a placeholder drawable. Otherwise the first entry's item supplies
        // the thumbnail, and a non-empty title and subtitle set below override its text.
        if (album.entries.size() > 0) {
            header.item = album.entries.get(0).item;
        } else {
            header.icon = MediaLibrary.getInstance().createDefaultPlaceholder(R.drawable.ic_tab_music_fill);
        }

        // The subtitle is formatted from the entry count, which is 0 for an empty album.
        header.title = album.name;
        header.subtitle = LocaleUtils.formatPluralString("Songs", album.entries.size());

        final MediaActionDialog dialog = new MediaActionDialog(activity, header, buildFullMenu());
        bindActions(activity, dialog, new ActionHandler() {
            @Override
            public List<MediaItem> getItems() {
                return album.getItems();
            }

            @Override
            public boolean isGroupAction() {
                return true;
            }

            @Override
            public int getSourceType() {
                return 2;
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Mirrors showAlbumMenu: a group handler over the artist's items with source type 2, shown
     * before it is returned.
     */
    public static MediaActionDialog showArtistMenu(Activity activity, final TransferBatch artist) {
        MenuHeader header = new MenuHeader();

        if (artist.entries.size() > 0) {
            header.item = artist.entries.get(0).item;
        } else {
            // Unlike the album menu, the empty case uses iconRes. It is loaded through the same
            // request chain as a thumbnail URL.
            header.iconRes = R.drawable.ic_profile_circle;
        }

        header.title = artist.name;
        header.subtitle = LocaleUtils.formatPluralString("Songs", artist.entries.size());

        final MediaActionDialog dialog = new MediaActionDialog(activity, header, buildFullMenu());
        bindActions(activity, dialog, new ActionHandler() {
            @Override
            public List<MediaItem> getItems() {
                return artist.getItems();
            }

            @Override
            public boolean isGroupAction() {
                return true;
            }

            @Override
            public int getSourceType() {
                return 2;
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * The handler's getItem returns downloadItem.media, which can be null. The overridden delete
     * and openSource use the download record itself, so Source and Delete work without media.
     */
    public static MediaActionDialog showDownloadMenu(Activity activity, final DownloadItem downloadItem) {
        List<MenuItem> menu;

        // Only a download with status 1 and a non-null media gets the media actions. Any
        // other download offers only Source and Delete.
        if (downloadItem.status == 1 && downloadItem.media != null) {
            if (downloadItem.media instanceof ImageItem) {
                // Convert depends on audioExt, not the file name: an empty extension or mp3 leaves
                // it out. Edit is never offered here.
                boolean convertible = !TextUtils.isEmpty(downloadItem.audioExt) && !downloadItem.audioExt.equalsIgnoreCase("mp3");
                menu = buildSongMenu(true, false, convertible);
            } else {
                menu = buildVideoMenu(true);
            }

            // Both builders used above end with ACTION_DELETE, so inserting at size() - 1 places
            // Source directly above Delete. For example, buildVideoMenu(true) yields
            // seven entries: Source goes to index 6 and Delete moves to index 7. The insert needs
            // the mutable ArrayList that createMenuItems returns.
            menu.add(menu.size() - 1, new MenuItem(ACTION_SOURCE, LocaleUtils.getString(R.string.Source), R.drawable.ic_source));
        } else {
            menu = buildSourceAndDeleteMenu();
        }

        // A type of 2 selects pageUrl; any other value selects thumbnail.
        String thumbnailUrl = downloadItem.type == 2 ? downloadItem.pageUrl : downloadItem.thumbnail;
        // When the formatted duration is non-empty it becomes the subtitle, so the info row
        // collapses to that one label; isDownload selects the large 120 by 68 layout.
        MediaActionDialog.MenuHeader header = new MenuHeader(thumbnailUrl, downloadItem.title, AndroidUtilities.formatDuration(downloadItem.duration, false));
        header.isDownload = true;

        MediaActionDialog dialog = new MediaActionDialog(activity, header, menu);
        bindActions(activity, dialog, new ActionHandler() {
            @Override
            public void save(Activity activity) {
            }

            @Override
            public void openSource(Activity activity) {
                // Opens the download's page URL in a browser fragment, only when the activity is
                // MainActivity.
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).pushFragment(new BrowserFragment(downloadItem.pageUrl));
                }
            }

            @Override
            public void delete(Activity activity) {
                List arrayList = new ArrayList();
                arrayList.add(downloadItem);
                DownloadManager2.getInstance().confirmDelete(activity, arrayList, null);
            }

            @Override
            public MediaItem getItem() {
                return downloadItem.media;
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * The header shows the folder icon tinted with the placeholder color. With no item and no URL,
     * the constructor loads iconRes through Glide, and the compact 48 by 48 layout applies because
     * the header is neither a download nor a video. isVideo picks both the plural word and the
     * source type, 1 or 2.
     */
    public static MediaActionDialog showFolderMenu(Activity activity, final TransferBatch folder, final boolean isVideo) {
        MediaActionDialog.MenuHeader header = new MediaActionDialog.MenuHeader();
        header.iconRes = R.drawable.ic_folder;
        header.tintColor = ThemeColors.getColor("media_placeholder_icon");
        header.title = folder.name;
        header.subtitle = isVideo ? LocaleUtils.formatPluralString("Videos", folder.entries.size()) : LocaleUtils.formatPluralString("Songs", folder.entries.size());

        MediaActionDialog mediaActionDialog = new MediaActionDialog(activity, header, buildFullMenu());
        bindActions(activity, mediaActionDialog, new MediaActionDialog.ActionHandler() {
            @Override
            public List<MediaItem> getItems() {
                return folder.getItems();
            }

            @Override
            public boolean isGroupAction() {
                return true;
            }

            @Override
            public int getSourceType() {
                return isVideo ? 1 : 2;
            }
        });
        mediaActionDialog.show();
        return mediaActionDialog;
    }

    public static void showForItem(final Activity activity, final MediaItem mediaItem) {
        // Builds the dialog with createForItem and shows it, without returning the reference.
        createForItem(activity, mediaItem).show();
    }

    /**
     * This handler keeps the default isGroupAction and source type, unlike the album and folder
     * handlers. Delete and Rename act on the playlist itself rather than on its items, and Delete
     * can only be reached for user playlists because only their menu contains it.
     */
    public static MediaActionDialog showPlaylistMenu(final Activity activity, final TransferBatch playlist) {
        // Only user playlists get Rename and Delete. Other playlists get the basic list, which has
        // no Delete.
        List buildLibraryMenu = PlaylistManager.getInstance().userPlaylists.contains(playlist) ? buildLibraryMenu() : buildBasicMenu();
        MediaActionDialog.MenuHeader header = new MediaActionDialog.MenuHeader();

        if (playlist.entries.size() > 0) {
            header.item = playlist.entries.get(0).item;
        } else {
            header.icon = MediaLibrary.getInstance().createDefaultPlaceholder(R.drawable.ic_tab_music_fill);
        }

        header.title = playlist.name;
        header.subtitle = LocaleUtils.formatPluralString("Songs", playlist.entries.size());

        MediaActionDialog dialog = new MediaActionDialog(activity, header, buildLibraryMenu);
        bindActions(activity, dialog, new MediaActionDialog.ActionHandler() {
            @Override
            public List<MediaItem> getItems() {
                return playlist.getItems();
            }

            @Override
            public void delete(Activity activity) {
                // The playlist record is wrapped in a one-element list for the batch confirm
                // dialog.
                List arrayList = new ArrayList();
                arrayList.add(playlist);
                PlaylistManager.getInstance().confirmDeletePlaylists(activity, arrayList, null);
            }

            @Override
            public void rename(Activity activity) {
                PlaylistManager.getInstance().showRenameDialog(activity, playlist);
            }
        });
        dialog.show();
        return dialog;
    }
}
