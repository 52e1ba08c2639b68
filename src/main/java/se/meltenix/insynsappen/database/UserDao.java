/*
 * Room data access for the User table: insert a row, update it by uid, read one row or all rows,
 * and count them.
 */
package se.meltenix.insynsappen.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface UserDao {
    @Insert
    void insert(User user);

    @Update
    void update(User user);

    @Query("SELECT * FROM User LIMIT 1")
    User get();

    @Query("SELECT * FROM User")
    List<User> getAll();

    @Query("SELECT COUNT(*) FROM User")
    int count();
}
