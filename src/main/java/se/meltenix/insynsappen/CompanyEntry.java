/*
 * Groups the insider reports of one company, or serves as an entry flagged as ad with no reports,
 * for a list that sorts and filters these groups. compareTo orders groups by the newest
 * publication date among their FiEntry items, and matches does a case-insensitive substring test
 * of the company name against watch strings.
 */
package se.meltenix.insynsappen;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CompanyEntry implements Comparable<CompanyEntry> {
    private String company;
    private List<FiEntry> entries;
    private int viewType;
    /**
     * View type for ad entries; the no-argument constructor sets it, while the company constructor
     * uses 0.
     */
    public static final int AD = 1;
    private boolean ad = false;

    public CompanyEntry() {
        this.company = "Ad";
        this.entries = new ArrayList<>();
        this.ad = true;
        this.viewType = AD;
    }

    public CompanyEntry(String company, List<FiEntry> entries) {
        this.company = company;
        this.entries = entries;
        this.viewType = 0;
    }

    public String getCompany() {
        return company;
    }

    public List<FiEntry> getEntries() {
        return entries;
    }

    /**
     * Finds each side's newest publiceringsDatum by a linear scan and returns the reverse date
     * order. Example: newest dates of day 5 for this and day 9 for the other give a positive
     * result, so the day 9 company comes first.
     */
    @Override
    public int compareTo(CompanyEntry compareEntry) {
        Date lastThis = null;
        Date lastCompare = null;
        for(FiEntry fie : this.getEntries()) {
            if(lastThis == null || fie.getPubliceringsDatum().compareTo(lastThis) > 0)
                lastThis = fie.getPubliceringsDatum();
        }
        for(FiEntry fie : compareEntry.getEntries()) {
            if(lastCompare == null || fie.getPubliceringsDatum().compareTo(lastCompare) > 0)
                lastCompare = fie.getPubliceringsDatum();
        }
        // Senast publicerade företag sorteras först, och ett utan rapporter (en annonsplats) sist
        if (lastThis == null || lastCompare == null)
            return lastThis == lastCompare ? 0 : lastThis == null ? 1 : -1;
        return lastCompare.compareTo(lastThis);

    }

    /**
     * A null array matches every company; an empty array matches none.
     */
    public boolean matches(String[] bevak) {

        if(bevak == null) return true;

        for(String s : bevak) {
            if(this.company.toLowerCase().contains(s.toLowerCase())) return true;
        }
        return false;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setEntries(List<FiEntry> entries) {
        this.entries = entries;
    }

    public boolean isAd() {
        return ad;
    }

    public void setAd(boolean ad) {
        this.ad = ad;
    }
}
