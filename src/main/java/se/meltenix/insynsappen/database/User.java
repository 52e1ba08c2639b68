/*
 * Room entity for the app's local user record. It holds the key, two push tokens and a version
 * string, plus purchase, subscription, policy and rating state, and the time an ad was last shown.
 */
package se.meltenix.insynsappen.database;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class User {

    /**
     * Left at 0 on a new User so that Room assigns the key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    private int uid;

    private String firstFireBaseToken;

    private String lastFireBaseToken;

    private String version;

    /**
     * A new User starts unbought and subscribed to all, with the policy unread and a rating of 0.
     */
    private boolean bought = false;

    private boolean subscribedAll = true;

    private boolean readPolicy = false;

    private int rated = 0;

    /**
     * Boxed so the column can hold NULL, which a new User keeps until a value is set.
     */
    private Long lastAdShow;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getFirstFireBaseToken() {
        return firstFireBaseToken;
    }

    public void setFirstFireBaseToken(String firstFireBaseToken) {
        this.firstFireBaseToken = firstFireBaseToken;
    }

    public String getLastFireBaseToken() {
        return lastFireBaseToken;
    }

    public void setLastFireBaseToken(String lastFireBaseToken) {
        this.lastFireBaseToken = lastFireBaseToken;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isBought() {
        return bought;
    }

    public void setBought(boolean bought) {
        this.bought = bought;
    }

    public int getRated() {
        return rated;
    }

    public void setRated(int rated) {
        this.rated = rated;
    }

    public boolean isSubscribedAll() {
        return subscribedAll;
    }

    public void setSubscribedAll(boolean subscribedAll) {
        this.subscribedAll = subscribedAll;
    }

    public boolean isReadPolicy() {
        return readPolicy;
    }

    public void setReadPolicy(boolean readPolicy) {
        this.readPolicy = readPolicy;
    }

    public Long getLastAdShow() {
        return lastAdShow;
    }

    public void setLastAdShow(Long lastAdShow) {
        this.lastAdShow = lastAdShow;
    }
}
