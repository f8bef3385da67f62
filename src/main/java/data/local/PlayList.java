/*
 * Holds one playlist row in public fields that PlayListDaoImpl binds on insert and fills on read.
 */
package data.local;

/**
 * A row of play_list. mediaId is the head of the playlist's chain of items, 0 when it is empty.
 * type is 1 for favorites, 2 for history and 0 for a user playlist. An id of 0 is bound as NULL on
 * insert, so the database assigns the row id.
 */
public class PlayList {
    public long id;
    public long gmtCreate;
    public long gmtUpdate;
    public int type;
    public String name;
    public int mediaId;
}
