/*
 * Fills a RecyclerView with FolderRow rows, one for each TransferBatch in the inherited items
 * list. A full bind draws the batch, lets bindOption set the row's option mode and check state
 * from the inherited editMode and selectedItems, and then attaches a click handler that passes the
 * batch to the inherited listener. A bind whose payloads include 1 reruns only bindOption and
 * leaves the drawn content and the handler as they were.
 */
package ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.FolderRow;
import app.ui.tabs.TabPagerView.SelectableTabContent;
import downloads.TransferBatch;
import widgets.CustomRecyclerView.CellViewHolder;

import java.util.List;

public class DbOptionAdapter extends SelectableTabContent<TransferBatch>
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
        // Two batches count as the same row when their ids match, whatever else differs.
        return a.id == b.id;
    }

    @Override
    public int getItemCount()
    {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {

        // Kept final so the click handler below holds this exact batch; a later rebind of the
        // holder installs a new handler with its own batch.
        final TransferBatch item = this.items.get(position);

        FolderRow row = (FolderRow) holder.itemView;

        row.bindSection(item, false);

        bindOption(row, position);

        row.setOnOptionButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // With no listener set, a tap on the option button does nothing.
                if (DbOptionAdapter.this.listener != null)
                    DbOptionAdapter.this.listener.onItemClick(v, item);

            }
        });

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads)
    {

        // An empty payload list asks for a full rebind, so control goes to the two-argument
        // overload.
        if (payloads.isEmpty())
            onBindViewHolder(holder, position);
        else
        {

            // payload 1: only the option state changed
            if (payloads.contains(1))
            {
                FolderRow row = (FolderRow) holder.itemView;

                bindOption(row, position);

            }

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {

        // viewType is not read here because every row is a FolderRow, full width and as tall as
        // its content.
        FolderRow row = new FolderRow(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new CellViewHolder(row);
    }

    private void bindOption(FolderRow row, int position)
    {

        // Starts false, so outside edit mode the row is always shown unchecked.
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

        // Runs in both modes so a recycled row keeps no check state from the item it showed
        // before.
        row.setChecked(isSelected, true);
    }

}
