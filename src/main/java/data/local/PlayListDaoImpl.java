/*
 * Implements PlayListDao on a RoomDatabase. The constructor prepares one insertion adapter and
 * three shared statements. Each write binds its arguments, runs in its own transaction and returns
 * a row id or a count of changed rows. getAll reads every row through a cursor into an array sized
 * from the row count. Each shared statement is acquired before use and released afterwards, so one
 * compiled statement serves repeated calls.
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

public final class PlayListDaoImpl implements PlayListDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<PlayList> insertionAdapter;
    private final SharedSQLiteStatement updateMediaIdStatement;
    private final SharedSQLiteStatement updateTitleStatement;
    private final SharedSQLiteStatement deleteByIdStatement;

    public PlayListDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<PlayList>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns id 0 into NULL so a new row id is generated.
                return "INSERT OR ABORT INTO `play_list` (`id`,`gmt_create`,`gmt_update`,`type`,`name`,`media_id`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PlayList entity) {
                // Position 1 is the nullif parameter, so a nonzero id is stored exactly as given.
                statement.bindLong(1, entity.id);
                statement.bindLong(2, entity.gmtCreate);
                statement.bindLong(3, entity.gmtUpdate);
                statement.bindLong(4, entity.type);
                // name may be null and is then stored as SQL NULL.
                if (entity.name == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.name);
                }
                statement.bindLong(6, entity.mediaId);
            }
        };
        this.updateMediaIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE play_list SET media_id=? where id=?";
            }
        };
        this.updateTitleStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE play_list SET name=? where id=?";
            }
        };
        this.deleteByIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM play_list where id=?";
            }
        };
    }

    /**
     * Empty list: every field is a primitive or a String, so Room needs no type converters.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public long insert(PlayList playList) {
        // Room checks that no suspending transaction is active before this call blocks on the
        // database.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            long rowId = this.insertionAdapter.insertAndReturnId(playList);
            // Reached only when the insert returns. An exception skips it, and endTransaction then
            // rolls the insert back.
            this.database.setTransactionSuccessful();
            return rowId;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int updateMediaId(long id, int mediaId) {
        this.database.assertNotSuspendingTransaction();
        // acquire hands out the shared compiled statement, or a new one while that is in use.
        // release in finally gives it back.
        SupportSQLiteStatement _stmt = this.updateMediaIdStatement.acquire();
        // Positions follow the SQL: the new media_id is first, the row id second.
        _stmt.bindLong(1, mediaId);
        _stmt.bindLong(2, id);
        this.database.beginTransaction();
        try {
            // Number of rows changed: 0 when no row has that id.
            int _result = _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
            // Release runs after endTransaction and inside finally, so the statement is returned
            // even when execution throws.
            this.updateMediaIdStatement.release(_stmt);
        }
    }

    @Override
    public int updateTitle(long id, String name) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.updateTitleStatement.acquire();
        // A null name clears the column to SQL NULL instead of failing.
        if (name == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, name);
        }
        _stmt.bindLong(2, id);
        this.database.beginTransaction();
        try {
            int _result = _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
            this.updateTitleStatement.release(_stmt);
        }
    }

    @Override
    public int deleteById(long id) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.deleteByIdStatement.acquire();
        _stmt.bindLong(1, id);
        this.database.beginTransaction();
        try {
            // Returns 0 when no playlist row has that id.
            int _result = _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
            this.deleteByIdStatement.release(_stmt);
        }
    }

    @Override
    public PlayList[] getAll() {
        // Newest first, the order in which new playlists are put at the front of userPlaylists.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM play_list order by gmt_create desc", 0);
        // The read runs outside any transaction, unlike the writes.
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Each column index is looked up by name once, before the loop, so the mapping does
            // not depend on column order. A missing column throws.
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfGmtCreate = CursorUtil.getColumnIndexOrThrow(_cursor, "gmt_create");
            int _cursorIndexOfGmtUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "gmt_update");
            int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "media_id");
            // The array is sized from getCount before the loop, so a table with no rows gives an
            // array of length zero.
            PlayList[] _result = new PlayList[_cursor.getCount()];
            int _index = 0;
            while (_cursor.moveToNext()) {
                PlayList _item = new PlayList();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.gmtCreate = _cursor.getLong(_cursorIndexOfGmtCreate);
                _item.gmtUpdate = _cursor.getLong(_cursorIndexOfGmtUpdate);
                _item.type = _cursor.getInt(_cursorIndexOfType);
                // A NULL name is read back as null.
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _item.name = null;
                } else {
                    _item.name = _cursor.getString(_cursorIndexOfName);
                }
                _item.mediaId = _cursor.getInt(_cursorIndexOfMediaId);
                _result[_index] = _item;
                _index++;
            }
            return _result;
        } finally {
            // The cursor and the query are released on every path, including when a column lookup
            // throws.
            _cursor.close();
            _statement.release();
        }
    }
}
