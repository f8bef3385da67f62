/*
 * Lists TransferBatch items as either a create-playlist header or favorites rows, told apart by an
 * id of -100. getItemViewType maps that id to view type 0, and onCreateViewHolder builds a
 * CreatePlaylistView with margins for it or a FavoritesItemView otherwise. Both bind paths skip
 * the header, so it gets no data, no option state and no click handler. For any other row, a full
 * bind draws the playlist, applies bindOption and forwards option-button taps to the inherited
 * listener, while payload 1 reruns only bindOption.
 */
package ui.adapter;

import threading.AndroidUtilities;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.library.items.CreatePlaylistView;
import app.library.items.FavoritesItemView;
import app.ui.tabs.TabPagerView.SelectableTabContent;
import downloads.TransferBatch;
import widgets.CustomRecyclerView.CellViewHolder;

import java.util.List;

public class HeaderOptionAdapter extends SelectableTabContent<TransferBatch>
{

    @Override
    public boolean isEnabled(RecyclerView.ViewHolder viewHolder)
    {
        // Every row, header included, reports itself enabled.
        return true;
    }

    @Override
    protected boolean isSameItem(TransferBatch a, TransferBatch b)
    {
        // Rows match by id, so a batch whose other fields change keeps its row.
        return a.id == b.id;
    }

    @Override
    public int getItemCount()
    {
        return this.items.size();
    }

    // an id of -100 marks the create-playlist header row (view type 0)
    @Override
    public int getItemViewType(int position)
    {
        // For example, id -100 gives type 0 and id 7 gives type 1; onCreateViewHolder relies on
        // this split.
        return this.items.get(position).id == -100L ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {

        // The header row falls through with nothing bound, because its CreatePlaylistView takes no
        // batch data.
        if (this.items.get(position).id != -100L)
        {

            // Kept final so the click handler reports this batch even after the list changes.
            final TransferBatch item = this.items.get(position);

            FavoritesItemView favoritesRow = (FavoritesItemView) holder.itemView;

            favoritesRow.bindPlaylist(item);

            bindOption(favoritesRow, position);

            favoritesRow.setOnOptionButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Taps are dropped when no listener has been set.
                    if (HeaderOptionAdapter.this.listener != null)
                        HeaderOptionAdapter.this.listener.onItemClick(v, item);

                }
            });

        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads)
    {

        // An empty payload list means a full rebind; the header check then happens inside the
        // two-argument overload.
        if (payloads.isEmpty())
            onBindViewHolder(holder, position);
        else
        {

            // payload 1: only the option state changed
            if (payloads.contains(1) && (this.items.get(position).id != -100L))
            {

                // The cast is only reached for non-header rows, which onCreateViewHolder built as
                // FavoritesItemView.
                FavoritesItemView favoritesRow = (FavoritesItemView) holder.itemView;

                bindOption(favoritesRow, position);

            }

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {

        // Both branches assign these, so the null values never reach setLayoutParams.
        View cellView = null;
        RecyclerView.LayoutParams params = null;

        if (viewType == 0)
        {

            cellView = new CreatePlaylistView(parent.getContext());
            params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


            // AndroidUtilities.dp converts 10 into pixels for the current screen, giving the
            // header the same margin on all four sides; favorites rows get no margins.
            params.topMargin = AndroidUtilities.dp(10.0F);
            params.rightMargin = AndroidUtilities.dp(10.0F);
            params.bottomMargin = AndroidUtilities.dp(10.0F);
            params.leftMargin = AndroidUtilities.dp(10.0F);

        }
        else
        {
            cellView = new FavoritesItemView(parent.getContext());
            params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        cellView.setLayoutParams(params);

        return new CellViewHolder(cellView);
    }

    /**
     * Keeps the header out of selection, matching bindOption, which the header never reaches.
     */
    @Override
    public boolean isItemSelectable(int position)
    {
        return this.items.get(position).id != -100L;
    }

    /**
     * Called only for rows whose id is not -100.
     */
    private void bindOption(FavoritesItemView row, int position)
    {

        // Stays false unless edit mode is on and the batch is in selectedItems.
        boolean isSelected = false;

        if (editMode)
        {

            // 1: selection mode
            row.setOptionMode(1);
            TransferBatch item = items.get(position);

            if (selectedItems.contains(item))
                isSelected = true;

        }
        else
            // 0: more-options mode
            row.setOptionMode(0);

        // Set in both modes so a recycled row drops the check state of its previous item.
        row.setChecked(isSelected, true);
    }

}
