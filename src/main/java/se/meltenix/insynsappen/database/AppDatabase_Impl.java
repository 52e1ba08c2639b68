/*
 * Implements AppDatabase on Room's open helper. createOpenHelper supplies the statements that
 * create, drop and check the User and Filter tables, and Room calls them as the file is opened. An
 * open compares the stored identity hash with the strings passed in, then checks each table's
 * columns against the expected layout. The invalidation tracker watches both tables. Each DAO is
 * made lazily, once per database instance, and every caller of that instance shares it.
 */
package se.meltenix.insynsappen.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
    private volatile UserDao _userDao;

    private volatile FilterDao _filterDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate(1) carries schema version 1, so a file stored at another version goes to Room's
        // migration path instead of straight to validation.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Column types follow the User fields. The booleans and rated become INTEGER NOT
                // NULL, and lastAdShow is a nullable INTEGER so a null Long survives. With
                // AUTOINCREMENT, uid never reuses the id of a deleted row.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `User` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `firstFireBaseToken` TEXT, `lastFireBaseToken` TEXT, `version` TEXT, `bought` INTEGER NOT NULL, `subscribedAll` INTEGER NOT NULL, `readPolicy` INTEGER NOT NULL, `rated` INTEGER NOT NULL, `lastAdShow` INTEGER)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Filter` (`fid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `name` TEXT, `filter` TEXT, `notify` INTEGER NOT NULL)");
                // room_master_table keeps the identity hash that later opens compare with the
                // first hash string below; a mismatch stops the open.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5c0c9c6c2f3b4d8e9a1f7e2d3c4b5a69')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Dropping both tables loses every User and Filter row, including the stored token
                // and the bought flag, and the callbacks learn of it through
                // onDestructiveMigration.
                _db.execSQL("DROP TABLE IF EXISTS `User`");
                _db.execSQL("DROP TABLE IF EXISTS `Filter`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The open database is stored for RoomDatabase before the invalidation tracker and
                // the registered callbacks use it.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Each Column gives the name, type, not-null flag and primary-key position, and
                // uid is the only key column at position 1. TableInfo.read takes the real layout
                // from the file. Any difference in a column, a type or nullability fails
                // validation, with a message that shows both layouts.
                final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(9);
                _columnsUser.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("firstFireBaseToken", new TableInfo.Column("firstFireBaseToken", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("lastFireBaseToken", new TableInfo.Column("lastFireBaseToken", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("version", new TableInfo.Column("version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("bought", new TableInfo.Column("bought", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("subscribedAll", new TableInfo.Column("subscribedAll", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("readPolicy", new TableInfo.Column("readPolicy", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("rated", new TableInfo.Column("rated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("lastAdShow", new TableInfo.Column("lastAdShow", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoUser = new TableInfo("User", _columnsUser, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingUser = TableInfo.read(_db, "User");
                if (!_infoUser.equals(_existingUser)) {
                    return new RoomOpenHelper.ValidationResult(false, "User(se.meltenix.insynsappen.database.User).\n"
                            + " Expected:\n" + _infoUser + "\n"
                            + " Found:\n" + _existingUser);
                }
                // Filter is checked only after User has passed, so a broken User table is the one
                // reported.
                final HashMap<String, TableInfo.Column> _columnsFilter = new HashMap<String, TableInfo.Column>(5);
                _columnsFilter.put("fid", new TableInfo.Column("fid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFilter.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFilter.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFilter.put("filter", new TableInfo.Column("filter", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFilter.put("notify", new TableInfo.Column("notify", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoFilter = new TableInfo("Filter", _columnsFilter, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingFilter = TableInfo.read(_db, "Filter");
                if (!_infoFilter.equals(_existingFilter)) {
                    return new RoomOpenHelper.ValidationResult(false, "Filter(se.meltenix.insynsappen.database.Filter).\n"
                            + " Expected:\n" + _infoFilter + "\n"
                            + " Found:\n" + _existingFilter);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "5c0c9c6c2f3b4d8e9a1f7e2d3c4b5a69", "a3e1c2b4d5f60718293a4b5c6d7e8f90");
        // configuration.name is the name given to Room.databaseBuilder, and the factory's helper
        // opens that file and runs the callback above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Only User and Filter are observed; there are no shadow tables or views to map.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "User", "Filter");
    }

    @Override
    public void clearAllTables() {
        // Clearing on the main thread is refused, as Room refuses its other work there.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `User`");
            _db.execSQL("DELETE FROM `Filter`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Once the transaction ends, a full WAL checkpoint writes the deletes into the main
            // file. VACUUM, which SQLite rejects inside a transaction, runs only when none is
            // open.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public UserDao userDao() {
        // The volatile field lets later calls skip the lock once the DAO is set. The second check
        // inside synchronized keeps two threads from each building a UserDao_Impl.
        if (_userDao != null) {
            return _userDao;
        } else {
            synchronized (this) {
                if (_userDao == null) {
                    _userDao = new UserDao_Impl(this);
                }
                return _userDao;
            }
        }
    }

    @Override
    public FilterDao filterDao() {
        // Same lazy pattern as userDao; the DAO belongs to this database instance and is used only
        // while it stays open.
        if (_filterDao != null) {
            return _filterDao;
        } else {
            synchronized (this) {
                if (_filterDao == null) {
                    _filterDao = new FilterDao_Impl(this);
                }
                return _filterDao;
            }
        }
    }
}
