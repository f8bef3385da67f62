/*
 * Shows a settings list: feedback, the rows for TELEGRAM_ID and WHATSAPP_ID, a privacy policy
 * link, a language picker and a version footer. buildItems fills items, and SettingsAdapter draws
 * each entry as a SettingItemView or as the centered version text. The click listener picks an
 * action by each item's id rather than its position. HeroModeManager's shouldSkip() decides
 * whether the two channel rows appear and whether the footer's long-press opens DebugPage. onStart
 * computes the text the footer shows.
 */
package app.screen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmeria.videouget.MyApp;
import com.talmeria.videouget.R;
import com.talmeria.videouget.skeleton.ActionBarView;

import app.core.AppLogger;
import app.core.LocaleUtils;
import app.core.ThemeColors;
import app.ui.drawable.ArrowMenuDrawable;
import hero.HeroModeManager;
import layout.LayoutParamsFactory;
import widgets.CustomRecyclerView;
import ads2.AdManager;
import threading.AndroidUtilities;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends SwipeListFragment {

    /**
     * The static block assigns row ids 1 through 5: FEEDBACK_ID 1, TELEGRAM_ID 2, WHATSAPP_ID 3,
     * POLICY_ID 4 and LANGUAGE_ID 5. All are positive, so none equals the footer id -1.
     */
    private static final int LANGUAGE_ID,FEEDBACK_ID, TELEGRAM_ID, WHATSAPP_ID, POLICY_ID;
    /**
     * Only the static block uses this counter; it ends at 6.
     */
    private static int nextItemId = 1;
    // Item ids are handed out in sequence
    static {
        FEEDBACK_ID = nextItemId++;
        TELEGRAM_ID = nextItemId++;
        WHATSAPP_ID = nextItemId++;
        POLICY_ID = nextItemId++;
        LANGUAGE_ID = nextItemId++;

    }

    /**
     * Holds the rows in display order. The adapter and the click listener both index it by
     * position.
     */
    private List<SettingItem> items = new ArrayList<>();

    private SettingsAdapter adapter;
    /**
     * Set in onStart and shown by the footer row.
     */
    private String versionText;

    /**
     * Must run after adapter is assigned, since it ends with adapter.notifyDataSetChanged().
     * Example: when shouldSkip() is true the list has four rows (feedback, policy, language,
     * footer); otherwise it has six.
     */
    private void buildItems() {
        items.clear();
        items.add(new SettingItem(FEEDBACK_ID, LocaleUtils.getString(R.string.Feedback), R.drawable.ic_feedback));
        // The channel rows are left out entirely, so later positions shift. Clicks still work
        // because they match by id.
        if(!HeroModeManager.getInstance().shouldSkip()){
            items.add(new SettingItem(TELEGRAM_ID, LocaleUtils.getString(R.string.Telegram), R.drawable.ic_telegram));
            items.add(new SettingItem(WHATSAPP_ID, LocaleUtils.getString(R.string.WhatsApp), R.drawable.ic_whatsapp));
        }
        items.add(new SettingItem(POLICY_ID, LocaleUtils.getString(R.string.PrivacyPolicy), R.drawable.ic_policy));
        items.add(new SettingItem(LANGUAGE_ID, LocaleUtils.getString(R.string.Language), R.drawable.ic_language));
        // Footer row showing the app version
        items.add(new SettingItem(-1));
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onStart() {
        // The version name is prefixed with "v". Any exception falls back to a fixed label, so the
        // start still proceeds.
        try {
            versionText = "v" + MyApp.appContext.getPackageManager().getPackageInfo(MyApp.appContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
            versionText = "App version unknown";
        }
        return super.onStart();
    }

    @Override
    protected String getTitleKey() {
        return "SettingNew";
    }

    @Override
    public View createView(Context context) {
        super.createView(context);

        initDefaultActionBar();

        // The adapter is created here because buildItems, called below, relies on it.
        recyclerView.setAdapter(adapter = new SettingsAdapter());

        recyclerView.setOnItemClickListener(new CustomRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                SettingItem item = items.get(pos);
                if (item.id == FEEDBACK_ID) {
                    // Each outbound action first checks that the activity exists and is not
                    // finishing, since the action is started from it.
                    if (getParentActivity() != null && !getParentActivity().isFinishing()) {
                        AndroidUtilities.openFeedback(getParentActivity());
                    }
                } else if (item.id == TELEGRAM_ID) {
                    if (getParentActivity() != null && !getParentActivity().isFinishing()) {
                        // Both channel rows call openChannel and log event code 10001, differing
                        // only in the second argument.
                        AdManager.getInstance().openChannel(getParentActivity(),2);
                        AppLogger.logInfo(10001, 2);
                    }
                } else if (item.id == WHATSAPP_ID) {
                    if (getParentActivity() != null && !getParentActivity().isFinishing()) {
                        AdManager.getInstance().openChannel(getParentActivity(),1);
                        AppLogger.logInfo(10001, 1);
                    }
                } else if (item.id == POLICY_ID) {
                    if (getParentActivity() != null && !getParentActivity().isFinishing()) {
                        String url = "https://policy.example/privacy";
                        Uri uri = Uri.parse(url);
                        // Opens the policy page through an ACTION_VIEW intent, handled by whatever
                        // app takes the link.
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        getParentActivity().startActivity(intent);
                    }
                }else if(item.id == LANGUAGE_ID){
                    // Opens language selection as a new page on this fragment's stack.
                    presentFragment(new LanguageFragment());
                }
            }
        });

        buildItems();
        fragmentView.setBackgroundColor(ThemeColors.getColor("windowBackgroundGray"));

        return fragmentView;
    }

    @Override
    protected void initDefaultActionBar() {
        actionBar.setTitle(LocaleUtils.getString(R.string.Settings));
        actionBar.setBackButtonDrawable(backButtonDrawable = new ArrowMenuDrawable(false));
        // Only menu id -1 is handled, and it calls goBack().
        actionBar.setActionBarMenuOnItemClick(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) goBack();
            }
        });
    }

    private class SettingsAdapter extends CustomRecyclerView.BaseAdapter {
        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int pos) {
            // Footer id -1 maps to view type 1 and every other row to 0. onCreateViewHolder and
            // onBindViewHolder both branch on this type.
            return items.get(pos).id == -1 ? 1 : 0;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return true;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            View view;
            // Type 1 builds the centered, single-line version text with 10dp padding; type 0
            // builds a SettingItemView.
            if (type == 1) {
                TextView tv = new TextView(parent.getContext());
                tv.setLines(1);
                tv.setSingleLine(true);
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                tv.setEllipsize(TextUtils.TruncateAt.END);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                tv.setTextColor(ThemeColors.getColor("windowBackgroundWhiteSecondaryText"));
                tv.setPadding(AndroidUtilities.dp(10), AndroidUtilities.dp(10), AndroidUtilities.dp(10), AndroidUtilities.dp(10));
                view = tv;
            } else {
                view = new SettingItemView(parent.getContext());
            }

            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new CustomRecyclerView.CellViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
            SettingItem item = items.get(pos);
            int type = getItemViewType(pos);
            View view = holder.itemView;

            if (type == 1) {
                TextView tv = (TextView) view;
                tv.setText(versionText);

                // The DebugPage long-press is attached only when shouldSkip() is false. buildItems
                // adds a single footer row, so no other row reuses this holder's listener.
                if(!HeroModeManager.getInstance().shouldSkip()){
                    tv.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            presentFragment(new DebugPage());
                            return true;
                        }
                    });
                }
            } else {
                SettingItemView itemView = (SettingItemView) view;
                // Regular rows only take a title and an icon; their clicks arrive through the
                // recycler's item listener.
                itemView.bind(item.title, item.iconRes);
            }
        }
    }

    /**
     * A plain row record. The one-argument constructor, used only for the footer, leaves title and
     * iconRes unset.
     */
    private static class SettingItem {
        private int id;
        private String title;
        private int iconRes;

        public SettingItem(int id) {
            this.id = id;
        }

        public SettingItem(int id, String title, int iconRes) {
            this.id = id;
            this.title = title;
            this.iconRes = iconRes;
        }
    }

    /**
     * A settings row with an icon at the start edge, a label offset 64 from that edge and a
     * divider along the bottom. All three are mirrored when LocaleUtils.isRTL is set.
     */
    public static class SettingItemView extends FrameLayout {

        public TextView label;
        public ImageView icon;

        public SettingItemView(Context context) {
            super(context);

            icon = new ImageView(context);
            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // MULTIPLY with the secondary text color tints the icon toward that color.
            icon.setColorFilter(new PorterDuffColorFilter(ThemeColors.getColor("windowBackgroundWhiteSecondaryText"), PorterDuff.Mode.MULTIPLY));
            addView(icon, LayoutParamsFactory.createFrame(
                    24, 24,
                    (LocaleUtils.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL, 20, 16, 20, 16));

            label = new TextView(context);
            label.setLines(1);
            label.setSingleLine(true);
            label.setGravity(Gravity.CENTER_HORIZONTAL);
            label.setEllipsize(TextUtils.TruncateAt.END);
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            label.setTextColor(ThemeColors.getColor("windowBackgroundWhitePrimaryText"));
            // In RTL the 64 offset moves to the right margin, so the label still clears the icon
            // on that side.
            addView(label, LayoutParamsFactory.createFrame(-2, -2, (LocaleUtils.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL, LocaleUtils.isRTL ? 0 : 64, 0, LocaleUtils.isRTL ? 64 : 0, 0));

            setBackgroundColor(ThemeColors.getColor("windowBackgroundWhite"));
        }

        public void bind(final String title, final int iconRes) {
            label.setText(title);
            icon.setImageResource(iconRes);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Draws the divider on the last pixel row, inset by AndroidUtilities.dp(64) from the
            // start edge so it lines up with the label's offset. In RTL it runs from x 0 to the
            // width minus that inset.
            canvas.drawLine(
                    LocaleUtils.isRTL ? 0 : AndroidUtilities.dp(64), getMeasuredHeight() - 1,
                    getMeasuredWidth() - (LocaleUtils.isRTL ? AndroidUtilities.dp(64) : 0), getMeasuredHeight() - 1,
                    ThemeColors.dividerPaint);
        }
    }
}
