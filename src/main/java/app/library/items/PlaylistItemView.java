/*
 * Shows a batch as a row with its name and song count beside a fixed, gray-tinted profile-circle
 * image that binding never replaces.
 */
package app.library.items;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.talmeria.videouget.R;

import app.ui.MediaRow;

import app.core.LocaleUtils;
import app.core.ThemeColors;

import downloads.TransferBatch;

public class PlaylistItemView extends MediaRow
{
	public PlaylistItemView(Context context)
	{
		super(context);
		// MULTIPLY with the theme gray turns the profile image into a neutral silhouette.
		thumbnail.setColorFilter(new PorterDuffColorFilter(ThemeColors.getColor("windowBackgroundGray"), PorterDuff.Mode.MULTIPLY));
		setThumb(R.drawable.ic_profile_circle);
	}

	@Override
	protected boolean hasExtraInfo()
	{
		return false;
	}

	public void bindArtist(TransferBatch batch)
	{
		setTitle(batch.name);
		setContent(LocaleUtils.formatPlural("Songs", batch.entries.size()));
	}
}
