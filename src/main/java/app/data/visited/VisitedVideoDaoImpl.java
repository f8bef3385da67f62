package app.data.visited;

import android.database.Cursor;

import java.util.Collections;
import java.util.List;

import p0.h_2;
import p0.i_2;
import p0.k0_2;
import p0.n0_2;

import t0.m_2;

@SuppressWarnings({"unchecked", "deprecation"})
public final class VisitedVideoDaoImpl implements VisitedVideoDao {
	private final k0_2 __db;

	private final i_2<VisitedVideo> __insertionAdapterOfVisitedVideo;

	private final h_2<VisitedVideo> __deletionAdapterOfVisitedVideo;

	private final h_2<VisitedVideo> __updateAdapterOfVisitedVideo;

	public VisitedVideoDaoImpl(final k0_2 __db) {
		this.__db = __db;
		this.__insertionAdapterOfVisitedVideo = new i_2<VisitedVideo>(__db) {
			@Override
			public String e() {
				// nullif(?, 0) turns an id of 0 into NULL. OR ABORT makes a constraint conflict
				// abort this statement.
				return "INSERT OR ABORT INTO `visited_video` (`id`,`gmt_create`,`gmt_update`,`media_id`) VALUES (nullif(?, 0),?,?,?)";
			}

			@Override
			public void i(final m_2 statement, final VisitedVideo entity) {
				// Bind indices are 1-based and follow the column order in the SQL.
				statement.O(1, entity.id);
				statement.O(2, entity.gmtCreate);
				statement.O(3, entity.gmtUpdate);
				statement.O(4, entity.mediaId);
			}
		};
		this.__deletionAdapterOfVisitedVideo = new h_2<VisitedVideo>(__db) {
			@Override
			public String e() {
				return "DELETE FROM `visited_video` WHERE `id` = ?";
			}

			@Override
			public void i(final m_2 statement, final VisitedVideo entity) {
				statement.O(1, entity.id);
			}
		};
		this.__updateAdapterOfVisitedVideo = new h_2<VisitedVideo>(__db) {
			@Override
			public String e() {
				return "UPDATE OR ABORT `visited_video` SET `id` = ?,`gmt_create` = ?,`gmt_update` = ?,`media_id` = ? WHERE `id` = ?";
			}

			@Override
			public void i(final m_2 statement, final VisitedVideo entity) {
				statement.O(1, entity.id);
				statement.O(2, entity.gmtCreate);
				statement.O(3, entity.gmtUpdate);
				statement.O(4, entity.mediaId);
				// id is bound twice, as the new value and in WHERE, so the row is matched by the
				// entity's own id.
				statement.O(5, entity.id);
			}
		};
	}

	public static List<Class<?>> getRequiredConverters() {
		return Collections.emptyList();
	}

	@Override
	public long insert(final VisitedVideo visitedVideo) {
		this.__db.d();
		this.__db.e();
		// i() in finally runs on every path. B() is reached only when k() returns without
		// throwing, and then the result is returned.
		try {
			final long _result = this.__insertionAdapterOfVisitedVideo.k(visitedVideo);
			this.__db.B();
			return _result;
		} finally {
			this.__db.i();
		}
	}

	@Override
	public VisitedVideo[] getAll() {
		final String SQL = "SELECT * FROM visited_video";
		// 0 arguments, matching the placeholder-free SQL.
		final n0_2 _statement = n0_2.o(SQL, 0);
		this.__db.d();
		final Cursor _cursor = r0.b_2.b(this.__db, _statement, false, null);
		try {
			// Columns are looked up by name, so the order of columns in SELECT * does not matter.
			final int _cursorIndexOfId = r0.a_2.d(_cursor, "id");
			final int _cursorIndexOfGmtCreate = r0.a_2.d(_cursor, "gmt_create");
			final int _cursorIndexOfGmtUpdate = r0.a_2.d(_cursor, "gmt_update");
			final int _cursorIndexOfMediaId = r0.a_2.d(_cursor, "media_id");
			// The array is sized from getCount before iterating, and each row fills the next slot
			// in cursor order.
			final VisitedVideo[] _result = new VisitedVideo[_cursor.getCount()];
			int _index = 0;
			while (_cursor.moveToNext()) {
				final VisitedVideo _item;
				_item = new VisitedVideo();
				_item.id = _cursor.getLong(_cursorIndexOfId);
				_item.gmtCreate = _cursor.getLong(_cursorIndexOfGmtCreate);
				_item.gmtUpdate = _cursor.getLong(_cursorIndexOfGmtUpdate);
				_item.mediaId = _cursor.getInt(_cursorIndexOfMediaId);
				_result[_index] = _item;
				_index++;
			}
			return _result;
		} finally {
			// The cursor is closed and V() called on every path, including when reading a row
			// throws.
			_cursor.close();
			_statement.V();
		}
	}
}
