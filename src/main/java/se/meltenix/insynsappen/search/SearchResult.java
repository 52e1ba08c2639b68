package se.meltenix.insynsappen.search;

import java.util.Date;

/**
 * One issuer found by the search, with the date of its latest report. Sorted by issuer name.
 */
public class SearchResult implements Comparable<SearchResult> {
    private String utgivare;
    private Date publiceringsdatum;

    public String getUtgivare() {
        return utgivare;
    }

    public void setUtgivare(String utgivare) {
        this.utgivare = utgivare;
    }

    public Date getPubliceringsdatum() {
        return publiceringsdatum;
    }

    public void setPubliceringsdatum(Date publiceringsdatum) {
        this.publiceringsdatum = publiceringsdatum;
    }

    @Override
    public int compareTo(SearchResult other) {
        return utgivare.compareToIgnoreCase(other.utgivare);
    }
}
