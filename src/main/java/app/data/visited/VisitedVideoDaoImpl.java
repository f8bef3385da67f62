/*
 * Maps VisitedVideo objects to rows of the visited_video table through Room's statement adapters.
 * The constructor builds insert, delete and update adapters, each pairing a SQL string with a bind
 * method that fills its placeholders in column order. insert() runs the insertion adapter inside a
 * transaction and returns the new row id. getAll() reads every row through a cursor into an array.
 */
package app.data.visited;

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

@SuppressWarnings({"unchecked", "deprecation"})
public final class VisitedVideoDaoImpl implements VisitedVideoDao {
	private final RoomDatabase __db;

	private final EntityInsertionAdapter<VisitedVideo> __insertionAdapterOfVisitedVideo;

	private final EntityDeletionOrUpdateAdapter<VisitedVideo> __deletionAdapterOfVisitedVideo;

	private final EntityDeletionOrUpdateAdapter<VisitedVideo> __updateAdapterOfVisitedVideo;

	public VisitedVideoDaoImpl(final RoomDatabase __db) {
		this.__db = __db;
		this.__insertionAdapterOfVisitedVideo = new EntityInsertionAdapter<VisitedVideo>(__db) {
			@Override
			public String createQuery() {
				// nullif turns an id of 0 into NULL, so an entity left at its default id is
				// inserted without a chosen key. OR ABORT makes a constraint conflict throw.
				return "INSERT OR ABORT INTO `visited_video` (`id`,`gmt_create`,`gmt_update`,`media_id`) VALUES (nullif(?, 0),?,?,?)";
			}

			@Override
			public void bind(final SupportSQLiteStatement statement, final VisitedVideo entity) {
				// Indexes 1 to 4 follow the column list of the INSERT, so the order of these calls
				// must match it.
				statement.bindLong(1, entity.id);
				statement.bindLong(2, entity.gmtCreate);
				statement.bindLong(3, entity.gmtUpdate);
				statement.bindLong(4, entity.mediaId);
			}
		};
		// Deletes by primary key only; the entity's other fields are not bound.
		this.__deletionAdapterOfVisitedVideo = new EntityDeletionOrUpdateAdapter<VisitedVideo>(__db) {
			@Override
			public String createQuery() {
				return "DELETE FROM `visited_video` WHERE `id` = ?";
			}

			@Override
			public void bind(final SupportSQLiteStatement statement, final VisitedVideo entity) {
				statement.bindLong(1, entity.id);
			}
		};
		this.__updateAdapterOfVisitedVideo = new EntityDeletionOrUpdateAdapter<VisitedVideo>(__db) {
			@Override
			public String createQuery() {
				return "UPDATE OR ABORT `visited_video` SET `id` = ?,`gmt_create` = ?,`gmt_update` = ?,`media_id` = ? WHERE `id` = ?";
			}

			@Override
			public void bind(final SupportSQLiteStatement statement, final VisitedVideo entity) {
				statement.bindLong(1, entity.id);
				statement.bindLong(2, entity.gmtCreate);
				statement.bindLong(3, entity.gmtUpdate);
				statement.bindLong(4, entity.mediaId);
				// The fifth placeholder is the WHERE key, so the row is matched by its id and id
				// is written back with that same value.
				statement.bindLong(5, entity.id);
			}
		};
	}

	// Empty because every column maps to a primitive field, so no type converters are needed.
	public static List<Class<?>> getRequiredConverters() {
		return Collections.emptyList();
	}

	@Override
	public long insert(final VisitedVideo visitedVideo) {
		this.__db.assertNotSuspendingTransaction();
		this.__db.beginTransaction();
		// endTransaction() in finally runs on every path. setTransactionSuccessful() is reached only
		// when insertAndReturnId() returns without throwing, and then the result is returned.
		try {
			// The returned value is the id of the inserted row.
			final long _result = this.__insertionAdapterOfVisitedVideo.insertAndReturnId(visitedVideo);
			this.__db.setTransactionSuccessful();
			return _result;
		} finally {
			this.__db.endTransaction();
		}
	}

	@Override
	public VisitedVideo[] getAll() {
		final String SQL = "SELECT * FROM visited_video";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SQL, 0);
		this.__db.assertNotSuspendingTransaction();
		// false and null ask Room for no cursor copy and no cancellation signal.
		final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
		try {
			// Each lookup throws if the result lacks that column, before any row is read.
			final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
			final int _cursorIndexOfGmtCreate = CursorUtil.getColumnIndexOrThrow(_cursor, "gmt_create");
			final int _cursorIndexOfGmtUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "gmt_update");
			final int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "media_id");
			// The array is sized from the row count, so an empty table yields an empty array,
			// never null.
			final VisitedVideo[] _result = new VisitedVideo[_cursor.getCount()];
			int _index = 0;
			while (_cursor.moveToNext()) {
				final VisitedVideo _item;
				_item = new VisitedVideo();
				_item.id = _cursor.getLong(_cursorIndexOfId);
				_item.gmtCreate = _cursor.getLong(_cursorIndexOfGmtCreate);
				_item.gmtUpdate = _cursor.getLong(_cursorIndexOfGmtUpdate);
				// media_id is read as an int to match the field's type.
				_item.mediaId = _cursor.getInt(_cursorIndexOfMediaId);
				_result[_index] = _item;
				_index++;
			}
			return _result;
		} finally {
			// The cursor is closed and release() called on every path, including when reading a row
			// throws.
			_cursor.close();
			_statement.release();
		}
	}
}
