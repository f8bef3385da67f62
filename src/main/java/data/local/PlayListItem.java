/*
 * Holds one playlist item row in public fields that PlayListItemDaoImpl binds and fills. Items of
 * one playlist share playlistId and are linked through nextMediaId.
 */
package data.local;

/**
 * A row of play_list_item. nextMediaId is the media id of the following item in the playlist, 0 at
 * the end of the chain. mediaType is 1 for a video and 2 for a song. An id of 0 is bound as NULL on
 * insert, so the database assigns the row id.
 */
public class PlayListItem {
    public long id;
    public long gmtCreate;
    public long gmtUpdate;
    public long playlistId;
    public int mediaId;
    public int nextMediaId;
    public int mediaType;
}
