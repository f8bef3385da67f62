/*
 * Shows a playlist-like batch as a media row (list or grid) with its name and a pluralised song
 * count. When the batch is empty, the thumbnail is a placeholder: the favourites playlist, matched
 * by reference against the shared manager's instance, gets a red heart, and any other batch gets
 * the themed music icon.
 */
package app.library.items;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.talmeria.videouget.R;

import app.ui.MediaRow;

import app.core.LocaleUtils;
import app.core.ThemeColors;

import app.playlist.PlaylistManager;
import app.playlist.MediaLibrary;

import downloads.TransferBatch;

public class FavoritesItemView extends MediaRow
{

	public FavoritesItemView(Context context)
	{
		// Defaults to the list (non-grid) layout.
		this(context, false);
	}

	public FavoritesItemView(Context context, boolean grid)
	{
		super(context, grid);
	}

	@Override
	protected boolean hasExtraInfo()
	{
		return false;
	}

	public void bindPlaylist(TransferBatch batch)
	{
		setTitle(batch.name);
		setContent(LocaleUtils.formatPlural("Songs", batch.entries.size()));
		if (batch.entries.size() > 0)
		{
			// The thumbnail comes from the first entry's item; the flag passed with it is true
			// only for the shared favourites batch.
			loadThumbnail(batch.entries.get(0).item, batch == PlaylistManager.getInstance().favoritesPlaylist);
		}
		else
		{
			Drawable dr;
			if (batch == PlaylistManager.getInstance().favoritesPlaylist)
			{
				dr = MediaLibrary.getInstance().createPlaceholderWithColors(R.drawable.ic_favorite_fill, ThemeColors.getColor("mediaPlaceholderIconRed"), ThemeColors.getColor("mediaPlaceholderBackgroundRed"));
			}
			else
			{
				// darkMode is inherited from MediaRow and picks the placeholder's light or dark
				// colouring.
				dr = MediaLibrary.getInstance().createThemedPlaceholder(R.drawable.ic_tab_music_fill, darkMode);
			}
			setThumb(dr);
		}
	}
}
