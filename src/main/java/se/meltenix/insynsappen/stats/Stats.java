/*
 * Aggregates StatPoint transactions into buy and sell counts and sums over a rolling window of
 * recent months, and into per-day or per-week buckets. A point counts as a buy when its
 * lower-cased karaktar is "förvärv" and as a sell when it is "avyttring"; any other kind is
 * ignored. The window methods filter through withinMonths, and the bucket methods group by day
 * when months is 1 and by week otherwise. buyFactor and sellFactor divide one bucket's sum by the
 * largest in-window bucket of either kind. The points list must exist, via setPoints or getPoints,
 * before any other method runs, since they iterate the field directly.
 */
package se.meltenix.insynsappen.stats;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import se.meltenix.insynsappen.TransactionAdapter;

public class Stats {

    private List<StatPoint> points;
    /**
     * Window length in months, default 6; it also picks the bucket size, where 1 means daily
     * buckets and any other value weekly.
     */
    private int months = 6;

    /**
     * Creates an empty list on first use, so points a caller adds to the returned list are the
     * ones the other methods later read.
     */
    public List<StatPoint> getPoints() {
        if (points == null) {
            points = new ArrayList<>();
        }
        return points;
    }

    public void setPoints(List<StatPoint> points) {
        this.points = points;
    }

    /**
     * Counts sell transactions inside the window rather than summing amounts; a point with a null
     * karaktar or date throws.
     */
    public int sell() {
        int out = 0;
        for (StatPoint p: points) {
            // Lower-casing with the default locale lets "Avyttring" or "AVYTTRING" match as well.
            if ("avyttring".equals(p.getKaraktar().toLowerCase())) {
                if (withinMonths(p.getDate())) {
                    out++;
                }
            }
        }
        return out;
    }

    public int buy() {
        int out = 0;
        for (StatPoint p: points) {
            if ("förvärv".equals(p.getKaraktar().toLowerCase())) {
                if (withinMonths(p.getDate())) {
                    out++;
                }
            }
        }
        return out;
    }

    // True if the date lies within the last "months" months (plus one day).
    private boolean withinMonths(Date date) {
        // cal starts at the current instant, so the window slides with the clock and results
        // change between calls.
        Calendar cal = Calendar.getInstance();
        Calendar calp = Calendar.getInstance();
        calp.setTime(date);
        // Example: at noon on the 15th of a month with months 6, the cutoff becomes noon on the
        // 14th, six months earlier; a point counts only if it is strictly after that instant.
        cal.add(Calendar.MONTH, -months);
        cal.add(Calendar.DAY_OF_MONTH, -1);
        return calp.after(cal);
    }

    public int total() {
        // Adds transaction counts, not amounts.
        return sell() + buy();
    }

    public void setMonths(int months) {
        this.months = months;
    }

    public int getMonths() {
        return months;
    }

    // Points are grouped per day when viewing one month, otherwise per week.
    public int getBuys(Date date) {
        Calendar cal = Calendar.getInstance();
        Calendar calp = Calendar.getInstance();
        cal.setTime(date);
        int out = 0;
        for (StatPoint p: points) {
            boolean countMe = false;
            calp.setTime(p.getDate());
            if (months == 1) {
                // YEAR and DAY_OF_YEAR must both match, so the same day in another year falls in a
                // different bucket.
                if (calp.get(Calendar.YEAR) == cal.get(Calendar.YEAR) &&
                        calp.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)) {
                    countMe = true;
                }
            } else {
                // Week numbers follow the default locale's Calendar rules for the first day of the
                // week.
                if (calp.get(Calendar.YEAR) == cal.get(Calendar.YEAR) &&
                        calp.get(Calendar.WEEK_OF_YEAR) == cal.get(Calendar.WEEK_OF_YEAR)) {
                    countMe = true;
                }
            }
            // No window check here, so points older than months still count if they share the
            // bucket.
            if (countMe &&
                    "förvärv".equals(p.getKaraktar().toLowerCase())) {
                out++;
            }
        }
        return out;
    }

    public int getSells(Date date) {
        Calendar cal = Calendar.getInstance();
        Calendar calp = Calendar.getInstance();
        cal.setTime(date);
        int out = 0;
        for (StatPoint p: points) {
            calp.setTime(p.getDate());
            boolean countMe = false;
            if (months == 1) {
                if (calp.get(Calendar.YEAR) == cal.get(Calendar.YEAR) &&
                        calp.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)) {
                    countMe = true;
                }
            } else {
                if (calp.get(Calendar.YEAR) == cal.get(Calendar.YEAR) &&
                        calp.get(Calendar.WEEK_OF_YEAR) == cal.get(Calendar.WEEK_OF_YEAR)) {
                    countMe = true;
                }
            }
            if (countMe &&
                    "avyttring".equals(p.getKaraktar().toLowerCase())) {
                out++;
            }
        }
        return out;
    }

    /**
     * Same bucketing as getBuys, but sums each buy's total instead of counting it.
     */
    public int getBought(Date date) {
        Calendar cal = Calendar.getInstance();
        Calendar calp = Calendar.getInstance();
        cal.setTime(date);
        int out = 0;
        for (StatPoint p: points) {
            calp.setTime(p.getDate());
            boolean countMe = false;
            if (months == 1) {
                if (calp.get(Calendar.YEAR) == cal.get(Calendar.YEAR) &&
                        calp.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)) {
                    countMe = true;
                }
            } else {
                if (calp.get(Calendar.YEAR) == cal.get(Calendar.YEAR) &&
                        calp.get(Calendar.WEEK_OF_YEAR) == cal.get(Calendar.WEEK_OF_YEAR)) {
                    countMe = true;
                }
            }

            if (countMe &&
                    "förvärv".equals(p.getKaraktar().toLowerCase())) {
                out += p.getTotal();
            }
        }
        return out;
    }

    public int getSold(Date date) {
        Calendar cal = Calendar.getInstance();
        Calendar calp = Calendar.getInstance();
        cal.setTime(date);
        int out = 0;
        for (StatPoint p: points) {
            calp.setTime(p.getDate());
            boolean countMe = false;
            if (months == 1) {
                if (calp.get(Calendar.YEAR) == cal.get(Calendar.YEAR) &&
                        calp.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)) {
                    countMe = true;
                }
            } else {
                if (calp.get(Calendar.YEAR) == cal.get(Calendar.YEAR) &&
                        calp.get(Calendar.WEEK_OF_YEAR) == cal.get(Calendar.WEEK_OF_YEAR)) {
                    countMe = true;
                }
            }
            if (countMe &&
                    "avyttring".equals(p.getKaraktar().toLowerCase())) {
                out += p.getTotal();
            }
        }
        return out;
    }

    /**
     * Largest per-bucket sold sum, found by evaluating the bucket of each in-window sell; every
     * such point rescans the whole list. Returns 0 when there is no in-window sell.
     */
    public int maxSold() {
        int max = 0;
        for (StatPoint p: points) {
            if ("avyttring".equals(p.getKaraktar().toLowerCase()) && withinMonths(p.getDate())) {
                int val = getSold(p.getDate());
                if (val > max) {
                    max = val;
                }
            }
        }
        return max;
    }

    public int maxBought() {
        int max = 0;
        for (StatPoint p: points) {
            if ("förvärv".equals(p.getKaraktar().toLowerCase()) && withinMonths(p.getDate())) {
                int val = getBought(p.getDate());
                if (val > max) {
                    max = val;
                }
            }
        }
        return max;
    }

    public String totalBought() {
        int out = 0;
        for (StatPoint p: points) {
            if ("förvärv".equals(p.getKaraktar().toLowerCase())  && withinMonths(p.getDate())) {
                out += p.getTotal();
            }
        }
        // The sum is an int, so totals past Integer.MAX_VALUE wrap before formatPrice formats the
        // string.
        return TransactionAdapter.formatPrice("" + out);
    }

    public String totalSold() {
        int out = 0;
        for (StatPoint p: points) {
            if ("avyttring".equals(p.getKaraktar().toLowerCase()) && withinMonths(p.getDate())) {
                out += p.getTotal();
            }
        }
        return TransactionAdapter.formatPrice("" + out);
    }

    /**
     * Example: the bucket bought 500, the largest bought bucket is 800 and the largest sold is
     * 1000, giving 500 / 1000 = 0.5. When both maxima are 0 it returns 0.0 instead of dividing.
     */
    public double buyFactor(Date date) {
        int bought = getBought(date);
        int maxBuy = maxBought();
        int maxSell = maxSold();
        double out = 0.0;
        if (Math.max(maxBuy, maxSell) > 0) {
            // Multiplying by 1.0 forces floating division; integer division would give 0 for any
            // sum below the maximum.
            out = bought / (Math.max(maxBuy, maxSell) * 1.0);
        }
        return out;
    }

    /**
     * Shares buyFactor's denominator, so buy and sell values for a date sit on one scale.
     */
    public double sellFactor(Date date) {
        int sold = getSold(date);
        int maxBuy = maxBought();
        int maxSell = maxSold();
        double out = 0.0;
        if (Math.max(maxBuy, maxSell) > 0) {
            out = sold / (Math.max(maxBuy, maxSell) * 1.0);
        }
        return out;
    }
}
