/*
 * Room-style implementation of BookmarkDao that reads and writes MediaRecord rows. The constructor
 * builds two statement adapters once: one binds a record into the INSERT, the other into an UPDATE
 * keyed by id. insert and update each run their adapter inside their own transaction. getAll and
 * getByMediaId instead acquire a pooled RoomSQLiteQuery and copy each cursor row into a new
 * MediaRecord, column by column. They always close the cursor and release the query, even when
 * reading throws.
 */
package music;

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

import tags.BookmarkDao;
import tags.MediaRecord;

/**
 * Data access for the music_info table, despite the name. MediaRecord's title, artist and album map
 * to the columns of those names, thumbnailPath to `artwork` and thumbnailUrl to `artwork_big`.
 */
public final class VisitedVideoDao_Impl implements BookmarkDao {
    /**
     * Shared by both adapters and every method; all transactions and queries go through it.
     */
    private final RoomDatabase database;
    private final EntityInsertionAdapter<MediaRecord> insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<MediaRecord> updateAdapter;

    /**
     * Both adapters are created here once and reused by every insert and update call; they hold
     * the database they were given.
     */
    public VisitedVideoDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<MediaRecord>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns id 0 into NULL so a new row id is generated.
                return "INSERT OR ABORT INTO `music_info` (`id`,`gmt_create`,`gmt_update`,`media_id`,`title`,`artist`,`album`,`artwork`,`artwork_big`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            // Parameter order follows the column list in createQuery, 1 = id through 9 =
            // artwork_big. A null text field is bound as SQL NULL; the four numeric fields are
            // primitives and are always bound as numbers.
            @Override
            public void bind(SupportSQLiteStatement statement, MediaRecord entity) {
                statement.bindLong(1, entity.id);
                statement.bindLong(2, entity.createdAt);
                statement.bindLong(3, entity.updatedAt);
                statement.bindLong(4, entity.mediaId);
                if (entity.title == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.title);
                }
                if (entity.artist == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.artist);
                }
                if (entity.album == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.album);
                }
                if (entity.thumbnailPath == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.thumbnailPath);
                }
                if (entity.thumbnailUrl == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.thumbnailUrl);
                }
            }
        };
        // The WHERE clause matches on the record's id, so update needs a record that was read back
        // or given the id returned by insert.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<MediaRecord>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `music_info` SET `id` = ?,`gmt_create` = ?,`gmt_update` = ?,`media_id` = ?,`title` = ?,`artist` = ?,`album` = ?,`artwork` = ?,`artwork_big` = ? WHERE `id` = ?";
            }

            // Parameters 1 to 9 are bound in the same order as the insert adapter.
            @Override
            public void bind(SupportSQLiteStatement statement, MediaRecord entity) {
                statement.bindLong(1, entity.id);
                statement.bindLong(2, entity.createdAt);
                statement.bindLong(3, entity.updatedAt);
                statement.bindLong(4, entity.mediaId);
                if (entity.title == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.title);
                }
                if (entity.artist == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.artist);
                }
                if (entity.album == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.album);
                }
                if (entity.thumbnailPath == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.thumbnailPath);
                }
                if (entity.thumbnailUrl == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.thumbnailUrl);
                }
                // The id is bound a second time, for the WHERE clause, so the matched row gets its
                // id rewritten with the same value. A record still holding id 0 changes nothing
                // unless some row has id 0, and insert never stores 0.
                statement.bindLong(10, entity.id);
            }
        };
    }

    /**
     * Empty because every column is a primitive or a String, so no type converter is involved.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public long insert(MediaRecord record) {
        // Room throws here if the call is made while a suspending transaction is open on this
        // thread.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // INSERT OR ABORT throws on a constraint violation. setTransactionSuccessful is then
            // skipped, and endTransaction in finally rolls the insert back. With id 0 the result
            // is the generated row id, e.g. 1 for the first row of an empty table.
            long rowId = this.insertionAdapter.insertAndReturnId(record);
            this.database.setTransactionSuccessful();
            return rowId;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int update(MediaRecord record) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handle returns the number of rows changed: 1 when a row had this id, 0 when none
            // did.
            int tmpResult = this.updateAdapter.handle(record);
            this.database.setTransactionSuccessful();
            return tmpResult;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public MediaRecord[] getAll() {
        // Zero arguments: the query has no placeholders.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM music_info", 0);
        this.database.assertNotSuspendingTransaction();
        // false asks for the cursor as returned, not copied into memory first; null means the
        // query cannot be cancelled.
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfGmtCreate = CursorUtil.getColumnIndexOrThrow(_cursor, "gmt_create");
            int _cursorIndexOfGmtUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "gmt_update");
            int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "media_id");
            int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
            int _cursorIndexOfAlbum = CursorUtil.getColumnIndexOrThrow(_cursor, "album");
            int _cursorIndexOfArtwork = CursorUtil.getColumnIndexOrThrow(_cursor, "artwork");
            int _cursorIndexOfArtworkBig = CursorUtil.getColumnIndexOrThrow(_cursor, "artwork_big");
            // The array is sized from the row count before iterating, and each moveToNext fills
            // the next slot. An empty table gives a zero-length array, never null.
            MediaRecord[] _result = new MediaRecord[_cursor.getCount()];
            int _index = 0;
            while (_cursor.moveToNext()) {
                MediaRecord _item;
                _item = new MediaRecord();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.createdAt = _cursor.getLong(_cursorIndexOfGmtCreate);
                _item.updatedAt = _cursor.getLong(_cursorIndexOfGmtUpdate);
                _item.mediaId = _cursor.getInt(_cursorIndexOfMediaId);
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _item.title = null;
                } else {
                    _item.title = _cursor.getString(_cursorIndexOfTitle);
                }
                if (_cursor.isNull(_cursorIndexOfArtist)) {
                    _item.artist = null;
                } else {
                    _item.artist = _cursor.getString(_cursorIndexOfArtist);
                }
                if (_cursor.isNull(_cursorIndexOfAlbum)) {
                    _item.album = null;
                } else {
                    _item.album = _cursor.getString(_cursorIndexOfAlbum);
                }
                if (_cursor.isNull(_cursorIndexOfArtwork)) {
                    _item.thumbnailPath = null;
                } else {
                    _item.thumbnailPath = _cursor.getString(_cursorIndexOfArtwork);
                }
                if (_cursor.isNull(_cursorIndexOfArtworkBig)) {
                    _item.thumbnailUrl = null;
                } else {
                    _item.thumbnailUrl = _cursor.getString(_cursorIndexOfArtworkBig);
                }
                _result[_index] = _item;
                _index++;
            }
            return _result;
        } finally {
            // The cursor is closed first and the acquired query handed back after, on success and
            // on exceptions alike.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public MediaRecord getByMediaId(int mediaId) {
        // limit 1 has no ORDER BY. If several rows share a media_id, one of them is returned and
        // the others are not reachable through this method.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM music_info where media_id = ? limit 1", 1);
        _statement.bindLong(1, mediaId);
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfGmtCreate = CursorUtil.getColumnIndexOrThrow(_cursor, "gmt_create");
            int _cursorIndexOfGmtUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "gmt_update");
            int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "media_id");
            int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
            int _cursorIndexOfAlbum = CursorUtil.getColumnIndexOrThrow(_cursor, "album");
            int _cursorIndexOfArtwork = CursorUtil.getColumnIndexOrThrow(_cursor, "artwork");
            int _cursorIndexOfArtworkBig = CursorUtil.getColumnIndexOrThrow(_cursor, "artwork_big");
            MediaRecord _result;
            // moveToFirst is false only when no row matched, and that is the one path that returns
            // null.
            if (_cursor.moveToFirst()) {
                _result = new MediaRecord();
                _result.id = _cursor.getLong(_cursorIndexOfId);
                _result.createdAt = _cursor.getLong(_cursorIndexOfGmtCreate);
                _result.updatedAt = _cursor.getLong(_cursorIndexOfGmtUpdate);
                _result.mediaId = _cursor.getInt(_cursorIndexOfMediaId);
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _result.title = null;
                } else {
                    _result.title = _cursor.getString(_cursorIndexOfTitle);
                }
                if (_cursor.isNull(_cursorIndexOfArtist)) {
                    _result.artist = null;
                } else {
                    _result.artist = _cursor.getString(_cursorIndexOfArtist);
                }
                if (_cursor.isNull(_cursorIndexOfAlbum)) {
                    _result.album = null;
                } else {
                    _result.album = _cursor.getString(_cursorIndexOfAlbum);
                }
                if (_cursor.isNull(_cursorIndexOfArtwork)) {
                    _result.thumbnailPath = null;
                } else {
                    _result.thumbnailPath = _cursor.getString(_cursorIndexOfArtwork);
                }
                if (_cursor.isNull(_cursorIndexOfArtworkBig)) {
                    _result.thumbnailUrl = null;
                } else {
                    _result.thumbnailUrl = _cursor.getString(_cursorIndexOfArtworkBig);
                }
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
