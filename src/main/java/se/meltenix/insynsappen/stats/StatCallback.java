/*
 * Callback pair: foundStats delivers a Stats result, error delivers a failure message.
 */
package se.meltenix.insynsappen.stats;

public interface StatCallback {
    public void foundStats(Stats stats);
    public void error(String message);
}
