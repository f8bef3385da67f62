package app.history;

import android.database.Cursor;

import java.util.Collections;
import java.util.List;

import p0.h_2;
import p0.i_2;
import p0.k0_2;
import p0.n0_2;
import p0.q0_2;

import t0.m_2;

public final class BrowserHistoryDaoImpl implements BrowserHistoryDao {
    private final k0_2 database;
    private final h_2<BrowserHistory> deletionAdapter;
    private final q0_2 deleteByIdStatement;
    private final i_2<BrowserHistory> insertionAdapter;
    private final h_2<BrowserHistory> updateAdapter;

    public BrowserHistoryDaoImpl(k0_2 database) {
        this.database = database;
        this.insertionAdapter = new i_2<BrowserHistory>(database) {
            @Override
            public String e() {
                // nullif(?, 0) turns id 0 into NULL so a new row id is generated. OR ABORT makes a
                // conflicting id fail the statement.
                return "INSERT OR ABORT INTO `browser_history` (`id`,`gmt_create`,`gmt_update`,`url`,`title`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void i(m_2 statement, BrowserHistory entity) {
                statement.O(1, entity.id);
                statement.O(2, entity.gmtCreate);
                statement.O(3, entity.gmtUpdate);
                // A null url or title is bound as SQL NULL, not as a string.
                if (entity.url == null) {
                    statement.h0(4);
                } else {
                    statement.y(4, entity.url);
                }
                if (entity.title == null) {
                    statement.h0(5);
                } else {
                    statement.y(5, entity.title);
                }
            }
        };
        this.deletionAdapter = new h_2<BrowserHistory>(database) {
            @Override
            public String e() {
                return "DELETE FROM `browser_history` WHERE `id` = ?";
            }

            @Override
            public void i(m_2 statement, BrowserHistory entity) {
                statement.O(1, entity.id);
            }
        };
        this.updateAdapter = new h_2<BrowserHistory>(database) {
            @Override
            public String e() {
                // The id is bound twice: position 1 sets the new value and position 6 finds the
                // row. A row keyed by entity.id therefore keeps its id.
                return "UPDATE OR ABORT `browser_history` SET `id` = ?,`gmt_create` = ?,`gmt_update` = ?,`url` = ?,`title` = ? WHERE `id` = ?";
            }

            @Override
            public void i(m_2 statement, BrowserHistory entity) {
                statement.O(1, entity.id);
                statement.O(2, entity.gmtCreate);
                statement.O(3, entity.gmtUpdate);
                if (entity.url == null) {
                    statement.h0(4);
                } else {
                    statement.y(4, entity.url);
                }
                if (entity.title == null) {
                    statement.h0(5);
                } else {
                    statement.y(5, entity.title);
                }
                statement.O(6, entity.id);
            }
        };
        this.deleteByIdStatement = new q0_2(database) {
            @Override
            public String e() {
                return "DELETE FROM browser_history where id=?";
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public long insert(BrowserHistory history) {
        // Every write uses the same order: d, then e, then B only after the statement succeeds,
        // then i in finally. An exception skips B but still reaches i.
        this.database.d();
        this.database.e();
        try {
            long rowId = this.insertionAdapter.k(history);
            this.database.B();
            return rowId;
        } finally {
            this.database.i();
        }
    }

    @Override
    public int update(BrowserHistory history) {
        this.database.d();
        this.database.e();
        try {
            // The result is the count of rows changed; 0 means no row had this id.
            int tmpResult = this.updateAdapter.j(history) + 0;
            this.database.B();
            return tmpResult;
        } finally {
            this.database.i();
        }
    }

    @Override
    public int deleteById(long id) {
        this.database.d();
        // The statement is taken before the transaction begins and handed back through h in
        // finally, even when A throws.
        m_2 _stmt = this.deleteByIdStatement.b();
        _stmt.O(1, id);
        this.database.e();
        try {
            int _result = _stmt.A();
            this.database.B();
            return _result;
        } finally {
            this.database.i();
            this.deleteByIdStatement.h(_stmt);
        }
    }

    @Override
    public BrowserHistory[] findRecent() {
        // "limit 0, 10" means offset 0 and count 10, so only the ten newest by gmt_update are
        // read.
        n0_2 _statement = n0_2.o("SELECT * FROM browser_history order by gmt_update desc limit 0, 10", 0);
        this.database.d();
        Cursor _cursor = r0.b_2.b(this.database, _statement, false, null);
        try {
            int _cursorIndexOfId = r0.a_2.d(_cursor, "id");
            int _cursorIndexOfGmtCreate = r0.a_2.d(_cursor, "gmt_create");
            int _cursorIndexOfGmtUpdate = r0.a_2.d(_cursor, "gmt_update");
            int _cursorIndexOfUrl = r0.a_2.d(_cursor, "url");
            int _cursorIndexOfTitle = r0.a_2.d(_cursor, "title");
            // The array is sized from getCount before iterating; each row fills the next slot in
            // cursor order.
            BrowserHistory[] _result = new BrowserHistory[_cursor.getCount()];
            int _index = 0;
            while (_cursor.moveToNext()) {
                BrowserHistory _item = new BrowserHistory();
                // id is read with getInt, while deleteById takes a long.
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
            // The cursor and the statement are both released in finally, whether or not reading
            // throws.
            _cursor.close();
            _statement.V();
        }
    }

    @Override
    public BrowserHistory[] findByUrl(String url) {
        n0_2 _statement = n0_2.o("SELECT * FROM browser_history where url = ?", 1);
        // A null url binds NULL. In SQL "url = NULL" matches no row, so findByUrl(null) returns an
        // empty array.
        if (url == null) {
            _statement.h0(1);
        } else {
            _statement.y(1, url);
        }
        this.database.d();
        Cursor _cursor = r0.b_2.b(this.database, _statement, false, null);
        try {
            int _cursorIndexOfId = r0.a_2.d(_cursor, "id");
            int _cursorIndexOfGmtCreate = r0.a_2.d(_cursor, "gmt_create");
            int _cursorIndexOfGmtUpdate = r0.a_2.d(_cursor, "gmt_update");
            int _cursorIndexOfUrl = r0.a_2.d(_cursor, "url");
            int _cursorIndexOfTitle = r0.a_2.d(_cursor, "title");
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
            _statement.V();
        }
    }
}
