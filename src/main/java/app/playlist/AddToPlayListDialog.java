/*
 * Shows a bottom sheet for choosing a playlist. The constructor builds a title bar over a list and
 * copies the user playlists from PlaylistManager. It sorts them by the library's saved setting,
 * then puts a synthetic create row and the favorites playlist on top. A click on a row goes to the
 * listener: the create row calls onCreatePlayList, and any other row calls onPlayListSelected with
 * that playlist. The adapter and the click handler both read playLists directly, so list order and
 * view types agree.
 */
package app.playlist;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.LocaleUtils;
import app.core.ThemeColors;
import app.library.items.FavoritesItemView;
import app.screen.ListContainerView;
import com.talmeria.videouget.R;
import com.talmeria.videouget.skeleton.ActionBarView;
import com.talmeria.videouget.skeleton.BaseBottomSheet;
import downloads.MediaItem;
import downloads.TransferBatch;
import layout.LayoutParamsFactory;
import threading.AndroidUtilities;
import widgets.CustomRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddToPlayListDialog extends BaseBottomSheet {
    private PlayListAdapter adapter;
    private OnPlayListSelectedListener listener;
    private ListContainerView listView;
    /**
     * Backing rows for both the adapter and click handling; index 0 is the create row and index 1
     * the favorites playlist.
     */
    private List<TransferBatch> playLists;
    private ActionBarView titleBar;

    public interface OnPlayListSelectedListener {
        void onCreatePlayList();

        void onPlayListSelected(TransferBatch playlist);
    }

    public AddToPlayListDialog(Context context, List<MediaItem> selectedItems) {
        // Theme 0 selects the default light colors.
        this(context, selectedItems, 0);
    }

    public AddToPlayListDialog(Context context, List<MediaItem> selectedItems, int theme) {
        super(context, false);
        this.playLists = new ArrayList<>();
        setApplyTopPadding(false);
        setApplyBottomPadding(false);
        setDimBehindAlpha(100);
        FrameLayout frameLayout = new FrameLayout(context);
        setCustomView(frameLayout);
        ActionBarView actionBarView = new ActionBarView(context);
        this.titleBar = actionBarView;
        actionBarView.setOccupyStatusBar(false);
        this.titleBar.setTitle(LocaleUtils.getString(R.string.AddToPlayList));
        // A nonzero theme switches the title to the dark text color.
        this.titleBar.setTitleColor(ThemeColors.getColor(theme == 0 ? "actionBarDefaultTitle" : "windowBackgroundDarkPrimaryText"));
        frameLayout.addView(this.titleBar, LayoutParamsFactory.createFrame(-1, -2.0f));
        ListContainerView listContainerView = new ListContainerView(context);
        this.listView = listContainerView;
        // The top margin set next equals the action bar height, which keeps the list below the
        // title bar in the shared FrameLayout.
        frameLayout.addView(listContainerView, LayoutParamsFactory.createFrame(-1, 400.0f));
        ((FrameLayout.LayoutParams) this.listView.getLayoutParams()).topMargin = ActionBarView.getCurrentActionBarHeight();
        if (theme != 0) {
            this.listView.recyclerView.setSelectorDrawableColor(ThemeColors.getColor("listSelectorDark"));
        }
        this.listView.recyclerView.setOnItemClickListener(new CustomRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Clicks before setListener is called do nothing.
                if (AddToPlayListDialog.this.listener != null) {
                    TransferBatch playlist = AddToPlayListDialog.this.playLists.get(position);
                    // id -100 marks the synthetic "create" row. A real playlist with that
                    // id would open creation instead.
                    if (playlist.id == -100) {
                        AddToPlayListDialog.this.listener.onCreatePlayList();
                    } else {
                        AddToPlayListDialog.this.listener.onPlayListSelected(playlist);
                    }
                }
            }
        });
        PlayListAdapter playListAdapter = new PlayListAdapter(theme != 0);
        this.adapter = playListAdapter;
        this.listView.recyclerView.setAdapter(playListAdapter);
        // A nonzero theme is used directly as the background color value, not as a key into
        // ThemeColors.
        setBackgroundColor(theme == 0 ? ThemeColors.getColor("windowBackgroundWhite") : theme);
        this.playLists.addAll(PlaylistManager.getInstance().userPlaylists);
        // The first entry picks the sort key and the second the direction. Key 1 sorts by title, 2
        // by size, and any other value keeps PlaylistManager's order; direction 1 reverses the
        // result.
        int[] orderBySort = MediaLibrary.getInstance().getSortSettings(2, 2);
        int i = orderBySort[0];
        if (i == 1) {
            Collections.sort(this.playLists, PlaylistManager.titleComparator);
        } else if (i == 2) {
            Collections.sort(this.playLists, PlaylistManager.sizeComparator);
        }
        if (orderBySort[1] == 1) {
            Collections.reverse(this.playLists);
        }
        // The create and favorites rows are inserted after sorting and reversing, so they stay
        // first. Example: playlists B, A under title sort with reverse become A, B and then B, A,
        // and the final list is create, favorites, B, A.
        TransferBatch createPlaylist = new TransferBatch();
        createPlaylist.id = -100L;
        this.playLists.add(0, createPlaylist);
        this.playLists.add(1, PlaylistManager.getInstance().favoritesPlaylist);
        // A full refresh, because the whole list was rebuilt in one pass.
        this.adapter.notifyDataSetChanged();
    }

    public void setListener(OnPlayListSelectedListener listener) {
        this.listener = listener;
    }

    private class PlayListAdapter extends CustomRecyclerView.BaseAdapter {
        private boolean isDark;

        public PlayListAdapter(boolean dark) {
            this.isDark = dark;
        }

        @Override
        public boolean isSelectable(RecyclerView.ViewHolder holder) {
            return true;
        }

        @Override
        public int getItemCount() {
            return AddToPlayListDialog.this.playLists.size();
        }

        @Override
        public int getItemViewType(int i) {
            // View type 0 is the create row and 1 a playlist row; onCreateViewHolder and
            // onBindViewHolder rely on the same mapping, so their casts match.
            if (AddToPlayListDialog.this.playLists.get(i).id == -100) {
                return 0;
            }
            return 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder h, int i) {
            TransferBatch playlist = AddToPlayListDialog.this.playLists.get(i);
            long itemId = playlist.id;
            if (itemId == -100) {
                CreatePlayListItem item = (CreatePlayListItem) h.itemView;
                item.label.setTextColor(ThemeColors.getColor(this.isDark ? "windowBackgroundDarkPrimaryText" : "windowBackgroundWhitePrimaryText"));
                return;
            }
            FavoritesItemView item2 = (FavoritesItemView) h.itemView;
            // setOptionMode(-1) is applied before bindPlaylist on every bind, since recycled
            // views come from other rows.
            item2.setOptionMode(-1);
            item2.bindPlaylist(playlist);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == 0) {
                view = new CreatePlayListItem(parent.getContext(), this.isDark);
            } else {
                view = new FavoritesItemView(parent.getContext(), this.isDark);
            }
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            view.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
            return new CustomRecyclerView.CellViewHolder(view);
        }
    }

    private static class CreatePlayListItem extends FrameLayout {
        protected ImageView icon;
        protected TextView label;

        public CreatePlayListItem(Context context, boolean dark) {
            super(context);
            this.icon = new ImageView(context);
            this.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Gravity 5 is RIGHT and 3 is LEFT, combined with 48 (TOP); under RTL the icon and its
            // 10 margin move to the right side.
            int i = LocaleUtils.isRTL ? 5 : 3;
            addView(this.icon, LayoutParamsFactory.createFrameWithMargins(48, 48.0f, i | 48, LocaleUtils.isRTL ? 0.0f : 10.0f, 0.0f, LocaleUtils.isRTL ? 10.0f : 0.0f, 0.0f));
            this.label = new TextView(context);
            // Unit 1 is dip, so the text size scales with screen density.
            this.label.setTextSize(1, 16.0f);
            this.label.setEllipsize(TextUtils.TruncateAt.END);
            int i2 = 3;
            if (LocaleUtils.isRTL) {
                i2 = 5;
            }
            // 16 is CENTER_VERTICAL; the label's horizontal margins, 68 toward the icon and 48 on
            // the far side, are mirrored for RTL.
            this.label.setGravity(i2 | 16);
            this.label.setLines(1);
            this.label.setMaxLines(1);
            this.label.setText(LocaleUtils.getString(R.string.CreatePlayList));
            addView(this.label, LayoutParamsFactory.createFrameWithMargins(-1, -2.0f, 16, LocaleUtils.isRTL ? 48.0f : 68.0f, 0.0f, LocaleUtils.isRTL ? 68.0f : 48.0f, 0.0f));
            setPadding(0, AndroidUtilities.dp(10.0f), 0, AndroidUtilities.dp(10.0f));
            this.icon.setImageDrawable(MediaLibrary.getInstance().createThemedPlaceholder(R.drawable.ic_tab_music_fill, dark));
        }
    }
}
