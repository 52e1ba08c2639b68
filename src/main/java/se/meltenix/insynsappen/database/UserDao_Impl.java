/*
 * Carries out UserDao on the User table. Inserts and updates share one binder that maps the nine
 * User fields to statement slots in column order, and both list reads share one cursor loop that
 * maps rows back. Each write runs in its own transaction, and each query frees its cursor and
 * pooled statement even on failure. The main screen relies on get() returning null for an empty
 * table to detect the first start, then reads the row again to learn its uid.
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
public final class UserDao_Impl implements UserDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<User> __insertionAdapterOfUser;

    private final EntityDeletionOrUpdateAdapter<User> __updateAdapterOfUser;

    public UserDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an unset uid of 0 into NULL so that SQLite assigns the next
                // key, which is why a freshly inserted User must be read back to learn its uid. OR
                // ABORT makes a clashing uid fail this statement.
                return "INSERT OR ABORT INTO `User` (`uid`,`firstFireBaseToken`,`lastFireBaseToken`,`version`,`bought`,`subscribedAll`,`readPolicy`,`rated`,`lastAdShow`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, User value) {
                bindUser(stmt, value);
            }
        };
        this.__updateAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
            @Override
            public String createQuery() {
                // uid is set to itself and bound again for the WHERE, so a User whose uid has no
                // row changes nothing and raises no error.
                return "UPDATE OR ABORT `User` SET `uid` = ?,`firstFireBaseToken` = ?,`lastFireBaseToken` = ?,`version` = ?,`bought` = ?,`subscribedAll` = ?,`readPolicy` = ?,`rated` = ?,`lastAdShow` = ? WHERE `uid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, User value) {
                bindUser(stmt, value);
                // Slots 1 to 9 come from bindUser; slot 10 is the uid in the WHERE clause.
                stmt.bindLong(10, value.getUid());
            }
        };
    }

    // Nullable strings and lastAdShow go through bindNull because bindString and bindLong take no
    // null. Booleans become 1 or 0; for example, bought true binds 1.
    private static void bindUser(SupportSQLiteStatement stmt, User value) {
        stmt.bindLong(1, value.getUid());
        if (value.getFirstFireBaseToken() == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, value.getFirstFireBaseToken());
        }
        if (value.getLastFireBaseToken() == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindString(3, value.getLastFireBaseToken());
        }
        if (value.getVersion() == null) {
            stmt.bindNull(4);
        } else {
            stmt.bindString(4, value.getVersion());
        }
        stmt.bindLong(5, value.isBought() ? 1 : 0);
        stmt.bindLong(6, value.isSubscribedAll() ? 1 : 0);
        stmt.bindLong(7, value.isReadPolicy() ? 1 : 0);
        stmt.bindLong(8, value.getRated());
        if (value.getLastAdShow() == null) {
            stmt.bindNull(9);
        } else {
            stmt.bindLong(9, value.getLastAdShow());
        }
    }

    @Override
    public void insert(User user) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // If the insert throws, the transaction ends without being marked successful and is
            // rolled back, so no row is left.
            __insertionAdapterOfUser.insert(user);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(User user) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle finds the row by uid, so the User must carry the uid it was read with.
            __updateAdapterOfUser.handle(user);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public User get() {
        // LIMIT 1 picks a single row because the app keeps one User; on an empty table the method
        // returns null.
        final String _sql = "SELECT * FROM User LIMIT 1";
        final List<User> _result = query(RoomSQLiteQuery.acquire(_sql, 0));
        return _result.isEmpty() ? null : _result.get(0);
    }

    @Override
    public List<User> getAll() {
        final String _sql = "SELECT * FROM User";
        return query(RoomSQLiteQuery.acquire(_sql, 0));
    }

    // Column indices are looked up once by name, so the order of SELECT * does not matter, and a
    // missing column throws before any row is read.
    private List<User> query(RoomSQLiteQuery _statement) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            final int _cursorIndexOfFirstFireBaseToken = CursorUtil.getColumnIndexOrThrow(_cursor, "firstFireBaseToken");
            final int _cursorIndexOfLastFireBaseToken = CursorUtil.getColumnIndexOrThrow(_cursor, "lastFireBaseToken");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            final int _cursorIndexOfBought = CursorUtil.getColumnIndexOrThrow(_cursor, "bought");
            final int _cursorIndexOfSubscribedAll = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribedAll");
            final int _cursorIndexOfReadPolicy = CursorUtil.getColumnIndexOrThrow(_cursor, "readPolicy");
            final int _cursorIndexOfRated = CursorUtil.getColumnIndexOrThrow(_cursor, "rated");
            final int _cursorIndexOfLastAdShow = CursorUtil.getColumnIndexOrThrow(_cursor, "lastAdShow");
            final List<User> _result = new ArrayList<User>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final User _item = new User();
                _item.setUid(_cursor.getInt(_cursorIndexOfUid));
                _item.setFirstFireBaseToken(_cursor.getString(_cursorIndexOfFirstFireBaseToken));
                _item.setLastFireBaseToken(_cursor.getString(_cursorIndexOfLastFireBaseToken));
                _item.setVersion(_cursor.getString(_cursorIndexOfVersion));
                // Any non-zero value reads as true; for example, both 1 and 2 set bought.
                _item.setBought(_cursor.getInt(_cursorIndexOfBought) != 0);
                _item.setSubscribedAll(_cursor.getInt(_cursorIndexOfSubscribedAll) != 0);
                _item.setReadPolicy(_cursor.getInt(_cursorIndexOfReadPolicy) != 0);
                _item.setRated(_cursor.getInt(_cursorIndexOfRated));
                // isNull keeps an absent lastAdShow null, which getLong alone could not show.
                _item.setLastAdShow(_cursor.isNull(_cursorIndexOfLastAdShow) ? null : _cursor.getLong(_cursorIndexOfLastAdShow));
                _result.add(_item);
            }
            return _result;
        } finally {
            // release hands the RoomSQLiteQuery back to Room's pool, so the statement must not be
            // touched afterwards.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int count() {
        final String _sql = "SELECT COUNT(*) FROM User";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // COUNT(*) always yields a row; the 0 branch only guards an empty cursor.
            return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
