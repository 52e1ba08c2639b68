/*
 * Room database holding the User and Filter tables at schema version 1, with one DAO for each.
 */
package se.meltenix.insynsappen.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {User.class, Filter.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract UserDao userDao();

    public abstract FilterDao filterDao();
}
