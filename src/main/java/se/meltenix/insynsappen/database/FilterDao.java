/*
 * Room queries on the Filter table; the main screen reads one user's filters through getAll(uid).
 */
package se.meltenix.insynsappen.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface FilterDao {
    @Insert
    long insert(Filter filter);

    @Delete
    void delete(Filter filter);

    @Update
    void update(Filter filter);

    /**
     * Returns a row with the lowest uid, or null when the table is empty.
     */
    @Query("SELECT * FROM Filter ORDER BY uid LIMIT 1")
    Filter getAll();

    @Query("SELECT * FROM Filter WHERE fid = :fid")
    Filter get(int fid);

    /**
     * When several rows share a name, only one of them is returned.
     */
    @Query("SELECT * FROM Filter WHERE name = :name")
    Filter get(String name);

    @Query("SELECT count(*) FROM Filter")
    int count();

    @Query("SELECT * FROM Filter WHERE uid = :uid")
    List<Filter> getAll(int uid);
}
