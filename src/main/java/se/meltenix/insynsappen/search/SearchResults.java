package se.meltenix.insynsappen.search;

import java.util.List;

/**
 * The reply of PUT /search: {"results": [{utgivare, publiceringsdatum}]}.
 */
public class SearchResults {
    private List<SearchResult> results;

    public List<SearchResult> getResults() {
        return results;
    }

    public void setResults(List<SearchResult> results) {
        this.results = results;
    }
}
