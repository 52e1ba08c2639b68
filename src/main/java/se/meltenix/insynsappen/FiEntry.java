/*
 * Holds one insider trading report as plain fields with getters and setters, read by CompanyEntry
 * for its newest publication date. equals and hashCode cover the same ten fields, from the two
 * dates through pris, so handelsplats, korrigering, its description, firstTimeReport,
 * linkedToProgram, status and valuta never make two reports differ. compareTo sorts by issuer,
 * then person, both in reverse alphabetical order, and puts uncorrected reports before corrected
 * ones for the same issuer and person.
 */
package se.meltenix.insynsappen;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;
import java.util.Objects;

public class FiEntry implements Comparable<FiEntry>{
    /**
     * The date CompanyEntry scans to find a company's newest report, and the first field equals
     * and hashCode use.
     */
    private Date publiceringsDatum;
    private Date transaktionsDatum;
    private String utgivare;
    private String person;
    private String befattning;
    private boolean narstaende;
    private String karaktar;
    private String instrument;
    /**
     * Volume and price are kept as text, so equals compares the strings: "100" and "100.0" count
     * as different reports.
     */
    private String volym;
    private String pris;
    private String handelsplats;
    private boolean korrigering;
    private String korrigeringsBeskrivning;
    private boolean firstTimeReport;
    private boolean linkedToProgram;
    private String status;
    private String valuta;
    public FiEntry() {
    }

    public Date getPubliceringsDatum() {
        return publiceringsDatum;
    }

    public void setPubliceringsDatum(Date publiceringsDatum) {
        this.publiceringsDatum = publiceringsDatum;
    }

    public Date getTransaktionsDatum() {
        return transaktionsDatum;
    }

    public void setTransaktionsDatum(Date transaktionsDatum) {
        this.transaktionsDatum = transaktionsDatum;
    }

    public String getUtgivare() {
        return utgivare;
    }

    public void setUtgivare(String utgivare) {
        this.utgivare = utgivare;
    }

    public String getPerson() {
        return person;
    }

    public void setPerson(String person) {
        this.person = person;
    }

    public String getBefattning() {
        return befattning;
    }

    public void setBefattning(String befattning) {
        this.befattning = befattning;
    }

    public boolean isNarstaende() {
        return narstaende;
    }

    public void setNarstaende(boolean narstaende) {
        this.narstaende = narstaende;
    }

    public String getKaraktar() {
        return karaktar;
    }

    public void setKaraktar(String karaktar) {
        this.karaktar = karaktar;
    }

    public String getInstrument() {
        return instrument;
    }

    public void setInstrument(String instrument) {
        this.instrument = instrument;
    }

    public String getVolym() {
        return volym;
    }

    public void setVolym(String volym) {
        this.volym = volym;
    }

    public String getPris() {
        return pris;
    }

    public void setPris(String pris) {
        this.pris = pris;
    }

    public String getHandelsplats() {
        return handelsplats;
    }

    public void setHandelsplats(String handelsplats) {
        this.handelsplats = handelsplats;
    }

    /**
     * Compares the argument's getters against this one's with equals and is false for anything
     * that is not a FiEntry; the boolean uses ==, and the dates match only to the exact
     * millisecond, as Date.equals requires.
     */
    @Override
    public boolean equals(Object obj) {
        boolean equals = false;
        if(obj instanceof FiEntry) {
            FiEntry comp = (FiEntry) obj;

            if (comp.getPubliceringsDatum().equals(this.getPubliceringsDatum()) &&
                    comp.getTransaktionsDatum().equals(this.getTransaktionsDatum()) &&
                    comp.getUtgivare().equals(this.getUtgivare()) &&
                    comp.getPerson().equals(this.getPerson()) &&
                    comp.getBefattning().equals(this.getBefattning()) &&
                    comp.isNarstaende() == this.isNarstaende() &&
                    comp.getKaraktar().equals(this.getKaraktar()) &&
                    comp.getInstrument().equals(this.getInstrument()) &&
                    comp.getVolym().equals(this.getVolym()) &&
                    comp.getPris().equals(this.getPris()))
                equals = true;
        }
        return equals;
    }

    /**
     * From the same ten fields as equals, so that equal reports hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(publiceringsDatum, transaktionsDatum, utgivare, person, befattning, narstaende, karaktar, instrument, volym, pris);
    }

    @Override
    public String toString() {
        // Lists every field except status.
        return String.format("FiEntry [publiceringsDatum=%s, transaktionsDatum=%s, utgivare=%s, person=%s, befattning=%s, narstaende=%s, karaktar=%s, instrument=%s, volym=%s, pris=%s, handelsplats=%s, korrigering=%s, korrigeringsBeskrivning=%s, firstTimeReport=%s, linkedToProgram=%s, valuta=%s]",
                publiceringsDatum, transaktionsDatum, utgivare, person, befattning, narstaende, karaktar, instrument, volym,
                pris, handelsplats, korrigering, korrigeringsBeskrivning, firstTimeReport, linkedToProgram, valuta);
    }

    public void setKorrigering(boolean korrigering) {
        this.korrigering = korrigering;
    }

    /**
     * Sets the same field as setKorrigeringsBeskrivning.
     */
    public void setKorrBeskrivning(String korrigeringsBeskrivning) {
        this.korrigeringsBeskrivning = korrigeringsBeskrivning;
    }

    public void setFirstTimeReport(boolean firstTimeReport) {
        this.firstTimeReport = firstTimeReport;
    }

    public void setLinkedToProgram(boolean linkedToProgram) {
        this.linkedToProgram = linkedToProgram;
    }

    public void setValuta(String valuta) {
        this.valuta = valuta;
    }

    public String getKorrigeringsBeskrivning() {
        return korrigeringsBeskrivning;
    }
    public void setKorrigeringsBeskrivning(String korrigeringsBeskrivning) {
        this.korrigeringsBeskrivning = korrigeringsBeskrivning;
    }
    public boolean isKorrigering() {
        return korrigering;
    }
    public boolean isFirstTimeReport() {
        return firstTimeReport;
    }
    public boolean isLinkedToProgram() {
        return linkedToProgram;
    }

    public String getValuta() {
        return valuta;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }


    /**
     * Each comparison calls compareTo on the argument with this as its parameter, which reverses
     * the natural String order: for issuers "Alfa" and "Beta", "Beta" sorts first. Only when
     * issuer and person both match does the correction flag decide.
     */
    @Override
    public int compareTo(FiEntry compareEntry) {
        int comp = 0;

        if(compareEntry.getUtgivare().compareTo(this.getUtgivare()) == 0 &&
                compareEntry.getPerson().compareTo(this.getPerson()) == 0) {
            // Boolean.compare ranks false below true, so a report with korrigering false comes
            // before a corrected one; two with the same flag compare as 0.
            comp = Boolean.compare(this.isKorrigering(), compareEntry.isKorrigering());
        } else if(compareEntry.getUtgivare().compareTo(this.getUtgivare()) == 0) {
            comp = compareEntry.getPerson().compareTo(this.getPerson());
        } else {
            comp = compareEntry.getUtgivare().compareTo(this.getUtgivare());
        }
        return comp;
    }

    /**
     * Prefixes "(Närst.) " to the person name when injectNarst is true and returns the plain name
     * otherwise; the flag is passed in and is not read from narstaende.
     */
    @JsonIgnore
    public String getPerson(boolean injectNarst) {
        return (injectNarst ? "(Närst.) " : "") + getPerson();
    }
}
