package ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.library.items.PlaylistItemView;
import app.ui.tabs.TabPagerView.SelectableTabContent;
import downloads.TransferBatch;
import widgets.CustomRecyclerView.CellViewHolder;

import java.util.List;

/**
 * Shows TransferBatch items as PlaylistItemView rows, binding each one through bindArtist. A full
 * bind draws the row, lets bindOption set the option mode and check state from the inherited
 * editMode and selectedItems, and attaches a click handler that forwards the batch to the
 * inherited listener. Payload 1 reruns only bindOption, so a switch into or out of edit mode, or a
 * change in selection, can redraw rows without rebinding their content.
 */
public class SecondaryOptionAdapter extends SelectableTabContent<TransferBatch>
{

    @Override
    public boolean isEnabled(RecyclerView.ViewHolder viewHolder)
    {
        // Every row reports itself enabled.
        return true;
    }

    @Override
    protected boolean isSameItem(TransferBatch a, TransferBatch b)
    {
        // Rows match by id alone, so an updated batch keeps its row position and view.
        return a.id == b.id;
    }

    @Override
    public int getItemCount()
    {
        // The count is the inherited items list size, with no extra rows.
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {

        // Kept final so the click handler holds this batch rather than looking it up by position
        // later.
        final TransferBatch item = this.items.get(position);

        PlaylistItemView playlistRow = (PlaylistItemView) holder.itemView;

        playlistRow.bindArtist(item);

        bindOption(playlistRow, position);

        playlistRow.setOnOptionButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Without a listener, taps on the option button are ignored.
                if (SecondaryOptionAdapter.this.listener != null)
                    SecondaryOptionAdapter.this.listener.onItemClick(v, item);

            }
        });

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads)
    {

        // An empty payload list means a full rebind through the two-argument overload.
        if (payloads.isEmpty())
            onBindViewHolder(holder, position);
        else
        {

            // payload 1: only the option state changed
            if (payloads.contains(1))
            {
                PlaylistItemView playlistRow = (PlaylistItemView) holder.itemView;

                bindOption(playlistRow, position);

            }

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {

        // viewType is not read here because every row is a PlaylistItemView, full width and as
        // tall as its content.
        PlaylistItemView row = new PlaylistItemView(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new CellViewHolder(row);
    }

    private void bindOption(PlaylistItemView row, int position)
    {

        // Starts false, so rows outside edit mode always show unchecked.
        boolean isSelected = false;

        if (editMode)
        {

            // 1: selection mode
            row.setOptionMode(1);
            TransferBatch item = items.get(position);

            // The check uses the collection's contains, so it depends on how TransferBatch defines
            // equality.
            if (selectedItems.contains(item))
                isSelected = true;

        }
        else
            // 0: more-options mode
            row.setOptionMode(0);

        // Set in both modes so a recycled row keeps no check state from its previous batch.
        row.setChecked(isSelected, true);
    }

}
