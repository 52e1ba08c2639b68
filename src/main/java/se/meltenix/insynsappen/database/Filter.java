/*
 * Room entity for the user's saved watch lists; the main screen loads every Filter with the User's
 * uid and shows one tab each, titled by name.
 */
package se.meltenix.insynsappen.database;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A saved watch list of the user: filter holds the watched issuers, separated by ";".
 */
@Entity
public class Filter {

    /**
     * Left at 0 on insert so that SQLite picks the id.
     */
    @PrimaryKey(autoGenerate = true)
    private int fid;

    /**
     * The owning User's uid, the key that getAll(uid) selects on.
     */
    private int uid;

    /**
     * A name equal to the main screen's watch tab name takes the place of its placeholder tab.
     */
    private String name;

    private String filter;

    private boolean notify;

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }
}
