/*
 * Implements SearchHistoryDao on a RoomDatabase with an insertion adapter and two entity adapters,
 * one for delete and one for update. Each write runs in its own transaction and returns a row id
 * or a count of changed rows. Both read methods call findByType and differ only in the type they
 * bind. Update and delete find the row by the entity's id, so the entity must carry the id given
 * at insert.
 */
package data.local;

import android.database.Cursor;

import java.util.Collections;
import java.util.List;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class SearchHistoryDaoImpl implements SearchHistoryDao {
    private final RoomDatabase database;
    private final EntityDeletionOrUpdateAdapter<SearchHistory> deletionAdapter;
    private final EntityInsertionAdapter<SearchHistory> insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<SearchHistory> updateAdapter;

    public SearchHistoryDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<SearchHistory>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns id 0 into NULL so a new row id is generated.
                return "INSERT OR ABORT INTO `search_history` (`id`,`gmt_create`,`gmt_update`,`type`,`text`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, SearchHistory entity) {
                // Position 1 is the nullif parameter, so a new search with id 0 gets a generated
                // id.
                statement.bindLong(1, entity.id);
                statement.bindLong(2, entity.gmtCreate);
                statement.bindLong(3, entity.gmtUpdate);
                statement.bindLong(4, entity.type);
                // Null text is stored as SQL NULL.
                if (entity.text == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.text);
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<SearchHistory>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `search_history` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, SearchHistory entity) {
                // Only the id is bound. The entity's other fields play no part in the delete.
                statement.bindLong(1, entity.id);
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<SearchHistory>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `search_history` SET `id` = ?,`gmt_create` = ?,`gmt_update` = ?,`type` = ?,`text` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, SearchHistory entity) {
                // id is written back to itself, since the same value is also bound at position 6.
                statement.bindLong(1, entity.id);
                statement.bindLong(2, entity.gmtCreate);
                statement.bindLong(3, entity.gmtUpdate);
                statement.bindLong(4, entity.type);
                if (entity.text == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.text);
                }
                // The WHERE id takes the same value as position 1, so an update never moves a row
                // to a different id.
                statement.bindLong(6, entity.id);
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public long insert(SearchHistory history) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // If the insert throws, the transaction is never marked successful and endTransaction
            // rolls it back.
            long rowId = this.insertionAdapter.insertAndReturnId(history);
            this.database.setTransactionSuccessful();
            return rowId;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int update(SearchHistory history) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handle returns the number of rows changed: 0 if no row has the entity's id, which
            // leaves the table unchanged.
            int tmpResult = this.updateAdapter.handle(history);
            this.database.setTransactionSuccessful();
            return tmpResult;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int delete(SearchHistory history) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Returns 0 when the entity's id matches no row.
            int tmpResult = this.deletionAdapter.handle(history);
            this.database.setTransactionSuccessful();
            return tmpResult;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public SearchHistory[] getVideoSearches() {
        // Video searches are stored with type 0.
        return findByType(0);
    }

    @Override
    public SearchHistory[] getMusicSearches() {
        // Music searches are stored with type 1.
        return findByType(1);
    }

    /**
     * Most recently used first, as addRecent keeps its in-memory lists.
     */
    private SearchHistory[] findByType(int type) {
        // Sorted by gmt_update and not gmt_create, so a search used again moves to the front once
        // update sets a newer gmtUpdate.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM search_history where type = ? order by gmt_update desc", 1);
        _statement.bindLong(1, type);
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfGmtCreate = CursorUtil.getColumnIndexOrThrow(_cursor, "gmt_create");
            int _cursorIndexOfGmtUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "gmt_update");
            int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
            // Sized from the row count, so a type with no searches gives an empty array, never
            // null.
            SearchHistory[] _result = new SearchHistory[_cursor.getCount()];
            int _index = 0;
            while (_cursor.moveToNext()) {
                SearchHistory _item = new SearchHistory();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.gmtCreate = _cursor.getLong(_cursorIndexOfGmtCreate);
                _item.gmtUpdate = _cursor.getLong(_cursorIndexOfGmtUpdate);
                _item.type = _cursor.getInt(_cursorIndexOfType);
                // A NULL text is read back as null.
                if (_cursor.isNull(_cursorIndexOfText)) {
                    _item.text = null;
                } else {
                    _item.text = _cursor.getString(_cursorIndexOfText);
                }
                _result[_index] = _item;
                _index++;
            }
            return _result;
        } finally {
            // Cursor and query are released on every path, including when a column lookup throws.
            _cursor.close();
            _statement.release();
        }
    }
}
