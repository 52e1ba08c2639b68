/*
 * Holds a token string and a filter array passed together as one request; the constructor and
 * setters store the given references directly, so the array stays shared with the caller.
 */
package se.meltenix.insynsappen.stats;

public class StatRequest {

    private String  firstToken;
    private String[] filter;

    public StatRequest(String firstToken, String[] filter) {
        this.firstToken = firstToken;
        this.filter = filter;
    }

    public String getFirstToken() {
        return firstToken;
    }

    public void setFirstToken(String firstToken) {
        this.firstToken = firstToken;
    }

    public String[] getFilter() {
        return filter;
    }

    public void setFilter(String[] filter) {
        this.filter = filter;
    }
}
