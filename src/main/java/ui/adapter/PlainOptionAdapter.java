package ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.library.items.AlbumItemView;
import app.ui.tabs.TabPagerView.SelectableTabContent;
import downloads.TransferBatch;
import widgets.CustomRecyclerView.CellViewHolder;

import java.util.List;

/**
 * Shows TransferBatch items as AlbumItemView rows in a RecyclerView. A full bind draws the album,
 * lets bindOption pick the option mode and check state from the inherited editMode and
 * selectedItems, and attaches a click handler that passes the batch to the inherited listener. A
 * bind with payload 1 reruns only bindOption, leaving the album content and the handler untouched.
 */
public class PlainOptionAdapter extends SelectableTabContent<TransferBatch>
{

    @Override
    public boolean isEnabled(RecyclerView.ViewHolder viewHolder)
    {
        // Every row reports itself enabled, whatever holder is passed.
        return true;
    }

    @Override
    protected boolean isSameItem(TransferBatch a, TransferBatch b)
    {
        // Identity is by id, so a batch whose other fields changed is still the same row.
        return a.id == b.id;
    }

    @Override
    public int getItemCount()
    {
        // The row count follows the inherited items list directly, with no header or footer rows.
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {

        // Kept final so the anonymous handler reports this batch; a rebind of the holder replaces
        // the handler.
        final TransferBatch item = this.items.get(position);

        AlbumItemView albumRow = (AlbumItemView) holder.itemView;

        albumRow.bindAlbum(item);

        bindOption(albumRow, position);

        albumRow.setOnOptionButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // A tap with no listener set does nothing.
                if (PlainOptionAdapter.this.listener != null)
                    PlainOptionAdapter.this.listener.onItemClick(v, item);

            }
        });

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads)
    {

        // Empty payloads mean a full rebind, so control passes to the two-argument overload.
        if (payloads.isEmpty())
            onBindViewHolder(holder, position);
        else
        {

            // payload 1: only the option state changed
            if (payloads.contains(1))
            {
                AlbumItemView albumRow = (AlbumItemView) holder.itemView;

                bindOption(albumRow, position);

            }

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {

        // viewType is not read here because every row is an AlbumItemView, full width and as tall
        // as its content.
        AlbumItemView row = new AlbumItemView(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new CellViewHolder(row);
    }

    private void bindOption(AlbumItemView row, int position)
    {

        // Starts false, so outside edit mode every album row shows unchecked.
        boolean isSelected = false;

        if (editMode)
        {

            // 1: selection mode
            row.setOptionMode(1);
            TransferBatch item = items.get(position);

            // The check relies on the collection's contains, and so on how TransferBatch defines
            // equality.
            if (selectedItems.contains(item))
                isSelected = true;

        }
        else
            // 0: more-options mode
            row.setOptionMode(0);

        // Set in both modes so a recycled row drops any check state from the album it showed
        // before.
        row.setChecked(isSelected, true);
    }

}
