/*
 * The playlist table operations that PlayListDaoImpl runs through Room. insert returns the new row
 * id and the other writes return the number of rows changed.
 */
package data.local;

public interface PlayListDao {
    long insert(PlayList playList);

    /**
     * Newest first. Returns an empty array, never null, when the table has no rows.
     */
    PlayList[] getAll();

    int updateMediaId(long id, int mediaId);

    int updateTitle(long id, String name);

    int deleteById(long id);
}
