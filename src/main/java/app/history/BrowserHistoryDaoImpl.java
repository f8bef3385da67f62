/*
 * Implements the history contract on a Room database through the browser_history table. The
 * constructor builds the statement adapters once. Each write method then wraps a single statement
 * in its own transaction, while the two read methods run a pooled query and copy each cursor row
 * into a new BrowserHistory. Column order in the SQL and bind positions must stay aligned:
 * position 1 is id, 2 and 3 the timestamps, 4 the url and 5 the title.
 */
package app.history;

import android.database.Cursor;

import java.util.Collections;
import java.util.List;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class BrowserHistoryDaoImpl implements BrowserHistoryDao {
    /**
     * Shared by every adapter and method; it owns the transactions the statements run in.
     */
    private final RoomDatabase database;
    private final EntityDeletionOrUpdateAdapter<BrowserHistory> deletionAdapter;
    private final SharedSQLiteStatement deleteByIdStatement;
    private final EntityInsertionAdapter<BrowserHistory> insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<BrowserHistory> updateAdapter;

    public BrowserHistoryDaoImpl(RoomDatabase database) {
        this.database = database;
        // Insert adapter: one row per call, with NULL written for a missing url or title.
        this.insertionAdapter = new EntityInsertionAdapter<BrowserHistory>(database) {
            @Override
            public String createQuery() {
                // nullif turns an id of 0 into NULL, so a fresh entity whose id was never set is
                // not stored under key 0. OR ABORT makes a constraint conflict throw, which leaves
                // insert's transaction unmarked and rolled back.
                return "INSERT OR ABORT INTO `browser_history` (`id`,`gmt_create`,`gmt_update`,`url`,`title`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, BrowserHistory entity) {
                // Ids and timestamps are bound as longs; the int id widens without loss.
                statement.bindLong(1, entity.id);
                statement.bindLong(2, entity.gmtCreate);
                statement.bindLong(3, entity.gmtUpdate);
                if (entity.url == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.url);
                }
                if (entity.title == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.title);
                }
            }
        };
        // Deletes by the entity's id alone; other fields of the passed object are ignored.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<BrowserHistory>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `browser_history` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, BrowserHistory entity) {
                statement.bindLong(1, entity.id);
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<BrowserHistory>(database) {
            @Override
            public String createQuery() {
                // The SET list rewrites every column, including id, which gets the same value that
                // is bound again at position 6. The row keeps its key, and all other columns take
                // the entity's values, nulls included.
                return "UPDATE OR ABORT `browser_history` SET `id` = ?,`gmt_create` = ?,`gmt_update` = ?,`url` = ?,`title` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, BrowserHistory entity) {
                statement.bindLong(1, entity.id);
                statement.bindLong(2, entity.gmtCreate);
                statement.bindLong(3, entity.gmtUpdate);
                if (entity.url == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.url);
                }
                if (entity.title == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.title);
                }
                statement.bindLong(6, entity.id);
            }
        };
        // Shared statement for deleteById: one compiled statement reused across calls through
        // acquire and release.
        this.deleteByIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM browser_history where id=?";
            }
        };
    }

    /**
     * Empty because every column maps to a primitive or a String, so no type converter is
     * involved.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public long insert(BrowserHistory history) {
        // Every write uses the same order: assertNotSuspendingTransaction, then beginTransaction,
        // then setTransactionSuccessful only after the statement succeeds, then endTransaction in
        // finally. An exception skips setTransactionSuccessful but still reaches endTransaction.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Returns the SQLite rowid of the new row; on a conflict the call throws instead of
            // returning.
            long rowId = this.insertionAdapter.insertAndReturnId(history);
            this.database.setTransactionSuccessful();
            return rowId;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int update(BrowserHistory history) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handle returns the number of rows changed: 1 when a row with entity.id exists and 0
            // when none does, in which case no row is created.
            int tmpResult = this.updateAdapter.handle(history) + 0;
            this.database.setTransactionSuccessful();
            return tmpResult;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int deleteById(long id) {
        this.database.assertNotSuspendingTransaction();
        // The statement is taken before the transaction begins and handed back through release in
        // finally, even when executeUpdateDelete throws.
        SupportSQLiteStatement _stmt = this.deleteByIdStatement.acquire();
        _stmt.bindLong(1, id);
        this.database.beginTransaction();
        try {
            // Returns the count of deleted rows, so 0 means no row had that id.
            int _result = _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
            this.deleteByIdStatement.release(_stmt);
        }
    }

    @Override
    public BrowserHistory[] findRecent() {
        // limit 0, 10 skips nothing and takes at most ten rows, newest gmt_update first. With 25
        // rows the result holds 10, with 3 rows it holds 3, and with none it is an empty array.
        // The 0 argument means the query has no bind parameters.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM browser_history order by gmt_update desc limit 0, 10", 0);
        this.database.assertNotSuspendingTransaction();
        // With false and null, the cursor is read directly rather than copied, and no cancellation
        // signal is used.
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Column positions are looked up once before the loop; a missing column throws rather
            // than reading the wrong index.
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfGmtCreate = CursorUtil.getColumnIndexOrThrow(_cursor, "gmt_create");
            int _cursorIndexOfGmtUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "gmt_update");
            int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            // The array is sized from the row count up front, and each moveToNext fills exactly
            // one slot in order.
            BrowserHistory[] _result = new BrowserHistory[_cursor.getCount()];
            int _index = 0;
            while (_cursor.moveToNext()) {
                BrowserHistory _item = new BrowserHistory();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.gmtCreate = _cursor.getLong(_cursorIndexOfGmtCreate);
                _item.gmtUpdate = _cursor.getLong(_cursorIndexOfGmtUpdate);
                // A NULL column stays null in the object instead of becoming an empty string.
                if (_cursor.isNull(_cursorIndexOfUrl)) {
                    _item.url = null;
                } else {
                    _item.url = _cursor.getString(_cursorIndexOfUrl);
                }
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _item.title = null;
                } else {
                    _item.title = _cursor.getString(_cursorIndexOfTitle);
                }
                _result[_index] = _item;
                _index++;
            }
            return _result;
        } finally {
            // The cursor is closed and the query released back to Room's pool even when reading a
            // row throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public BrowserHistory[] findByUrl(String url) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM browser_history where url = ?", 1);
        // A null url is bound as NULL, and in SQL url = NULL is never true, so that call returns
        // an empty array even for rows whose url is NULL.
        if (url == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, url);
        }
        this.database.assertNotSuspendingTransaction();
        // Same cursor handling and row mapping as findRecent; the result holds every row whose url
        // matches exactly, in no set order since the query has no ORDER BY.
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfGmtCreate = CursorUtil.getColumnIndexOrThrow(_cursor, "gmt_create");
            int _cursorIndexOfGmtUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "gmt_update");
            int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            BrowserHistory[] _result = new BrowserHistory[_cursor.getCount()];
            int _index = 0;
            while (_cursor.moveToNext()) {
                BrowserHistory _item = new BrowserHistory();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.gmtCreate = _cursor.getLong(_cursorIndexOfGmtCreate);
                _item.gmtUpdate = _cursor.getLong(_cursorIndexOfGmtUpdate);
                if (_cursor.isNull(_cursorIndexOfUrl)) {
                    _item.url = null;
                } else {
                    _item.url = _cursor.getString(_cursorIndexOfUrl);
                }
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _item.title = null;
                } else {
                    _item.title = _cursor.getString(_cursorIndexOfTitle);
                }
                _result[_index] = _item;
                _index++;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
