/*
 * Mutable record of one transaction read by Stats: its date, a kind string that Stats compares
 * against "förvärv" and "avyttring", and an integer amount that Stats sums.
 */
package se.meltenix.insynsappen.stats;

import java.util.Date;

public class StatPoint {

    private Date date;
    private String karaktar;
    private int total;


    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getKaraktar() {
        return karaktar;
    }

    public void setKaraktar(String karaktar) {
        this.karaktar = karaktar;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
