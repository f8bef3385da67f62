/*
 * Displays one transfer batch as a reorderable song list with a collapsing cover header, a
 * play/add row, multi-selection and a toolbar menu. rebuildList stages rows in newMediaList and
 * updateList swaps them into mediaList, which PlayListAdapter renders, diffing by id when
 * animated. Batch, thumbnail and track notifications received between onStart and onStop rerun
 * that pair or refresh single rows and the header color. Dragging a song's move button swaps
 * adapter rows live and records start and end song indices, which go to
 * PlaylistManager.moveItemById once the drag goes idle. Selection state lives in inSelectionMode
 * and selectedItems, driven by clicks here and by SelectionActions.
 */
package app.medialist;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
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

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.talmeria.videouget.R;
import com.talmeria.videouget.skeleton.SearchToolbar;

import java.util.ArrayList;
import java.util.List;

import app.core.LocaleUtils;
import app.core.ThemeColors;
import app.miniplayer.MiniPlayerView;
import app.playlist.MediaLibrary;
import app.playlist.PlaylistManager;
import app.screen.SwipeListFragment;
import app.ui.MediaRow;
import app.ui.drawable.ArrowMenuDrawable;
import animation.curve.CubicBezier;
import audioplayer.PlaybackController;
import downloads.MediaItem;
import downloads.TransferBatch;
import downloads.TransferEntry;
import widgets.DownloadHeader;
import layout.LayoutParamsFactory;
import widgets.CustomRecyclerView;
import threading.AndroidUtilities;
import threading.NotificationCenter;

/**
 * Shows one batch as a list whose first two rows are markers. Index 0 (id -100) is the cover
 * header and index 1 (id -101) is the play/add row, so songs start at index 2 and song counts
 * are size minus 2. An empty batch has no marker rows at all.
 */
public class PlayListFragment extends SwipeListFragment implements NotificationCenter.EventListener {

	/**
	 * Item of the first song as of the last rebuildList, or null when the batch is empty; the
	 * header color and the thumbnail handling follow it.
	 */
	private MediaItem currentMedia;
	/**
	 * Color the toolbar is set to or animating toward; animateHeaderColor updates it at once, so
	 * later calls compare against the target rather than the color on screen.
	 */
	private int headerColor;
	boolean inSelectionMode;
	/**
	 * The currentMedia used for the last header color update; updateList recomputes the color only
	 * when the first song's id differs from this one.
	 */
	private MediaItem lastPlayingMedia;
	/**
	 * Song indices (adapter index minus 2) of one drag: from is set on the first move step and
	 * then kept, to is overwritten by each step, and both are reset to -1 when a drag starts.
	 */
	private int fromPosition = -1, toPosition = -1;
	/**
	 * True while the select-all button shows the select-all icon, so the next press selects every
	 * song; false means the next press empties the selection.
	 */
	private boolean selectAll = true;
	TransferBatch batch;
	private ItemTouchHelper itemTouchHelper;
	private ValueAnimator colorAnimator;
	private float headerAlpha;
	private SearchToolbar selectButton;
	private HeaderView emptyView;
	private PlayListAdapter adapter;
	private MiniPlayerView miniPlayer;

	List<TransferEntry> mediaList = new ArrayList<>();
	/**
	 * Staging list filled by rebuildList; the adapter only sees these rows once updateList copies
	 * them into mediaList.
	 */
	private List<TransferEntry> newMediaList = new ArrayList<>();
	/**
	 * Entries picked in selection mode, matched against mediaList entries with contains and
	 * remove.
	 */
	List<TransferEntry> selectedItems = new ArrayList<>();

	public PlayListFragment(TransferBatch batch) {
		this.batch = batch;
	}

	@Override
	public boolean isSearchEnabled() {
		return false;
	}

	@Override
	protected String getScreenName() {
		return "PlayList";
	}

	@Override
	protected boolean useRefreshLayout() {
		return false;
	}

	/**
	 * Binds mediaList rows to AlbumHeaderView, ActionRowView or MediaRow by view type and applies
	 * the live swaps of a drag to mediaList.
	 */
	private class PlayListAdapter extends CustomRecyclerView.BaseAdapter {

		/**
		 * Only song rows can be dragged; the two marker rows use other view classes.
		 */
		@Override
		public boolean isDraggable(RecyclerView.ViewHolder item) {
			return item.itemView instanceof MediaRow;
		}

		/**
		 * Called once per drag step with adapter positions. Example: dragging from adapter index 3
		 * down to 5 arrives as 3 to 4, then 4 to 5; the first step stores from 1 and to 3, the
		 * second keeps from 1 and stores to 4.
		 */
		public void moveItem(int fromPosition, int toPosition) {
			if (PlayListFragment.this.fromPosition == -1) {
				PlayListFragment.this.fromPosition = fromPosition - 2;
			}

			PlayListFragment.this.toPosition = toPosition - 2;
			// Downward moves store one past the target song index; upward moves store the target
			// index as is.
			if (PlayListFragment.this.fromPosition < PlayListFragment.this.toPosition) {
				PlayListFragment.this.toPosition++;
			}

			// Positions outside mediaList leave the list unchanged, though the recorded indices
			// above are already updated.
			if (fromPosition < 0 || toPosition < 0 || fromPosition > mediaList.size() - 1 || toPosition > mediaList.size() - 1) {
				return;
			}

			// Swapping the two entries and notifying the move keeps mediaList in step with what
			// the RecyclerView shows during the drag.
			TransferEntry fromMedia = mediaList.get(fromPosition);
			TransferEntry toMedia = mediaList.get(toPosition);
			mediaList.set(fromPosition, toMedia);
			mediaList.set(toPosition, fromMedia);
			notifyItemMoved(fromPosition, toPosition);
		}

		@Override
		public int getItemCount() {
			return mediaList.size();
		}

		/**
		 * Every entry other than the two marker ids maps to type 2, the value that the drag
		 * callback, the payload-1 handler and onCreateViewHolder use to recognise song rows.
		 */
		@Override
		public int getItemViewType(int position) {
			long id = mediaList.get(position).id;
			if (id == -100) //header view
			{
				return 0;
			} else if (id == -101) //play and add row
			{
				return 1;
			} else {
				return 2;
			}
		}

		/**
		 * Full bind. The header reads the art of the song at index 2, which exists whenever marker
		 * rows exist because rebuildList adds them only for a non-empty batch.
		 */
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			View view = holder.itemView;
			if (view instanceof AlbumHeaderView) {
				AlbumHeaderView headerView = (AlbumHeaderView) view;
				headerView.titleText.setText(batch.name);
				headerView.subtitleText.setText(LocaleUtils.getPlural("Songs", mediaList.size() - 2));
				MediaLibrary.getInstance().loadSongArt(batch, mediaList.get(2).item, headerView.coverImage);
			} else if (view instanceof ActionRowView) {
				ActionRowView actionView = (ActionRowView) view;
				actionView.countText.setText(String.valueOf(mediaList.size() - 2));

				// Click listeners are replaced on each bind; the play button makes this batch
				// current and starts its first song.
				actionView.buttonRow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						PlaylistManager.getInstance().setCurrentPlaylist(batch);
						PlaybackController.getInstance().play(mediaList.get(2).item);
					}
				});

				actionView.addButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						openAddSongs();
					}
				});
			} else {
				// Song rows show option mode 1 with a checkbox taken from selectedItems in
				// selection mode and mode 2 otherwise, without animation on a full bind.
				MediaRow mediaRow = (MediaRow) view;
				mediaRow.setMedia(mediaList.get(position).item);
				if (inSelectionMode) {
					mediaRow.setOptionMode(1);
					mediaRow.setChecked(selectedItems.contains(mediaList.get(position)), false);
				} else {
					mediaRow.setOptionMode(2);
					mediaRow.setChecked(false, false);
				}
				// Touching the row's move button starts the drag by hand, since ItemMoveCallback
				// turns long-press dragging off.
				mediaRow.setOnMoveButtonTouchListener((v, event) -> onMoveTouch(mediaRow, v, event));
			}
		}

		/**
		 * Payloads are checked in order: 1 re-checks song rows with animation, otherwise 100
		 * refreshes counts and cover art, otherwise 101 refreshes counts only; any other payload
		 * changes nothing.
		 */
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
			if (payloads.isEmpty()) {
				onBindViewHolder(holder, position);
			} else {
				if (payloads.contains(1)) {
					if (holder.getItemViewType() == 2) {
						MediaRow mediaRow = (MediaRow) holder.itemView;
						if (inSelectionMode) {
							mediaRow.setOptionMode(1);
							mediaRow.setChecked(selectedItems.contains(mediaList.get(position)), true);
						} else {
							mediaRow.setOptionMode(2);
							mediaRow.setChecked(false, true);
						}
					}
				} else if (payloads.contains(100)) {
					View view = holder.itemView;
					if (view instanceof AlbumHeaderView) {
						AlbumHeaderView headerView = (AlbumHeaderView) view;
						headerView.subtitleText.setText(LocaleUtils.getPlural("Songs", mediaList.size() - 2));
						MediaLibrary.getInstance().loadSongArt(batch, mediaList.get(2).item, headerView.coverImage);
					} else if (view instanceof ActionRowView) {
						ActionRowView actionView = (ActionRowView) view;
						actionView.countText.setText(String.valueOf(mediaList.size() - 2));
					}
				} else if (payloads.contains(101)) {
					View view = holder.itemView;
					if (view instanceof AlbumHeaderView) {
						AlbumHeaderView headerView = (AlbumHeaderView) view;
						headerView.subtitleText.setText(LocaleUtils.getPlural("Songs", mediaList.size() - 2));
					} else if (view instanceof ActionRowView) {
						ActionRowView actionView = (ActionRowView) view;
						actionView.countText.setText(String.valueOf(mediaList.size() - 2));
					}
				}
			}
		}

		/**
		 * Asks the helper to drag this row on finger down and returns false, leaving the touch
		 * event unconsumed.
		 */
		private boolean onMoveTouch(MediaRow m, View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				itemTouchHelper.startDrag(recyclerView.getChildViewHolder(m));
			}
			return false;
		}

		/**
		 * The view type from getItemViewType picks the row view; each gets full width and wrapped
		 * height (-1, -2).
		 */
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view;

			if (viewType == 0) {
				view = new AlbumHeaderView(parent.getContext());
			} else if (viewType == 1) {
				view = new ActionRowView(parent.getContext());
			} else {
				view = new MediaRow(parent.getContext());
			}

			view.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
			return new CustomRecyclerView.CellViewHolder(view);
		}
	}


	/**
	 * Empty-state view set on the RecyclerView in createView: a cover with the batch name and a
	 * zero song count, an empty notice and an Add Songs button wired to openAddSongs.
	 */
	private class HeaderView extends LinearLayout {

		private AlbumHeaderView coverView;
		private TextView titleView;

		public HeaderView(Context context) {
			super(context);

			setOrientation(LinearLayout.VERTICAL);
			setGravity(Gravity.CENTER_HORIZONTAL);

			//Cover View
			coverView = new AlbumHeaderView(context);
			coverView.titleText.setText(batch.name);
			coverView.subtitleText.setText(LocaleUtils.getPlural("Songs", 0));
			// The batch that is the manager's favoritesPlaylist gets a red heart placeholder; any
			// other batch gets the themed music placeholder.
			if (batch == PlaylistManager.getInstance().favoritesPlaylist) {
				coverView.coverImage.setImageDrawable(MediaLibrary.getInstance().createPlaceholderWithColors(R.drawable.ic_favorite_fill, ThemeColors.getColor("mediaPlaceholderIconRed"), ThemeColors.getColor("mediaPlaceholderBackgroundRed")));
			} else {
				coverView.coverImage.setImageDrawable(MediaLibrary.getInstance().createThemedPlaceholder(R.drawable.ic_tab_music_fill, false));
			}
			addView(coverView, LayoutParamsFactory.sizeParams(-1, -2));

			//Empty View
			DownloadHeader emptyView = new DownloadHeader(context, null, 3);
			emptyView.emptyText.setText(LocaleUtils.getString(R.string.PlayListEmpty));
			addView(emptyView, LayoutParamsFactory.marginParams(-1, -2, 0, 0, 0, 0));

			//Add Songs TextView
			titleView = new TextView(context);
			titleView.setTextColor(ThemeColors.getColor("windowBackgroundWhitePrimaryText"));
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			titleView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
			titleView.setEllipsize(TextUtils.TruncateAt.END);
			titleView.setLines(1);
			titleView.setMaxLines(1);
			titleView.setText(LocaleUtils.getString(R.string.AddSongs));
			titleView.setPadding(AndroidUtilities.dp(14), AndroidUtilities.dp(10), AndroidUtilities.dp(14), AndroidUtilities.dp(10));
			titleView.setBackground(ThemeColors.createRoundedBackground(10, ThemeColors.getColor("media_placeholder_background"), ThemeColors.getColor("media_placeholder_icon")));
			addView(titleView, LayoutParamsFactory.marginParams(-2, -2, 0, 16, 0, 0));
		}
	}

	/**
	 * Play/add row: a Play group with icon, label and song count at one edge, and an add button at
	 * the opposite edge.
	 */
	private static class ActionRowView extends FrameLayout {

		private ImageView playIcon;
		private TextView playLabel;
		private TextView countText;
		private LinearLayout buttonRow;
		private ImageView addButton;

		public ActionRowView(Context context) {
			super(context);

			buttonRow = new LinearLayout(context);
			buttonRow.setOrientation(LinearLayout.HORIZONTAL);
			buttonRow.setGravity(Gravity.CENTER_VERTICAL);
			addView(buttonRow, LayoutParamsFactory.frameParams(-2, 48, Gravity.TOP | (LocaleUtils.isRtl ? Gravity.RIGHT : Gravity.LEFT)));

			//Play Icon
			playIcon = new ImageView(context);
			playIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			playIcon.setImageResource(R.drawable.ic_play_circle);
			playIcon.setColorFilter(new PorterDuffColorFilter(ThemeColors.getColor("secondary"), PorterDuff.Mode.MULTIPLY));

			//Play Label
			playLabel = new TextView(context);
			playLabel.setTextColor(ThemeColors.getColor("windowBackgroundWhitePrimaryText"));
			playLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			playLabel.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
			playLabel.setEllipsize(TextUtils.TruncateAt.END);
			playLabel.setGravity(Gravity.CENTER_VERTICAL);
			playLabel.setLines(1);
			playLabel.setMaxLines(1);
			playLabel.setText(LocaleUtils.getString(R.string.Play));

			//Count Text
			countText = new TextView(context);
			countText.setTextColor(ThemeColors.getColor("windowBackgroundWhiteSecondaryText"));
			countText.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
			countText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			countText.setEllipsize(TextUtils.TruncateAt.END);
			countText.setGravity(Gravity.CENTER_VERTICAL | (LocaleUtils.isRtl ? Gravity.RIGHT : Gravity.LEFT));
			countText.setLines(1);
			countText.setMaxLines(1);

			// In RTL the children are added in reverse order with mirrored margins, putting the
			// icon at the right-hand end of the group.
			if (LocaleUtils.isRtl) {
				buttonRow.addView(countText, LayoutParamsFactory.linearMarginParams(-2, -2,
						Gravity.CENTER_VERTICAL, 0, 0, 6, 0));
				buttonRow.addView(playLabel, LayoutParamsFactory.linearMarginParams(-2, -2,
						Gravity.CENTER_VERTICAL, 0, 0, 6, 0));
				buttonRow.addView(playIcon, LayoutParamsFactory.linearMarginParams(32, 32,
						Gravity.CENTER_VERTICAL, 0, 0, 10, 0));
			} else {
				buttonRow.addView(playIcon, LayoutParamsFactory.linearMarginParams(32, 32,
						Gravity.CENTER_VERTICAL, 10, 0, 0, 0));
				buttonRow.addView(playLabel, LayoutParamsFactory.linearMarginParams(-2, -2,
						Gravity.CENTER_VERTICAL, 6, 0, 0, 0));
				buttonRow.addView(countText, LayoutParamsFactory.linearMarginParams(-2, -2,
						Gravity.CENTER_VERTICAL, 6, 0, 0, 0));
			}

			//Add Button
			addButton = new ImageView(context);
			addButton.setScaleType(ImageView.ScaleType.CENTER);
			addButton.setImageResource(R.drawable.ic_add);
			addButton.setColorFilter(new PorterDuffColorFilter(ThemeColors.getColor("windowBackgroundWhitePrimaryText"), PorterDuff.Mode.MULTIPLY));
			addButton.setBackground(ThemeColors.createSelectorDrawable(ThemeColors.getColor("actionBarDefaultSelector")));
			// The add button sits at the edge opposite the Play group, 10dp in from that edge.
			addView(addButton, LayoutParamsFactory.frameMarginParams(48, 48, Gravity.CENTER_VERTICAL | (LocaleUtils.isRtl ? Gravity.LEFT : Gravity.RIGHT),
					LocaleUtils.isRtl ? 0 : 10 , 0, LocaleUtils.isRtl ? 10 : 0, 0));
		}
	}

	/**
	 * Full-width cover with a dark shade over the image and title and subtitle placed from the
	 * top; the scroll listener in createView fades these parts.
	 */
	private static class AlbumHeaderView extends FrameLayout {

		private ImageView coverImage;
		private View shadeView;
		private TextView titleText;
		private TextView subtitleText;

		public AlbumHeaderView(Context context) {
			super(context);

			//Cover Image
			coverImage = new ImageView(context);
			coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			addView(coverImage, LayoutParamsFactory.createFrame(-1, -1));

			//Shade View
			shadeView = new View(context);
			addView(shadeView, LayoutParamsFactory.createFrame(-1, -1));
			// The shade starts at 40% opacity and scrolling raises it toward fully opaque.
			shadeView.setBackgroundColor(0xff222222);
			shadeView.setAlpha(0.4f);

			//Title View
			titleText = new TextView(context);
			titleText.setTextColor(ThemeColors.getColor("windowBackgroundDarkPrimaryText"));
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
			titleText.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
			titleText.setEllipsize(TextUtils.TruncateAt.END);
			titleText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			titleText.setLines(1);
			titleText.setMaxLines(1);
			addView(titleText, LayoutParamsFactory.frameMarginParams(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 104, 0, 0));

			//Subtitle View
			subtitleText = new TextView(context);
			subtitleText.setTextColor(ThemeColors.getColor("windowBackgroundDarkSecondaryText"));
			subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			subtitleText.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
			subtitleText.setEllipsize(TextUtils.TruncateAt.END);
			subtitleText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			subtitleText.setLines(1);
			subtitleText.setMaxLines(1);
			addView(subtitleText, LayoutParamsFactory.frameMarginParams(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150, 0, 0));
		}

		/**
		 * Width is taken exactly from the parent, and height is forced to 260dp whatever the
		 * parent asks.
		 */
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(AndroidUtilities.dp(260)), MeasureSpec.EXACTLY));
		}
	}

	/**
	 * Drag-only touch callback: song rows move up and down, nothing swipes, and the drag's final
	 * indices go to PlaylistManager when it goes idle.
	 */
	public class ItemMoveCallback extends ItemTouchHelper.Callback {

		/**
		 * Long press is kept for selection mode; drags start from onMoveTouch instead.
		 */
		@Override
		public boolean isLongPressDragEnabled() {
			return false;
		}

		/**
		 * Only holders whose getItemViewType() is 2 get up/down drag flags; swipe flags are always 0.
		 */
		@Override
		public int getMovementFlags(RecyclerView r, RecyclerView.ViewHolder item) {
			if (item.getItemViewType() == 2) {
				return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
			} else {
				return ItemTouchHelper.Callback.makeMovementFlags(0, 0);
			}
		}

		@Override
		public boolean onMove(RecyclerView r, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
			// Moves only between holders with the same getItemViewType(), so songs never swap with marker rows.
			if (source.getItemViewType() == target.getItemViewType()) {
				adapter.moveItem(source.getAdapterPosition(), target.getAdapterPosition());
				return true;
			}

			return false;
		}

		/**
		 * No swipe flags are granted in getMovementFlags, so swiping never triggers this.
		 */
		@Override
		public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

		}

		@Override
		public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
			super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
		}

		@Override
		public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
			// Any non-idle state marks the row pressed; clearView clears it again.
			if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
				recyclerView.setLayoutFrozen(false);
				viewHolder.itemView.setPressed(true);
			}

			// A new drag resets the recorded indices so that moveItem takes its first step's
			// source as the start.
			if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
				fromPosition = -1;
				toPosition = -1;
			}

			// On idle the recorded song indices are sent for this batch id; they are still -1 if
			// no row moved since the drag began.
			if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
				PlaylistManager.getInstance().moveItemById(batch.id, fromPosition, toPosition);
			}

			super.onSelectedChanged(viewHolder, actionState);
		}

		@Override
		public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
			super.clearView(recyclerView, viewHolder);
			viewHolder.itemView.setPressed(false);
		}
	}

	/**
	 * Drops the selection, hides action mode, turns the back arrow back, rebinds song rows with
	 * payload 1 so their checkboxes clear with animation, and restores the select-all icon.
	 */
	final void exitSelectionMode() {
		inSelectionMode = false;
		selectedItems.clear();
		toolbar.hideActionMode();
		backButtonDrawable.animateTo(0, true);
		adapter.notifyItemRangeChanged(2, adapter.getItemCount(), 1);
		setSelectAllIcon(true);
	}

	/**
	 * Copies each entry's item into a new list in the same order.
	 */
	final List<MediaItem> toMediaList(List<TransferEntry> entries) {
		List<MediaItem> mediaList = new ArrayList<>();
		for (TransferEntry entry : entries) {
			mediaList.add(entry.item);
		}
		return mediaList;
	}

	/**
	 * Stores the alpha that setHeaderBackground applies to the toolbar color, and fades the
	 * toolbar title by the same amount.
	 */
	private void setHeaderAlpha(float alpha) {
		headerAlpha = alpha;
		toolbar.getTitleTextView().setAlpha(alpha);
	}

	/**
	 * Consumes every touch on the empty view so it does not reach views beneath it.
	 */
	private static boolean onHeaderTouch(View v, MotionEvent event) {
		return true;
	}

	/**
	 * Each frame writes the interpolated ARGB color through setHeaderBackground, so the current
	 * headerAlpha still applies during the animation.
	 */
	private void onColorAnimated(ValueAnimator animation) {
		setHeaderBackground((Integer) animation.getAnimatedValue());
	}

	/**
	 * Builds the next rows in newMediaList without touching mediaList; each caller follows with
	 * updateList.
	 */
	private void rebuildList() {
		newMediaList.clear();
		MediaItem current = null;
		if (batch.entries.size() > 0) {
			// marker rows for the cover header and the play/add row
			TransferEntry group = new TransferEntry();
			group.id = -100;
			newMediaList.add(group);

			TransferEntry footer = new TransferEntry();
			footer.id = -101;
			newMediaList.add(footer);

			newMediaList.addAll(batch.entries);
			// currentMedia follows whichever song is first, so reordering or removing it changes
			// the header color source.
			current = batch.entries.get(0).item;
		}
		currentMedia = current;
	}

	/**
	 * Flips one song's selection, animates its checkbox and the counter, then shows the
	 * select-none icon once every song is selected.
	 */
	private void toggleSelection(MediaRow media, int position) {
		boolean val;
		if (selectedItems.contains(mediaList.get(position))) {
			selectedItems.remove(mediaList.get(position));
			val = false;
		} else {
			selectedItems.add(mediaList.get(position));
			val = true;
		}
		media.setChecked(val, true);

		selectionCountView.setCount(selectedItems.size(), true);
		// Example: with 5 songs mediaList holds 7 rows, so selecting the fifth gives 5 == 7 - 2
		// and the icon switches to select-none.
		val = selectedItems.size() != mediaList.size() - 2;
		setSelectAllIcon(val);
	}

	/**
	 * Collects the mediaId of every song row, skipping the markers, and passes them with the batch
	 * to PlaylistAddFragment.
	 */
	final void openAddSongs() {

		List<Integer> existingIds = new ArrayList<>();
		for (TransferEntry entry : mediaList) {
			if (entry.id != -100 && entry.id != -101) {
				existingIds.add(entry.mediaId);
			}
		}

		presentFragment(new PlaylistAddFragment(batch, existingIds));
	}

	/**
	 * Uses selectAll as a toggle: when true it selects every song from index 2 on, when false it
	 * leaves the selection empty. Then song rows rebind with payload 1 and the icon flips.
	 */
	final void selectAllItems() {
		selectedItems.clear();
		if (selectAll) selectedItems.addAll(mediaList.subList(2, mediaList.size()));
		selectionCountView.setCount(selectedItems.size(), true);
		adapter.notifyItemRangeChanged(2, adapter.getItemCount(), 1);
		setSelectAllIcon(!selectAll);
	}

	/**
	 * Positions 0 and 1 are marker rows, so only a song position is preselected; SelectionActions
	 * passes -1 to start with nothing selected.
	 */
	final void enterSelectionMode(int position) {
		inSelectionMode = true;
		if (position > 1) selectedItems.add(mediaList.get(position));
		selectionCountView.setCount(selectedItems.size(), false);
		toolbar.showActionMode();
		backButtonDrawable.animateTo(1, true);
		// Rebinding from index 1 with payload 1 switches song rows to checkbox mode; the action
		// row ignores that payload.
		adapter.notifyItemRangeChanged(1, adapter.getItemCount(), 1);
	}

	/**
	 * Changes the icon only when the state actually changes.
	 */
	private void setSelectAllIcon(boolean select) {
		if (selectAll == select) return;
		selectAll = select;
		if (select) {
			selectAllButton.setIcon(R.drawable.ic_multi_select_all);
		} else {
			selectAllButton.setIcon(R.drawable.ic_multi_select_none);
		}
	}

	/**
	 * Swaps newMediaList into mediaList and notifies the adapter, by id diff when animated or by a
	 * full reset otherwise, then sets the toolbar items and the header color for the new contents.
	 * initialLoad applies the first header color without a transition.
	 */
	private void updateList(boolean animated, boolean initialLoad) {
		// The old rows are copied before mediaList is cleared because the diff callback reads both
		// lists.
		final List<TransferEntry> oldList = new ArrayList<>(mediaList);
		mediaList.clear();
		mediaList.addAll(newMediaList);

		if (animated) {
			DiffUtil.calculateDiff(new DiffUtil.Callback() {

				@Override
				public int getOldListSize() {
					return oldList.size();
				}

				@Override
				public int getNewListSize() {
					return mediaList.size();
				}

				@Override
				public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
					return areItemsTheSame(oldItemPosition, newItemPosition);
				}

				// Rows match by id only, and a delegates here, so a row keeping its id is never
				// rebound by the diff; payloads 100 and 101 below cover that. The marker ids match
				// across lists, which keeps the header views in place.
				@Override
				public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
					return (oldList.get(oldItemPosition)).id == (mediaList.get(newItemPosition)).id;
				}

			}).dispatchUpdatesTo(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

		// An empty list hides the select and more items and makes the toolbar fully transparent.
		if (mediaList.size() == 0) {
			selectButton.setVisibility(View.INVISIBLE);
			moreMenu.setVisibility(View.INVISIBLE);
			setHeaderAlpha(0);
		} else {
			selectButton.setVisibility(View.VISIBLE);
			moreMenu.setVisibility(View.VISIBLE);

			// The header color is recomputed only on the first non-empty update or when the first
			// song differs by id from the one used last time.
			boolean requestAnim = lastPlayingMedia == null || lastPlayingMedia.id != currentMedia.id;
			if (requestAnim) {
				lastPlayingMedia = currentMedia;
				// Payload 100 refreshes the header counts and cover art, which the id-only diff
				// would not rebind.
				if (animated) adapter.notifyItemRangeChanged(0, 2, 100);

				int orientation = mediaList.size() < 3 ? 0 : mediaList.get(2).item.color;
				// A non-zero color value is used as the header color. At zero the theme
				// background is set on first load and a palette is requested; the thumbnail-loaded
				// notification recolors later.
				if (orientation != 0) {
					animateHeaderColor(orientation, !initialLoad);
				} else {
					if (initialLoad) animateHeaderColor(ThemeColors.getColor("musicPlayerBackground"), false);
					if (mediaList.size() >= 3) {
						MediaLibrary.getInstance().extractPalette(mediaList.get(2).item);
					}
				}
			}

			// A changed row count refreshes both marker rows' counts with payload 101.
			if (oldList.size() != mediaList.size() && animated) {
				adapter.notifyItemRangeChanged(0, 2, 101);
			}
		}
	}

	/**
	 * Below headerAlpha 1 the color's own alpha is scaled. Example: alpha 255 at headerAlpha 0.5
	 * becomes (int) 127.5 = 127. At 1 the color is used unchanged.
	 */
	private void setHeaderBackground(int color) {
		if (headerAlpha < 1) {
			color = ColorUtils.setAlphaComponent(color, (int) (Color.alpha(color) * headerAlpha));
		}
		toolbar.setBackgroundColor(color);
	}

	/**
	 * Sets the toolbar to color at once, or over 1000 ms with an ease curve starting from the
	 * previous headerColor; nothing happens when headerColor already equals color.
	 */
	private void animateHeaderColor(int color, boolean animated) {
		// A running animation toward another color is cancelled first so two never write the
		// toolbar color at once; one toward this color goes on.
		if (colorAnimator != null && headerColor != color) {
			colorAnimator.cancel();
		}
		if (headerColor != color) {
			if (!animated) {
				setHeaderBackground(color);
			} else {
				ValueAnimator colorAnim = ValueAnimator.ofArgb(headerColor, color);
				colorAnim.addUpdateListener(animation -> onColorAnimated(animation));
				colorAnim.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						colorAnimator = null;
					}
				});
				colorAnim.setDuration(1000);
				colorAnim.setInterpolator(CubicBezier.EASE);
				colorAnim.start();
				colorAnimator = colorAnim;
			}
			// headerColor takes the target right away, even while the animation is still running.
			headerColor = color;
		}
	}

	/**
	 * Returns false when the press only leaves selection mode, and true otherwise.
	 */
	@Override
	public boolean onBackPressed() {
		if (inSelectionMode) {
			exitSelectionMode();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Observers added here are removed in onStop, so these notifications arrive only between the
	 * two calls.
	 */
	@Override
	public boolean onStart() {
		NotificationCenter.getInstance().addObserver(this, NotificationCenter.batchUpdated);
		NotificationCenter.getInstance().addObserver(this, NotificationCenter.audioThumbnailLoaded);
		NotificationCenter.getInstance().addObserver(this, NotificationCenter.videoThumbnailLoaded);
		NotificationCenter.getInstance().addObserver(this, NotificationCenter.currentTrackChanged);
		return super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		// The mini player's own observers are released here as well.
		miniPlayer.unregisterObservers();
		NotificationCenter.getInstance().removeObserver(this, NotificationCenter.batchUpdated);
		NotificationCenter.getInstance().removeObserver(this, NotificationCenter.audioThumbnailLoaded);
		NotificationCenter.getInstance().removeObserver(this, NotificationCenter.videoThumbnailLoaded);
		NotificationCenter.getInstance().removeObserver(this, NotificationCenter.currentTrackChanged);
	}

	/**
	 * batchUpdated rebuilds and diffs the list for this batch. Thumbnail loads recolor the header
	 * when they concern currentMedia, using the theme background while its color is still 0. Track
	 * changes rebind the matching song row and the header.
	 */
	@Override
	public void onNotificationReceived(int id, Object... args) {
		if (id == NotificationCenter.batchUpdated) {
			// Here args[0] is a long playlist id; the other notifications carry an int id.
			long playlistId = (long) args[0];
			// Updates for other playlists are ignored.
			if (playlistId == batch.id) {
				rebuildList();
				updateList(true, false);
			}
		} else if (id == NotificationCenter.audioThumbnailLoaded || id == NotificationCenter.videoThumbnailLoaded) {
			int groupId = (int) args[0];
			if (currentMedia != null && currentMedia.id == groupId) {
				int orientation = currentMedia.color;
				if (orientation == 0) orientation = ThemeColors.getColor("musicPlayerBackground");
				animateHeaderColor(orientation, true);
			}
		} else if (id == NotificationCenter.currentTrackChanged) {
			// The changed track's row is found by mediaId and fully rebound; the header also gets
			// payload 100 when that track is currentMedia.
			int groupId = (int) args[0];

			int index = -1;
			for (int i = 0; i < mediaList.size(); i++) {
				if (mediaList.get(i).mediaId == groupId) {
					index = i;
					break;
				}
			}

			// Both notifies check adapter, which is first assigned in createView.
			if (index != -1 && adapter != null) adapter.notifyItemChanged(index);

			if (currentMedia != null && currentMedia.id == groupId) {
				if (adapter != null) adapter.notifyItemChanged(0, 100);
			}
		}
	}

	/**
	 * Wires the list listeners, the drag helper and adapter, the empty view, the toolbar and the
	 * mini player, then loads the rows without animation.
	 */
	@Override
	public View createView(Context context) {
		super.createView(context);

		initDefaultActionBar();

		// Fades the cover as it scrolls under the toolbar, with alpha = -top / (cover height -
		// toolbar height). Example: cover 780 px, toolbar 168 px and top -306 give alpha 0.5,
		// shade 0.7, titles at 0.5 and a half-transparent toolbar.
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
				if (firstVisibleItem == RecyclerView.NO_POSITION) return;
				View view = layoutManager.findViewByPosition(firstVisibleItem);
				if (!(view instanceof AlbumHeaderView)) return;

				AlbumHeaderView coverView = (AlbumHeaderView) view;
				int height = coverView.getHeight();
				float alpha;

				if (firstVisibleItem > 0) alpha = 1f;
				else alpha = coverView.getTop() * -1f / (height - toolbar.getHeight());

				coverView.shadeView.setAlpha(0.4f + 0.6f * alpha);
				coverView.titleText.setAlpha(1f - alpha);
				coverView.subtitleText.setAlpha(1f - alpha);
				setHeaderAlpha(alpha);
				setHeaderBackground(headerColor);
			}
		});

		recyclerView.setOnItemClickListener(new CustomRecyclerView.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Indices 0 and 1 are marker rows and ignore clicks.
				if (position <= 1) return;
				if (inSelectionMode) {
					if (view instanceof MediaRow) {
						toggleSelection((MediaRow) view, position);
					}
				} else {
					PlaylistManager.getInstance().setCurrentPlaylist(batch);
					PlaybackController.getInstance().play(mediaList.get(position).item);
				}
			}
		});

		// A long press on a song enters selection mode with that song selected, or toggles it when
		// already selecting; the press is always consumed.
		recyclerView.setOnItemLongClickListener(new CustomRecyclerView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(View view, int position) {
				if (position > 1 && view instanceof MediaRow) {
					if (inSelectionMode) {
						toggleSelection((MediaRow) view, position);
					} else {
						enterSelectionMode(position);
					}
				}
				return true;
			}
		});

		// itemTouchHelper must exist before rows bind, because onMoveTouch calls startDrag on it.
		itemTouchHelper = new ItemTouchHelper(new ItemMoveCallback());
		itemTouchHelper.attachToRecyclerView(recyclerView);
		adapter = new PlayListAdapter();
		recyclerView.setAdapter(adapter);

		// The RecyclerView shows HeaderView while the adapter is empty, which happens whenever the
		// batch has no entries.
		emptyView = new HeaderView(context);
		emptyView.titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openAddSongs();
			}
		});
		emptyView.setOnTouchListener((v, event) -> onHeaderTouch(v, event));
		emptyView.setVisibility(View.INVISIBLE);
		contentFrame.addView(emptyView, LayoutParamsFactory.createFrame(-1, -1));
		recyclerView.setEmptyView(emptyView);

		// The toolbar is added after the list, so it draws over the cover.
		contentFrame.addView(toolbar, LayoutParamsFactory.frameParams(-1, -2, Gravity.TOP | Gravity.LEFT));

		miniPlayer = new MiniPlayerView(context, this);
		contentFrame.addView(miniPlayer, LayoutParamsFactory.frameParams(-1, -2, Gravity.BOTTOM | Gravity.LEFT));
		// Bottom padding with clipToPadding off lets the last rows scroll clear of the mini
		// player.
		recyclerView.setPadding(0, 0, 0, MiniPlayerView.getContextViewHeight());
		recyclerView.setClipToPadding(false);

		rebuildList();
		updateList(false, true);

		return fragmentView;
	}

	/**
	 * Builds a transparent toolbar with a hidden title so the cover shows through, sets its
	 * action-mode colors, and adds the menu items whose ids SelectionActions.onOtherMenuItem
	 * handles.
	 */
	@Override
	public void initDefaultActionBar() {
		super.initActionBar(new ToolbarConfig(this));
		toolbar.setTitle(batch.name);
		toolbar.setAddToContainer(false);
		toolbar.setTitleColor(ThemeColors.getColor("windowBackgroundDarkPrimaryText"));
		toolbar.setActionModeSelector(ThemeColors.getColor("actionBarActionModeDefaultSelector"), false);
		toolbar.setActionModeSelector(ThemeColors.getColor("actionBarActionModeDefaultSelector"), true);
		toolbar.setItemsColor(ThemeColors.getColor("windowBackgroundDarkPrimaryText"), false);
		toolbar.setItemsColor(ThemeColors.getColor("actionBarActionModeDefaultIcon"), true);
		// enterSelectionMode and exitSelectionMode animate this drawable to 1 and 0.
		toolbar.setBackButtonDrawable(backButtonDrawable = new ArrowMenuDrawable(false));
		toolbar.getTitleTextView().setAlpha(0);
		toolbar.setBackgroundColor(0x00000000);

		selectButton = actionBar.addItem(1, R.drawable.ic_multi_check);
		moreMenu = actionBar.addItem(2, R.drawable.ic_more_vertical);
		moreMenu.addSubItem(201, R.drawable.ic_add, LocaleUtils.getString(R.string.AddSongs));
		moreMenu.addSubItem(202, R.drawable.ic_play_next, LocaleUtils.getString(R.string.PlayNext));
		moreMenu.addSubItem(203, R.drawable.ic_play_later, LocaleUtils.getString(R.string.PlayLater));
		moreMenu.addSubItem(204, R.drawable.ic_delete, LocaleUtils.getString(R.string.ClearAll));
		bindMenuActions(new SelectionActions(this));
		setHeaderAlpha(0f);
	}

	/**
	 * Returns false because HeaderView is set as the list's empty view in createView.
	 */
	@Override
	protected boolean hasEmptyView() {
		return false;
	}

}
