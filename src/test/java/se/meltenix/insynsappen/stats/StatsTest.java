/*
 * Checks the counting, totalling and bar-scaling rules of Stats by filling its point list with
 * points dated relative to the current clock, then reading counts, formatted totals and bar
 * factors back.
 */
package se.meltenix.insynsappen.stats;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import se.meltenix.insynsappen.TransactionAdapter;

/** The rules that the statistics screen draws from. */
public class StatsTest {

    /**
     * Whole days are subtracted from the live clock, so the dates move with each run but stay the
     * same distance apart.
     */
    private static Date daysAgo(int days) {
        return new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days));
    }

    private static void add(Stats stats, String karaktar, int daysAgo, int total) {
        StatPoint point = new StatPoint();
        point.setKaraktar(karaktar);
        point.setDate(daysAgo(daysAgo));
        point.setTotal(total);
        stats.getPoints().add(point);
    }

    @Test
    public void countsAndTotalsOnlyBuysAndSellsWithinTheChosenMonths() {
        Stats stats = new Stats();
        add(stats, "Förvärv", 2, 100);
        // The lowercase spelling still counts as a buy; lying 40 days back, it drops out once
        // setMonths(1) narrows the window.
        add(stats, "förvärv", 40, 300);
        add(stats, "Avyttring", 3, 50);
        add(stats, "Tilldelning", 3, 70);
        assertEquals(2, stats.buy());
        assertEquals(1, stats.sell());
        // Two buys plus one sell make 3, because Tilldelning counts as neither.
        assertEquals(3, stats.total());
        assertEquals(TransactionAdapter.formatPrice("400"), stats.totalBought());
        stats.setMonths(1);
        assertEquals(1, stats.buy());
        assertEquals(2, stats.total());
        assertEquals(TransactionAdapter.formatPrice("100"), stats.totalBought());
        assertEquals(TransactionAdapter.formatPrice("50"), stats.totalSold());
    }

    @Test
    public void barsScaleAgainstTheLargestDayOfBuysOrSells() {
        Stats stats = new Stats();
        stats.setMonths(1);
        add(stats, "Tilldelning", 2, 70);
        // With no buy or sell present, the factor stays 0 rather than dividing by an empty
        // maximum.
        assertEquals(0.0, stats.buyFactor(daysAgo(2)), 0);
        add(stats, "Förvärv", 2, 100);
        add(stats, "Förvärv", 2, 100);
        add(stats, "Avyttring", 3, 800);
        assertEquals(2, stats.getBuys(daysAgo(2)));
        assertEquals(200, stats.getBought(daysAgo(2)));
        // The 200 bought on day 2 divided by the largest day, 800 sold on day 3, gives 0.25.
        assertEquals(0.25, stats.buyFactor(daysAgo(2)), 1e-9);
        assertEquals(1.0, stats.sellFactor(daysAgo(3)), 1e-9);
        assertEquals(0.0, stats.sellFactor(daysAgo(2)), 1e-9);
    }
}
