/*
 * Maps DownloadItem objects to rows of the `download_task` table and back, through Room's adapter
 * and query helpers. The constructor builds the statement objects over one RoomDatabase. insert,
 * update and delete each check the thread, open a transaction, run one adapter and mark success.
 * The transaction always ends in a finally, so a thrown error rolls the write back. getAll reads
 * every row into an array without a transaction. The insert and update binders share one 27-column
 * order with the reads in getAll, so adding or moving a column means editing every one of them
 * together.
 */
package app.download2;

import android.database.Cursor;

import java.util.Collections;
import java.util.List;

import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Implements DownloadRepository over Room's low-level helpers. Every statement it holds is tied to
 * the single database given to the constructor.
 */
public final class DownloadTaskDaoImpl implements DownloadRepository {
  /**
   * The database that each adapter writes through. The public methods also use it for the thread
   * check and for opening and closing transactions.
   */
  private final RoomDatabase database;

  /**
   * Builds and binds the full-row INSERT; insert is its only caller here.
   */
  private final EntityInsertionAdapter<DownloadItem> insertAdapter;

  /**
   * Binds only the key for a DELETE; delete is its only caller here.
   */
  private final EntityDeletionOrUpdateAdapter<DownloadItem> deleteAdapter;

  /**
   * Binds all 27 columns plus the key for an UPDATE; update is its only caller here.
   */
  private final EntityDeletionOrUpdateAdapter<DownloadItem> updateAdapter;
  /**
   * Holds a one-parameter DELETE keyed on id. As a SharedSQLiteStatement it hands out one reusable
   * compiled statement, which a caller acquires, binds at position 1 and then releases.
   */
  private final SharedSQLiteStatement deleteByIdStatement;

  /**
   * Only creates the adapter objects. Each one supplies its SQL through createQuery, which Room
   * calls when the statement is first needed, so the constructor itself runs no SQL.
   */
  public DownloadTaskDaoImpl(RoomDatabase db) {
    this.database = db;
    // Insert binder. It uses 27 placeholders, so the bind below must fill positions 1 through 27
    // exactly once each.
    this.insertAdapter = new EntityInsertionAdapter<DownloadItem>(db) {
      @Override
      public String createQuery() {
        // The first value passes through nullif, so an id of 0 stores NULL in `id` and any
        // other value is stored as given. OR ABORT makes a constraint conflict fail the statement
        // with an exception instead of replacing the existing row.
        return "INSERT OR ABORT INTO `download_task` (`id`,`gmt_create`,`gmt_update`,`url`,`business_id`,`uuid`,`title`,`thumbnail`,`duration`,`album`,`artist`,`track`,`type`,`format`,`predictVideoFormatId`,`predictAudioFormatId`,`videoFormatId`,`video_size`,`video_downloaded_size`,`video_ext`,`audio_format_id`,`audio_size`,`audio_downloaded_size`,`audio_ext`,`status`,`file_name`,`media_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, DownloadItem dt) {
        // Indexes are 1-based and follow the column list: id fills `id`, createTime fills
        // `gmt_create`, updateTime fills `gmt_update`, and so on up to mediaId in `media_id` at
        // 27.
        statement.bindLong(1, dt.id);
        // createTime and updateTime are bound as plain longs, so they are never NULL. getAll reads
        // them back with getLong at the matching columns.
        statement.bindLong(2, dt.createTime);
        statement.bindLong(3, dt.updateTime);
        // Each nullable String field is either bound with bindNull or bound with bindString, never
        // both. bindString is never handed null, and a null field is stored as SQL NULL rather
        // than as text.
        if (dt.pageUrl == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, dt.pageUrl);
        }
        if (dt.videoId == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, dt.videoId);
        }
        if (dt.uuid == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, dt.uuid);
        }
        if (dt.title == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, dt.title);
        }
        if (dt.thumbnail == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, dt.thumbnail);
        }
        // duration is bound through bindLong but read back with getInt in getAll. A value
        // round-trips only while it fits in an int; type, status and mediaId at 13, 25 and 27
        // follow the same pattern.
        statement.bindLong(9, dt.duration);
        if (dt.album == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, dt.album);
        }
        if (dt.artist == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, dt.artist);
        }
        if (dt.track == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, dt.track);
        }
        statement.bindLong(13, dt.type);
        if (dt.format == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, dt.format);
        }
        if (dt.predictVideoFormatId == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, dt.predictVideoFormatId);
        }
        if (dt.predictAudioFormatId == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, dt.predictAudioFormatId);
        }
        if (dt.videoFormatId == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, dt.videoFormatId);
        }
        // Video sizes use bindLong here and getLong in getAll, so the full long range round-trips.
        // The audio sizes at 22 and 23 work the same way.
        statement.bindLong(18, dt.videoSize);
        statement.bindLong(19, dt.videoDownloadedSize);
        if (dt.videoExt == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, dt.videoExt);
        }
        if (dt.audioFormatId == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, dt.audioFormatId);
        }
        statement.bindLong(22, dt.audioSize);
        statement.bindLong(23, dt.audioDownloadedSize);
        if (dt.audioExt == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, dt.audioExt);
        }
        statement.bindLong(25, dt.status);
        if (dt.fileName == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, dt.fileName);
        }
        // Position 27 is the last placeholder of the insert. A missing or extra bind would leave
        // the column list and the values out of step.
        statement.bindLong(27, dt.mediaId);
      }
    };
    // Delete binder. It uses the same table and key as the update, but binds one value instead of
    // 28.
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<DownloadItem>(db) {
      @Override
      public String createQuery() {
        // The statement uses a plain DELETE with no conflict clause. Removing zero rows is not an
        // error, so handle() simply returns 0 in that case.
        return "DELETE FROM `download_task` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement,
                    DownloadItem entity) {
        // The delete matches on `id`, which holds id, so only that field of the entity
        // matters. If no row has that value, nothing is removed.
        statement.bindLong(1, entity.id);
      }
    };
    // Update binder. It fills the SET list in the same order as the insert and then binds the key
    // once more for the WHERE.
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<DownloadItem>(db) {
      @Override
      public String createQuery() {
        // Every column is set, `id` included, and both the SET and the WHERE take id, so
        // the key of the matched row stays the same.
        return "UPDATE OR ABORT `download_task` SET `id` = ?,`gmt_create` = ?,`gmt_update` = ?,`url` = ?,`business_id` = ?,`uuid` = ?,`title` = ?,`thumbnail` = ?,`duration` = ?,`album` = ?,`artist` = ?,`track` = ?,`type` = ?,`format` = ?,`predictVideoFormatId` = ?,`predictAudioFormatId` = ?,`videoFormatId` = ?,`video_size` = ?,`video_downloaded_size` = ?,`video_ext` = ?,`audio_format_id` = ?,`audio_size` = ?,`audio_downloaded_size` = ?,`audio_ext` = ?,`status` = ?,`file_name` = ?,`media_id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement,
                    DownloadItem dt) {
        // Positions 1 to 27 mirror the insert binder exactly. Any change to one binder has to be
        // copied into the other to keep column order in step.
        statement.bindLong(1, dt.id);
        statement.bindLong(2, dt.createTime);
        statement.bindLong(3, dt.updateTime);
        if (dt.pageUrl == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, dt.pageUrl);
        }
        if (dt.videoId == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, dt.videoId);
        }
        if (dt.uuid == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, dt.uuid);
        }
        if (dt.title == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, dt.title);
        }
        if (dt.thumbnail == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, dt.thumbnail);
        }
        statement.bindLong(9, dt.duration);
        if (dt.album == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, dt.album);
        }
        if (dt.artist == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, dt.artist);
        }
        if (dt.track == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, dt.track);
        }
        statement.bindLong(13, dt.type);
        if (dt.format == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, dt.format);
        }
        if (dt.predictVideoFormatId == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, dt.predictVideoFormatId);
        }
        if (dt.predictAudioFormatId == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, dt.predictAudioFormatId);
        }
        if (dt.videoFormatId == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, dt.videoFormatId);
        }
        statement.bindLong(18, dt.videoSize);
        statement.bindLong(19, dt.videoDownloadedSize);
        if (dt.videoExt == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, dt.videoExt);
        }
        if (dt.audioFormatId == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, dt.audioFormatId);
        }
        statement.bindLong(22, dt.audioSize);
        statement.bindLong(23, dt.audioDownloadedSize);
        if (dt.audioExt == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, dt.audioExt);
        }
        statement.bindLong(25, dt.status);
        if (dt.fileName == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, dt.fileName);
        }
        statement.bindLong(27, dt.mediaId);
        // WHERE `id` = ?
        statement.bindLong(28, dt.id);
      }
    };
    // Builds the shared delete-by-key statement. Its query names `download_task` and `id` without
    // backquotes, unlike the adapter queries, but it targets the same table and column.
    this.deleteByIdStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        // The single placeholder takes the key value, e.g. binding 5 removes the row whose `id` is
        // 5.
        return "DELETE FROM download_task where id=?";
      }
    };
  }

  /**
   * Returns an empty list because every field is bound and read as a long, an int or a String. No
   * type converter classes are required.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Inserts one row and returns the rowid SQLite reports for it. With OR ABORT, a constraint
   * conflict throws, and the transaction then ends without being marked successful.
   */
  @Override
  public long insert(final DownloadItem item) {
    // Throws when called on the main thread, unless the database was built to allow main-thread
    // queries. Callers should run this on a background thread.
    this.database.assertNotMainThread();
    // The transaction wraps the single statement so that setTransactionSuccessful and
    // endTransaction decide whether the write is committed.
    this.database.beginTransaction();
    try {
      long _result = this.insertAdapter.insertAndReturnId(item);
      // This runs only if the insert returned normally. The finally block then commits; if an
      // exception skipped this line, endTransaction rolls back instead.
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.database.endTransaction();
    }
  }
  
  /**
   * Updates the row whose `id` equals item.id and returns how many rows were affected, 0
   * when none matched.
   */
  @Override
  public int update(final DownloadItem item) {
    // Same guard as insert: the method must run off the main thread unless main-thread queries are
    // allowed.
    this.database.assertNotMainThread();
    this.database.beginTransaction();
    try {
      int _total = 0;
      // handle() binds the item, runs the UPDATE and returns the number of changed rows. The
      // `_total` accumulator therefore ends at 0 or at that count.
      _total +=this.updateAdapter.handle(item);
      this.database.setTransactionSuccessful();
      return _total;
    } finally {
      this.database.endTransaction();
    }
  }
  
  /**
   * Deletes the row whose `id` equals item.id and returns how many rows were removed, 0
   * when none matched.
   */
  @Override
  public int delete(final DownloadItem item) {
    this.database.assertNotMainThread();
    this.database.beginTransaction();
    try {
      int _total = 0;
      // handle() returns the rows removed by the DELETE, so an item whose id matches no row yields
      // 0 and still commits.
      _total +=this.deleteAdapter.handle(item);
      this.database.setTransactionSuccessful();
      return _total;
    } finally {
      this.database.endTransaction();
    }
  }

  /**
   * Loads every row as a fresh DownloadItem. The result is not observed, so a later write does not
   * refresh an array already returned.
   */
  @Override
  public DownloadItem[] getAll() {
    // `gmt_update` is written from updateTime, so rows come back ordered by that value, largest
    // first.
    final String _sql = "SELECT * FROM download_task order by gmt_update desc";
    // The query is acquired from Room's pool with 0 bind arguments. It is handed back in the
    // finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotMainThread();
    // Passing false skips copying the cursor, and null means the read cannot be cancelled. The
    // cursor must be closed by this method.
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, so the column order of
      // SELECT * does not matter. A missing column throws here, before any item is built.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "gmt_create");
      final int _cursorIndexOfUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "gmt_update");
      final int _cursorIndexOfPageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "business_id");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfAlbum = CursorUtil.getColumnIndexOrThrow(_cursor, "album");
      final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
      final int _cursorIndexOfTrack = CursorUtil.getColumnIndexOrThrow(_cursor, "track");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "format");
      final int _cursorIndexOfPredictVideoFormatId = CursorUtil.getColumnIndexOrThrow(_cursor, "predictVideoFormatId");
      final int _cursorIndexOfPredictAudioFormatId = CursorUtil.getColumnIndexOrThrow(_cursor, "predictAudioFormatId");
      final int _cursorIndexOfVideoFormatId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoFormatId");
      final int _cursorIndexOfVideoSize = CursorUtil.getColumnIndexOrThrow(_cursor, "video_size");
      final int _cursorIndexOfVideoDownloadedSize = CursorUtil.getColumnIndexOrThrow(_cursor, "video_downloaded_size");
      final int _cursorIndexOfVideoExt = CursorUtil.getColumnIndexOrThrow(_cursor, "video_ext");
      final int _cursorIndexOfAudioFormatId = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_format_id");
      final int _cursorIndexOfAudioSize = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_size");
      final int _cursorIndexOfAudioDownloadedSize = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_downloaded_size");
      final int _cursorIndexOfAudioExt = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_ext");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "media_id");
      // The array is sized from the row count and filled one slot per row. An empty table returns
      // a zero-length array, not null.
      final DownloadItem[] _result = new DownloadItem[_cursor.getCount()];
      int _index = 0;
      // The cursor starts before the first row, so moveToNext both advances it and ends the loop
      // after the last row.
      while(_cursor.moveToNext()) {
        final DownloadItem _item = new DownloadItem();
        // Reads mirror the bind positions: `id` goes back into id, `gmt_create` into
        // createTime and `gmt_update` into updateTime.
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.createTime = _cursor.getLong(_cursorIndexOfCreatedTime);
        _item.updateTime = _cursor.getLong(_cursorIndexOfUpdatedTime);
        if (_cursor.isNull(_cursorIndexOfPageUrl)) {
          _item.pageUrl = null;
        } else {
          _item.pageUrl = _cursor.getString(_cursorIndexOfPageUrl);
        }
        if (_cursor.isNull(_cursorIndexOfVideoId)) {
          _item.videoId = null;
        } else {
          _item.videoId = _cursor.getString(_cursorIndexOfVideoId);
        }
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _item.uuid = null;
        } else {
          _item.uuid = _cursor.getString(_cursorIndexOfUuid);
        }
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfThumbnail)) {
          _item.thumbnail = null;
        } else {
          _item.thumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        }
        // Primitive fields are read without a NULL check, matching the writers, which never bind
        // NULL for them. `duration` feeds duration, mirroring bind position 9.
        _item.duration = _cursor.getInt(_cursorIndexOfDuration);
        if (_cursor.isNull(_cursorIndexOfAlbum)) {
          _item.album = null;
        } else {
          _item.album = _cursor.getString(_cursorIndexOfAlbum);
        }
        if (_cursor.isNull(_cursorIndexOfArtist)) {
          _item.artist = null;
        } else {
          _item.artist = _cursor.getString(_cursorIndexOfArtist);
        }
        if (_cursor.isNull(_cursorIndexOfTrack)) {
          _item.track = null;
        } else {
          _item.track = _cursor.getString(_cursorIndexOfTrack);
        }
        _item.type = _cursor.getInt(_cursorIndexOfType);
        if (_cursor.isNull(_cursorIndexOfFormat)) {
          _item.format = null;
        } else {
          _item.format = _cursor.getString(_cursorIndexOfFormat);
        }
        if (_cursor.isNull(_cursorIndexOfPredictVideoFormatId)) {
          _item.predictVideoFormatId = null;
        } else {
          _item.predictVideoFormatId = _cursor.getString(_cursorIndexOfPredictVideoFormatId);
        }
        if (_cursor.isNull(_cursorIndexOfPredictAudioFormatId)) {
          _item.predictAudioFormatId = null;
        } else {
          _item.predictAudioFormatId = _cursor.getString(_cursorIndexOfPredictAudioFormatId);
        }
        if (_cursor.isNull(_cursorIndexOfVideoFormatId)) {
          _item.videoFormatId = null;
        } else {
          _item.videoFormatId = _cursor.getString(_cursorIndexOfVideoFormatId);
        }
        _item.videoSize = _cursor.getLong(_cursorIndexOfVideoSize);
        _item.videoDownloadedSize = _cursor.getLong(_cursorIndexOfVideoDownloadedSize);
        if (_cursor.isNull(_cursorIndexOfVideoExt)) {
          _item.videoExt = null;
        } else {
          _item.videoExt = _cursor.getString(_cursorIndexOfVideoExt);
        }
        if (_cursor.isNull(_cursorIndexOfAudioFormatId)) {
          _item.audioFormatId = null;
        } else {
          _item.audioFormatId = _cursor.getString(_cursorIndexOfAudioFormatId);
        }
        _item.audioSize = _cursor.getLong(_cursorIndexOfAudioSize);
        _item.audioDownloadedSize = _cursor.getLong(_cursorIndexOfAudioDownloadedSize);
        if (_cursor.isNull(_cursorIndexOfAudioExt)) {
          _item.audioExt = null;
        } else {
          _item.audioExt = _cursor.getString(_cursorIndexOfAudioExt);
        }
        // The `status` column feeds status and `media_id` feeds mediaId, mirroring bind
        // positions 25 and 27.
        _item.status = _cursor.getInt(_cursorIndexOfStatus);
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _item.fileName = null;
        } else {
          _item.fileName = _cursor.getString(_cursorIndexOfFileName);
        }
        _item.mediaId = _cursor.getInt(_cursorIndexOfMediaId);
        // `_index` advances in step with the cursor, so it never exceeds the array length taken
        // from getCount.
        _result[_index] = _item;
        _index++;
      }
      return _result;
    } finally {
      // Closing the cursor and then releasing the query runs on every exit, including a throw from
      // getColumnIndexOrThrow. This returns the statement to Room's pool for reuse.
      _cursor.close();
      _statement.release();
    }
  }
}
