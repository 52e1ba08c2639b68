/*
 * Reads and writes Filter rows in the Room database for FilterDao callers. The constructor builds
 * three statement adapters, one each for insert, delete by fid and full update by fid. Each write
 * method runs its adapter inside its own transaction. The read methods acquire a pooled query,
 * bind any argument, walk the cursor and copy the five columns into new Filter objects, turning
 * the notify integer back into a boolean. Every read closes its cursor and releases its query in a
 * finally block, so both are freed even when mapping throws.
 */
package se.meltenix.insynsappen.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FilterDao_Impl implements FilterDao {
    // Database that every adapter and query here runs against; the write methods also use it to
    // open and end their transactions.
    private final RoomDatabase __db;

    // Insert statement built once in the constructor and reused by each insert call.
    private final EntityInsertionAdapter<Filter> __insertionAdapterOfFilter;

    // Delete statement keyed on fid, reused by each delete call.
    private final EntityDeletionOrUpdateAdapter<Filter> __deletionAdapterOfFilter;

    // Update statement that rewrites every column of the row with the Filter's fid.
    private final EntityDeletionOrUpdateAdapter<Filter> __updateAdapterOfFilter;

    public FilterDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // The insert binds fid, uid, name, filter and notify as parameters one to five in that
        // order, matching the column list in createQuery.
        this.__insertionAdapterOfFilter = new EntityInsertionAdapter<Filter>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns a fid of 0 into NULL, so a Filter whose fid was never set
                // lets the database assign the key. OR ABORT makes a constraint clash throw and
                // undo just this statement.
                return "INSERT OR ABORT INTO `Filter` (`fid`,`uid`,`name`,`filter`,`notify`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Filter value) {
                stmt.bindLong(1, value.getFid());
                stmt.bindLong(2, value.getUid());
                // A null name is stored as SQL NULL rather than passed to bindString, which
                // rejects null values; filter below follows the same rule.
                if (value.getName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getName());
                }
                if (value.getFilter() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getFilter());
                }
                final int _tmp;
                // SQLite has no boolean type, so notify is stored as 1 for true and 0 for false.
                // The readers below map any non-zero value back to true.
                _tmp = value.isNotify() ? 1 : 0;
                stmt.bindLong(5, _tmp);
            }
        };
        this.__deletionAdapterOfFilter = new EntityDeletionOrUpdateAdapter<Filter>(__db) {
            @Override
            public String createQuery() {
                // Deletes match on fid alone, so only the key of the passed Filter matters; its
                // other fields are ignored.
                return "DELETE FROM `Filter` WHERE `fid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Filter value) {
                stmt.bindLong(1, value.getFid());
            }
        };
        this.__updateAdapterOfFilter = new EntityDeletionOrUpdateAdapter<Filter>(__db) {
            @Override
            public String createQuery() {
                // Every column is rewritten, fid included, but parameter six repeats the same fid.
                // The key therefore never changes, and the row updated is the one already holding
                // the Filter's fid.
                return "UPDATE OR ABORT `Filter` SET `fid` = ?,`uid` = ?,`name` = ?,`filter` = ?,`notify` = ? WHERE `fid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Filter value) {
                stmt.bindLong(1, value.getFid());
                stmt.bindLong(2, value.getUid());
                if (value.getName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getName());
                }
                if (value.getFilter() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getFilter());
                }
                final int _tmp;
                _tmp = value.isNotify() ? 1 : 0;
                stmt.bindLong(5, _tmp);
                // Fills the WHERE clause with the same fid that was bound as parameter one.
                stmt.bindLong(6, value.getFid());
            }
        };
    }

    @Override
    public long insert(Filter filter) {
        // Throws if the caller is inside a Room suspending transaction, where opening a blocking
        // transaction here could deadlock.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Returns the new row id from SQLite. If OR ABORT trips, the exception skips
            // setTransactionSuccessful, and endTransaction rolls the insert back.
            long _result = __insertionAdapterOfFilter.insertAndReturnId(filter);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(Filter filter) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle returns the number of deleted rows, which is dropped here; a Filter whose fid
            // matches no row deletes nothing and raises no error.
            __deletionAdapterOfFilter.handle(filter);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(Filter filter) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // A fid with no matching row updates nothing and throws nothing; only a constraint
            // clash aborts and rolls the update back.
            __updateAdapterOfFilter.handle(filter);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public Filter getAll() {
        // Returns a single Filter: the row with the smallest uid, or whichever row SQLite yields
        // first among several sharing that uid.
        final String _sql = "SELECT * FROM Filter ORDER BY uid LIMIT 1";
        // The second argument is the number of bind parameters, here none; acquire hands back a
        // pooled statement that release in the finally block returns.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);

        try {
            // Column positions are looked up once by name before reading; getColumnIndexOrThrow
            // throws if the table lacks any of the five columns.
            final int _cursorIndexOfFid = CursorUtil.getColumnIndexOrThrow(_cursor, "fid");
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfFilter = CursorUtil.getColumnIndexOrThrow(_cursor, "filter");
            final int _cursorIndexOfNotify = CursorUtil.getColumnIndexOrThrow(_cursor, "notify");
            final Filter _result;
            // moveToFirst is false when the table is empty, and the method then returns null
            // rather than a blank Filter.
            if (_cursor.moveToFirst()) {
                _result = new Filter();
                _result.setFid(_cursor.getInt(_cursorIndexOfFid));
                _result.setUid(_cursor.getInt(_cursorIndexOfUid));
                _result.setName(_cursor.getString(_cursorIndexOfName));
                _result.setFilter(_cursor.getString(_cursorIndexOfFilter));
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfNotify);
                _result.setNotify(_tmp != 0);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public Filter get(int fid) {
        final String _sql = "SELECT * FROM Filter WHERE fid = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // fid is bound as a long at parameter one; for example, get(3) runs WHERE fid = 3 and
        // returns that row or null.
        _statement.bindLong(_argIndex, fid);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);

        try {
            final int _cursorIndexOfFid = CursorUtil.getColumnIndexOrThrow(_cursor, "fid");
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfFilter = CursorUtil.getColumnIndexOrThrow(_cursor, "filter");
            final int _cursorIndexOfNotify = CursorUtil.getColumnIndexOrThrow(_cursor, "notify");
            final Filter _result;
            // At most one row is mapped, so if several rows shared a fid only the first would be
            // read.
            if (_cursor.moveToFirst()) {
                _result = new Filter();
                _result.setFid(_cursor.getInt(_cursorIndexOfFid));
                _result.setUid(_cursor.getInt(_cursorIndexOfUid));
                _result.setName(_cursor.getString(_cursorIndexOfName));
                _result.setFilter(_cursor.getString(_cursorIndexOfFilter));
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfNotify);
                _result.setNotify(_tmp != 0);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public Filter get(String name) {
        final String _sql = "SELECT * FROM Filter WHERE name = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null name is bound as NULL, and since name = NULL is never true in SQL, get(null)
        // returns null even when filters without a name exist.
        if (name == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, name);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);

        try {
            final int _cursorIndexOfFid = CursorUtil.getColumnIndexOrThrow(_cursor, "fid");
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfFilter = CursorUtil.getColumnIndexOrThrow(_cursor, "filter");
            final int _cursorIndexOfNotify = CursorUtil.getColumnIndexOrThrow(_cursor, "notify");
            final Filter _result;
            // When names repeat, only the first matching row the cursor yields is returned.
            if (_cursor.moveToFirst()) {
                _result = new Filter();
                _result.setFid(_cursor.getInt(_cursorIndexOfFid));
                _result.setUid(_cursor.getInt(_cursorIndexOfUid));
                _result.setName(_cursor.getString(_cursorIndexOfName));
                _result.setFilter(_cursor.getString(_cursorIndexOfFilter));
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfNotify);
                _result.setNotify(_tmp != 0);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int count() {
        final String _sql = "SELECT count(*) FROM Filter";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);

        try {
            final int _result;
            // count(*) always yields exactly one row, so the zero branch only guards against an
            // empty cursor.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<Filter> getAll(int uid) {
        final String _sql = "SELECT * FROM Filter WHERE uid = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, uid);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);

        try {
            final int _cursorIndexOfFid = CursorUtil.getColumnIndexOrThrow(_cursor, "fid");
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfFilter = CursorUtil.getColumnIndexOrThrow(_cursor, "filter");
            final int _cursorIndexOfNotify = CursorUtil.getColumnIndexOrThrow(_cursor, "notify");
            // Presizing to the cursor's row count avoids regrowth. When the uid has no rows, the
            // result is an empty list, never null.
            final List<Filter> _result = new ArrayList<Filter>(_cursor.getCount());
            // Starting before the first row, moveToNext visits each row once. The rows come in
            // whatever order SQLite returns them, since the query has no ORDER BY.
            while (_cursor.moveToNext()) {
                final Filter _item;
                _item = new Filter();
                _item.setFid(_cursor.getInt(_cursorIndexOfFid));
                _item.setUid(_cursor.getInt(_cursorIndexOfUid));
                _item.setName(_cursor.getString(_cursorIndexOfName));
                _item.setFilter(_cursor.getString(_cursorIndexOfFilter));
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfNotify);
                _item.setNotify(_tmp != 0);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
