/*
 * Shows ImageItem entries as MediaRow rows in a RecyclerView. A full bind sets the media, applies
 * bindOption for option mode and check state, refreshes the extra info, and attaches a click
 * handler that passes the item to the inherited listener. Payload 1 reruns only bindOption and
 * payload 2 only refreshExtraInfo, so either part can be updated without rebinding the rest.
 * Selection state comes from the inherited editMode and selectedItems.
 */
package ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.MediaRow;
import app.ui.tabs.TabPagerView.SelectableTabContent;
import downloads.ImageItem;
import widgets.CustomRecyclerView.CellViewHolder;

import java.util.List;

public class MediaAdapter extends SelectableTabContent<ImageItem>
{

    @Override
    public boolean isEnabled(RecyclerView.ViewHolder viewHolder)
    {
        // Every row reports itself enabled.
        return true;
    }

    @Override
    protected boolean isSameItem(ImageItem a, ImageItem b)
    {
        // Items count as the same when their ids match, even if other fields differ.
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

        // Kept final so the click handler below holds the item bound now, not whatever later sits
        // at this position.
        final ImageItem item = this.items.get(position);

        MediaRow mediaRow = (MediaRow) holder.itemView;

        // The media is set before bindOption and refreshExtraInfo, so they act on a row already
        // showing this item.
        mediaRow.setMedia(item);

        bindOption(mediaRow, position);

        // Every full bind also calls refreshExtraInfo, the same step payload 2 performs alone.
        mediaRow.refreshExtraInfo();

        mediaRow.setOnOptionButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // When no listener is set, a tap is ignored.
                if (MediaAdapter.this.listener != null)
                    MediaAdapter.this.listener.onItemClick(v, item);

            }
        });

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads)
    {

        // An empty payload list asks for a full rebind through the two-argument overload.
        if (payloads.isEmpty())
            onBindViewHolder(holder, position);
        else
        {

            // payload 1: only the option state changed
            if (payloads.contains(1))
            {
                // A payload list that holds neither 1 nor 2 changes nothing on the row.
                MediaRow mediaRow = (MediaRow) holder.itemView;

                // Payload 1 is checked first. If both 1 and 2 arrive together, both steps run.
                bindOption(mediaRow, position);

            }
            // payload 2: only the extra info needs refreshing
            if (payloads.contains(2))
            {
                ((MediaRow) holder.itemView).refreshExtraInfo();

            }

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {

        // viewType is not read here because every row is a MediaRow, full width and as tall as its
        // content.
        MediaRow row = new MediaRow(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new CellViewHolder(row);
    }

    private void bindOption(MediaRow row, int position)
    {

        // Starts false, so outside edit mode the row is unchecked.
        boolean isSelected = false;

        if (editMode)
        {

            // 1: selection mode
            row.setOptionMode(1);
            ImageItem item = items.get(position);

            // Membership uses the collection's contains, so it depends on how ImageItem defines
            // equality.
            if (selectedItems.contains(item))
                isSelected = true;

        }
        else
            // 0: more-options mode
            row.setOptionMode(0);

        // Runs in both modes so a recycled row keeps no check state from its earlier item.
        row.setChecked(isSelected, true);
    }

}
