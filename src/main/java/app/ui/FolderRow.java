/*
 * Turns a TransferBatch into a folder-style row by reusing MediaRow's thumbnail, title and
 * subtitle slots. bindSection takes the title from the batch name and the subtitle from a plural
 * count of its entries. It then sets the badge: for video sections it scans the entries for a new
 * VideoItem, and for other sections it hides the badge. The thumbnail is tinted and set to the
 * folder icon once, at construction.
 */
package app.ui;

import threading.AndroidUtilities;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.talmeria.videouget.R;

import layout.LayoutParamsFactory;
import app.core.LocaleUtils;
import app.core.ThemeColors;
import downloads.TransferBatch;
import downloads.TransferEntry;
import downloads.VideoItem;

/**
 * Folder row built on MediaRow: a folder icon, the batch name, a plural count, and a "new" badge
 * that only video sections can show.
 */
public class FolderRow extends MediaRow {

    private TextView badgeView;

    public FolderRow(Context context) {
        super(context);

        badgeView = new TextView(context);
        badgeView.setTextColor(ThemeColors.getColor("windowBackgroundDarkPrimaryText"));
        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        badgeView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        badgeView.setEllipsize(TextUtils.TruncateAt.END);
        badgeView.setLines(1);
        badgeView.setMaxLines(1);
        badgeView.setText(LocaleUtils.getString(R.string.VideoNew));
        badgeView.setVisibility(GONE);
        // A corner radius of 100dp is far larger than the badge's height, so the background is
        // drawn as a pill.
        badgeView.setBackground(ThemeColors.createRoundRectDrawable(AndroidUtilities.dp(100), ThemeColors.getColor("primary")));
        badgeView.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(2), AndroidUtilities.dp(8), AndroidUtilities.dp(2));
        // The badge sits on the end side with a 48dp margin, which keeps it clear of the 48dp
        // button slot that MediaRow places at that edge.
        addView(badgeView, LayoutParamsFactory.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, (LocaleUtils.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL, LocaleUtils.isRTL ? 48 : 0, 0, LocaleUtils.isRTL ? 0 : 48, 0));

        thumbnail.setColorFilter(new PorterDuffColorFilter(ThemeColors.getColor("media_placeholder_icon"), PorterDuff.Mode.MULTIPLY));
        setThumb(R.drawable.ic_folder);
    }

    /**
     * Returning false makes MediaRow's constructor skip creating extraInfo, so refreshExtraInfo
     * does nothing here. This method runs during super construction, before badgeView is assigned,
     * so it must not depend on this class's fields.
     */
    @Override
    protected boolean hasExtraInfo() {
        return false;
    }

    public void bindSection(TransferBatch batch, boolean video) {
        setTitle(batch.name);
        if (video) {
            setContent(LocaleUtils.formatPluralString("Videos", batch.entries.size()));
            boolean newItems = false;
            if (batch.entries.size() > 0) {
                for (TransferEntry entry : batch.entries) {
                    // The badge shows if any entry is an new VideoItem; the first match ends
                    // the scan, and an empty batch leaves it hidden.
                    if (entry.item instanceof VideoItem && ((VideoItem) entry.item).isNew) {
                        newItems = true;
                        break;
                    }
                }
            }
            // Visibility is set on every bind in both branches, so a badge from an earlier batch
            // never carries over.
            badgeView.setVisibility(newItems ? VISIBLE : GONE);
        } else {
            setContent(LocaleUtils.formatPluralString("Songs", batch.entries.size()));
            badgeView.setVisibility(GONE);
        }
    }
}
