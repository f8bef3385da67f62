/*
 * The playlist item operations that PlayListItemDaoImpl runs. An item can be deleted by its row
 * id, or all items of a playlist can be deleted at once.
 */
package data.local;

public interface PlayListItemDao {
    long insert(PlayListItem playListItem);

    /**
     * Returns an empty array, never null, when the playlist has no items.
     */
    PlayListItem[] getByPlaylistId(long playlistId);

    int updateNextMediaId(long id, int nextMediaId);

    int deleteById(long id);

    int deleteByPlaylistId(long playlistId);
}
