/*
 * Shows a grouped list of debug rows. populateItems fills items, DebugAdapter turns each entry
 * into a header, a checkbox cell or a text cell by its type, and the click listener in createView
 * acts on the entry's id. Rows can turn on the YTB support mode, copy the logger UUID, list files
 * in the app's home folder, or call the runtime and engine installers. items is shared by the
 * adapter and the click handler, and a list position is used directly as an index into it.
 */
package app.screen;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.HeaderView;
import cells.TextCheckCell;
import com.talmeria.videouget.R;
import app.core.AppLogger;
import app.core.EngineManager;
import app.core.LocaleUtils;
import app.core.ThemeColors;
import com.talmeria.videouget.skeleton.ActionBarView;
import com.talmeria.videouget.skeleton.AlertDialog;
import app.ui.drawable.ArrowMenuDrawable;
import hero.HeroModeManager;
import layout.LayoutParamsFactory;
import widgets.CustomRecyclerView;
import rows.TextSettingsCell;
import threading.AndroidUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// Debug screen with feature toggles and diagnostic actions
public class DebugPage extends SwipeListFragment {

    private DebugAdapter adapter;
    private List<DebugItem> items = new ArrayList<DebugItem>();

    /**
     * Ids start at 1. Header rows, built without an id, keep 0 and so match no branch in the click
     * handler.
     */
    private static int nextItemId = 1;
    private static final int FEATURE_SUPPORT_ID = nextItemId++;
    private static final int UUID_ID = nextItemId++;
    private static final int LOCAL_FILE_ID = nextItemId++;
    private static final int RESET1_ID = nextItemId++;
    private static final int RESET2_ID = nextItemId++;

    /**
     * One row. type picks the cell: 1 is a header, 3 a checkbox, and anything else a text cell.
     * style picks the background: 1 and -1 get rounded drawables, and anything else a flat fill.
     */
    private static class DebugItem {
        private int type;
        private int id;
        private String title;
        private boolean checked;
        private int style;

        public DebugItem(int type, int id, String title, int style) {
            this.type = type;
            this.id = id;
            this.title = title;
            this.style = style;
        }

        public DebugItem(int type, int id, String title, boolean checked, int style) {
            this.type = type;
            this.id = id;
            this.title = title;
            this.checked = checked;
            this.style = style;
        }

        /**
         * Header constructor: id stays 0 and checked stays false.
         */
        public DebugItem(int type, String title, int style) {
            this.type = type;
            this.title = title;
            this.style = style;
        }
    }

    private class DebugAdapter extends CustomRecyclerView.BaseAdapter {

        @Override
        public boolean isSelectable(RecyclerView.ViewHolder holder) {
            return !(holder.itemView instanceof HeaderView);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DebugItem item = items.get(position);
            View view = holder.itemView;
            if (view instanceof HeaderView) {
                HeaderView header = (HeaderView) view;
                header.setText(item.title);
            } else if (view instanceof TextCheckCell) {
                TextCheckCell checkCell = (TextCheckCell) view;
                checkCell.setTextAndCheck(item.title, item.checked, false);
            } else {
                TextSettingsCell settingsCell = (TextSettingsCell) view;
                // Only the UUID row shows a value, read from AppLogger at each bind. The other
                // text rows show just their title.
                if (item.id == UUID_ID) {
                    settingsCell.setTextAndValue(item.title, AppLogger.getInstance().getUuid(), false);
                } else {
                    settingsCell.setText(item.title, false);
                }
            }
            // In populateItems, style 1 marks the first row of a group and -1 the last. The two
            // calls swap which radius argument gets 8dp, so the ends of a group get rounded
            // drawables while middle rows get a flat fill.
            if (item.style == 1) {
                holder.itemView.setBackground(ThemeColors.createRoundRectDrawable(AndroidUtilities.dp(8), 0, ThemeColors.getColor("windowBackgroundWhite")));
            } else if (item.style == -1) {
                holder.itemView.setBackground(ThemeColors.createRoundRectDrawable(0, AndroidUtilities.dp(8), ThemeColors.getColor("windowBackgroundWhite")));
            } else {
                holder.itemView.setBackgroundColor(ThemeColors.getColor("windowBackgroundWhite"));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;

            // These view types must match the type values used in populateItems; type 2 falls
            // through to the text cell.
            if (viewType == 1) {
                view = new HeaderView(parent.getContext(), 10, 10);
            } else if (viewType == 3) {
                view = new TextCheckCell(parent.getContext(), 10);
            } else {
                view = new TextSettingsCell(parent.getContext(), 10);
            }
            // Full width and wrapped height, inset 10dp on both sides. Headers also get 10dp of
            // top margin to separate the groups.
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(-1, -2);
            layoutParams.leftMargin = AndroidUtilities.dp(10);
            layoutParams.rightMargin = AndroidUtilities.dp(10);
            if (viewType == 1) {
                layoutParams.topMargin = AndroidUtilities.dp(10);
            }
            view.setLayoutParams(layoutParams);

            return new CustomRecyclerView.CellViewHolder(view);
        }
    }

    /**
     * Rebuilds the list from scratch, so calling it again does not duplicate rows. It uses
     * adapter, so it must run after createView has set it.
     */
    private void populateItems() {
        items.clear();

        items.add(new DebugItem(1, "Feature", 1));
        // Checked state comes from HeroModeManager's current mode; only mode 1 shows the box
        // ticked.
        items.add(new DebugItem(3, FEATURE_SUPPORT_ID, "Support YTB", HeroModeManager.getInstance().mode == 1, -1));

        items.add(new DebugItem(1, "General", 1));
        items.add(new DebugItem(2, UUID_ID, "UUID", 0));
        items.add(new DebugItem(2, LOCAL_FILE_ID, "Local File", 0));
        items.add(new DebugItem(2, RESET1_ID, "Reset1", 0));
        items.add(new DebugItem(2, RESET2_ID, "Reset2", -1));

        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a one-off dialog listing the full path of each entry in the home folder, one per
     * line.
     */
    private void showLocalFiles(Context context) {
        AlertDialog.DialogBuilder builder = new AlertDialog.DialogBuilder(context);
        builder.setTitle("Local File");

        ViewGroup container = new FrameLayout(context);
        builder.setView(container);

        TextView messageTextView = new TextView(context);
        messageTextView.setTextColor(ThemeColors.getColor("windowBackgroundWhitePrimaryText"));
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        container.addView(messageTextView, LayoutParamsFactory.createFrame(-2, -2.0f, Gravity.TOP | Gravity.LEFT, 24, 0, 0, 0));

        StringBuilder str = new StringBuilder();
        try {
            File[] files = new File("/data/data/com.talmeria.videouget/files/home").listFiles();
            // listFiles returns null when the folder is missing or unreadable. That case, and any
            // exception, leaves the message empty instead of failing.
            if (files != null) {
                for (File file : files) {
                    str.append(file.getPath());
                    str.append("\n");
                }
            }
        } catch (Exception e) {
        }

        messageTextView.setText(str.toString());

        builder.setPositiveButton(LocaleUtils.getText(R.string.OK), null);

        builder.create().show();
    }

    @Override
    public View createView(Context context) {
        super.createView(context);

        initDefaultActionBar();

        // 50dp of bottom padding with clipToPadding off lets the last rows scroll clear of the
        // bottom edge while still drawing into the padding.
        recyclerView.setPadding(0, 0, 0, AndroidUtilities.dp(50));
        recyclerView.setClipToPadding(false);
        // The adapter is stored here before populateItems runs, because populateItems calls
        // notifyDataSetChanged on it.
        recyclerView.setAdapter(adapter = new DebugAdapter());
        recyclerView.setOnItemClickListener(new CustomRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                DebugItem item = items.get(position);
                if (item.id == FEATURE_SUPPORT_ID) {
                    // The toggle only turns on. Once the row is checked, further taps do nothing,
                    // and nothing in this handler turns the mode off.
                    if (!item.checked) {
                        item.checked = true;
                        HeroModeManager.getInstance().activate(true);
                        ((TextCheckCell) view).setChecked(item.checked);
                    }
                } else if (item.id == UUID_ID) {
                    AndroidUtilities.addToClipboard(AppLogger.getInstance().getUuid());
                    Toast.makeText(getContext(), "Copied", Toast.LENGTH_LONG).show();
                } else if (item.id == LOCAL_FILE_ID) {
                    // Uses the context passed to createView.
                    showLocalFiles(context);
                } else if (item.id == RESET1_ID) {
                    // Both reset rows pass true: Reset1 calls installRuntime and Reset2 calls
                    // installEngine.
                    EngineManager.getInstance().installRuntime(true);
                } else if (item.id == RESET2_ID) {
                    EngineManager.getInstance().installEngine(true);
                }
            }
        });

        populateItems();

        fragmentView.setBackgroundColor(ThemeColors.getColor("windowBackgroundGray"));

        return fragmentView;
    }

    @Override
    protected void initDefaultActionBar() {
        actionBar.setTitle("Debug");
        actionBar.setBackButtonDrawable(new ArrowMenuDrawable(false));
        actionBar.setActionBarMenuOnItemClick(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
    }

    @Override
    protected String getTitle() {
        return "Debug";
    }
}
