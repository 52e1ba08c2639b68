/*
 * Receives the outcome of a remote entry fetch: the entries or an error message.
 */
package se.meltenix.insynsappen.database;

import java.util.List;

import se.meltenix.insynsappen.FiEntry;

public interface RemoteCallback {
    void gotNewEntries(List<FiEntry> entries);
    void couldNotLoadData(String message);
}
