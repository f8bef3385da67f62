/*
 * Shows a batch as a row with the batch name as title and no extra info; the thumbnail is the
 * first item, or a generic music placeholder when the batch is empty.
 */
package app.library.items;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.talmeria.videouget.R;

import app.ui.MediaRow;

import app.playlist.MediaLibrary;

import downloads.TransferBatch;

public class AlbumItemView extends MediaRow
{

	public AlbumItemView(Context context)
	{
		super(context);
	}

	@Override
	protected boolean hasExtraInfo()
	{
		return false;
	}

	public void bindAlbum(TransferBatch batch)
	{
		setTitle(batch.name);
		if (batch.entries.size() > 0)
		{
			setThumb(batch.getItems().get(0));
		}
		else
		{
			Drawable dr = MediaLibrary.getInstance().createDefaultPlaceholder(R.drawable.ic_tab_music_fill);
			setThumb(dr);
		}
	}
}
