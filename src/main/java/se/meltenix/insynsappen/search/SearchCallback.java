package se.meltenix.insynsappen.search;

import java.util.List;

/**
 * Receives the outcome of an issuer search: the results or an error message.
 */
public interface SearchCallback {
    void found(List<SearchResult> results);
    void failed(String error);
}
