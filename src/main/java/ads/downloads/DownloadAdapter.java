/*
 * Adapts a list of download items, supplied by a subclass, to a RecyclerView that shows header
 * rows and one task row per download. getItemViewType and onCreateViewHolder must agree on the
 * view type, because onBindViewHolder casts itemView to the matching view class. Subclasses
 * provide the list, whether option mode is on and which items are checked. A payload of 1 rebinds
 * only a row's option mode and checked state instead of the whole row.
 */
package ads.downloads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talmeria.videouget.R;

import app.core.LocaleUtils;
import app.download2.DownloadItem;
import app.playlist.MediaActionDialog;
import app.ui.DownloadTaskView;
import app.ui.HeaderView;
import widgets.CustomRecyclerView;

import java.util.List;

public abstract class DownloadAdapter extends CustomRecyclerView.BaseAdapter {
    /**
     * Used only to open the download menu; the click handler skips it when it is null or
     * finishing.
     */
    private Activity activity;

    public DownloadAdapter(Activity activity){
        this.activity = activity;
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        // Returning true makes RecyclerView recycle task rows even while they hold transient
        // state, so they are reused rather than dropped; header rows return false.
        return holder.itemView instanceof DownloadTaskView;
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    /**
     * id -1 and -2 mark header rows. These type values must match onCreateViewHolder,
     * because onBindViewHolder casts on them.
     */
    @Override
    public int getItemViewType(int position) {
        DownloadItem downloadItem = getItems().get(position);
        long value = downloadItem.id;
        if (value == -1) {
            return 1;
        } else if (value == -2) {
            return 2;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Captured as final so the click handler opens the menu for the item bound now, not for
        // whatever occupies this position later.
        final DownloadItem item = getItems().get(i);
        if(item.id == -1 || item.id == -2){
            HeaderView dateHeaderView = (HeaderView) (holder.itemView);
            dateHeaderView.setText(item.id == -1 ? LocaleUtils.getString(R.string.Downloading) : LocaleUtils.getString(R.string.DownloadCompleted));
            return;
        }

        DownloadTaskView view = (DownloadTaskView) holder.itemView;
        view.setDownloadTask(item);
        bindOptionButton(view, i);

        view.setOnOptionButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activity != null && !activity.isFinishing()){
                    MediaActionDialog.showDownloadMenu(activity, item);
                }
            }
        });

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i, List payload) {
        if (payload.isEmpty()) {
            onBindViewHolder(holder, i);
        } else if (payload.contains(1)) {
            View view = holder.itemView;
            // Header rows have no option button, so the cast is guarded.
            if (view instanceof DownloadTaskView) {
                bindOptionButton((DownloadTaskView) view, i);
            }
        }
    }

    private void bindOptionButton(DownloadTaskView view, int i) {
        // Outside option mode a row is always shown unchecked, whatever isItemChecked would
        // report.
        boolean isChecked = false;
        if (isOptionMode()) {
            view.setOptionMode(1);
            isChecked = isItemChecked(getItems().get(i));
        } else {
            view.setOptionMode(0);
        }
        view.setChecked(isChecked, true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 1 || viewType == 2) {
            view = new HeaderView(parent.getContext());
        } else {
            view = new DownloadTaskView(parent.getContext());
        }
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new CustomRecyclerView.CellViewHolder(view);
    }

    protected abstract List<DownloadItem> getItems();

    protected abstract boolean isItemChecked(DownloadItem item);

    protected abstract boolean isOptionMode();

}
