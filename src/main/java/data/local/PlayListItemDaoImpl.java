/*
 * Implements PlayListItemDao on a RoomDatabase, with one insertion adapter and three shared
 * statements prepared in the constructor. Each write binds its arguments, runs in its own
 * transaction and returns a row id or a count of changed rows. getByPlaylistId reads the matching
 * rows into an array. The query has no ORDER BY, so the rows come back in no fixed order, and the
 * playlist's order comes only from following nextMediaId from the head mediaId held in PlayList.
 */
package data.local;

import android.database.Cursor;

import java.util.Collections;
import java.util.List;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class PlayListItemDaoImpl implements PlayListItemDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<PlayListItem> insertionAdapter;
    private final SharedSQLiteStatement updateNextMediaIdStatement;
    private final SharedSQLiteStatement deleteByIdStatement;
    private final SharedSQLiteStatement deleteByPlaylistIdStatement;

    public PlayListItemDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<PlayListItem>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns id 0 into NULL so a new row id is generated.
                return "INSERT OR ABORT INTO `play_list_item` (`id`,`gmt_create`,`gmt_update`,`playlist_id`,`media_id`,`next_media_id`,`media_type`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PlayListItem entity) {
                // Position 1 is the nullif parameter, so an item with id 0 gets a new row id and a
                // nonzero id is stored as given.
                statement.bindLong(1, entity.id);
                statement.bindLong(2, entity.gmtCreate);
                statement.bindLong(3, entity.gmtUpdate);
                statement.bindLong(4, entity.playlistId);
                statement.bindLong(5, entity.mediaId);
                // Bound as stored, so 0 makes this item the end of its chain.
                statement.bindLong(6, entity.nextMediaId);
                statement.bindLong(7, entity.mediaType);
            }
        };
        this.updateNextMediaIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE play_list_item SET next_media_id=? where id=?";
            }
        };
        this.deleteByIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM play_list_item where id=?";
            }
        };
        this.deleteByPlaylistIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM play_list_item where playlist_id=?";
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public long insert(PlayListItem playListItem) {
        // Room checks that no suspending transaction is active before this call blocks.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            long rowId = this.insertionAdapter.insertAndReturnId(playListItem);
            // An exception from the insert skips this step, so endTransaction rolls the row back
            // and the exception leaves the method.
            this.database.setTransactionSuccessful();
            return rowId;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int updateNextMediaId(long id, int nextMediaId) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.updateNextMediaIdStatement.acquire();
        // Positions follow the SQL: the new link first, the row id second. Relinking one item
        // means updating the row that points to it.
        _stmt.bindLong(1, nextMediaId);
        _stmt.bindLong(2, id);
        this.database.beginTransaction();
        try {
            // Returns 0 when no item has that id.
            int _result = _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
            // Releasing in finally returns the shared statement to Room even if
            // executeUpdateDelete throws.
            this.updateNextMediaIdStatement.release(_stmt);
        }
    }

    @Override
    public int deleteById(long id) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.deleteByIdStatement.acquire();
        // Removes only this row. The item that pointed to it keeps its old nextMediaId unless it
        // is updated separately.
        _stmt.bindLong(1, id);
        this.database.beginTransaction();
        try {
            int _result = _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
            this.deleteByIdStatement.release(_stmt);
        }
    }

    @Override
    public int deleteByPlaylistId(long playlistId) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.deleteByPlaylistIdStatement.acquire();
        // Deletes every item of the playlist in one statement. The count is 0 for an empty
        // playlist.
        _stmt.bindLong(1, playlistId);
        this.database.beginTransaction();
        try {
            int _result = _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
            this.deleteByPlaylistIdStatement.release(_stmt);
        }
    }

    @Override
    public PlayListItem[] getByPlaylistId(long playlistId) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM play_list_item where playlist_id = ?", 1);
        // The playlist id is bound as a parameter, never joined into the SQL text.
        _statement.bindLong(1, playlistId);
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Column indexes are looked up by name once. A missing column throws before any row is
            // read.
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfGmtCreate = CursorUtil.getColumnIndexOrThrow(_cursor, "gmt_create");
            int _cursorIndexOfGmtUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "gmt_update");
            int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id");
            int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "media_id");
            int _cursorIndexOfNextMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "next_media_id");
            int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "media_type");
            // Sized from the row count, so a playlist with no items gives a zero-length array,
            // never null.
            PlayListItem[] _result = new PlayListItem[_cursor.getCount()];
            int _index = 0;
            while (_cursor.moveToNext()) {
                PlayListItem _item = new PlayListItem();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.gmtCreate = _cursor.getLong(_cursorIndexOfGmtCreate);
                _item.gmtUpdate = _cursor.getLong(_cursorIndexOfGmtUpdate);
                _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                _item.mediaId = _cursor.getInt(_cursorIndexOfMediaId);
                // 0 here marks the last item of the chain.
                _item.nextMediaId = _cursor.getInt(_cursorIndexOfNextMediaId);
                _item.mediaType = _cursor.getInt(_cursorIndexOfMediaType);
                _result[_index] = _item;
                _index++;
            }
            return _result;
        } finally {
            // Closed on every path, so a throwing column lookup does not leak the cursor.
            _cursor.close();
            _statement.release();
        }
    }
}
