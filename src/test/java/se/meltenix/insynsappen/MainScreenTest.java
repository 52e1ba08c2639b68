package se.meltenix.insynsappen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.DecimalFormat;

import se.meltenix.insynsappen.database.User;

public class MainScreenTest extends AppTest {

    @Test
    public void job1_splashOpensMainScreenAndStoresTheUser() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        ScrollingActivity main = follow(splash, ScrollingActivity.class);
        waitUntil(() -> withDb(db -> db.userDao().count()) == 1
                && main.findViewById(R.id.message).getVisibility() == View.VISIBLE);
        User user = withDb(db -> db.userDao().get());
        assertNotNull(user.getFirstFireBaseToken());
        assertTrue(!user.isBought());
    }

    @Test
    public void job2_oneRowPerCompanyNewestFirstWithSignedTotals() throws Exception {
        report("Alfa AB", "Bo", "Förvärv", "100", "12,50", 3);
        report("Beta AB", "Cia", "Avyttring", "10", "5", 1);
        report("Alfa AB", "Ada", "Avyttring", "10", "25", 2);
        report("Gamma AB", "Dan", "Tilldelning", "10", "0", 5);
        serve();
        ScrollingActivity main = startApp();
        waitUntil(() -> rows(main, R.id.companyRV) == 3);
        RecyclerView rv = main.findViewById(R.id.companyRV);
        String[] companies = {"Beta AB", "Alfa AB", "Gamma AB"};
        String[] signs = {"-", "+", null};
        String[] totals = {new DecimalFormat().format(50), new DecimalFormat().format(1000), null};
        for (int i = 0; i < 3; i++) {
            View row = bound(rv, i);
            assertEquals(companies[i], text(row, R.id.company));
            assertEquals(signs[i] == null ? View.GONE : View.VISIBLE, row.findViewById(R.id.direction).getVisibility());
            if (signs[i] != null) {
                assertEquals(signs[i], text(row, R.id.direction));
                assertEquals(totals[i], text(row, R.id.total));
            }
        }
        assertEquals("IGÅR", text(bound(rv, 0), R.id.when));
        RecyclerView nested = bound(rv, 1).findViewById(R.id.childRv);
        assertEquals(2, nested.getAdapter().getItemCount());
    }

    @Test
    public void job2_failedFetchShowsTheMessage() {
        backend.stop();
        ScrollingActivity main = startApp();
        View message = main.findViewById(R.id.message);
        waitUntil(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.could_not_load), text(main.getWindow().getDecorView(), R.id.message));
    }

    @Test
    public void job4_tapOnARowsReportsOpensTheCompanyWithItsNetTotal() throws Exception {
        report("Alfa AB", "Bo", "Förvärv", "100", "12,50", 1);
        report("Alfa AB", "Ada", "Avyttring", "10", "25", 1);
        serve();
        ScrollingActivity main = startApp();
        waitUntil(() -> rows(main, R.id.companyRV) == 1);
        RecyclerView rv = main.findViewById(R.id.companyRV);
        waitUntil(() -> rv.getChildCount() == 1);
        View row = rv.getChildAt(0);
        View nested = row.findViewById(R.id.childRv);
        float x = nested.getLeft() + 5, y = nested.getTop() + 5;
        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        CompanyActivity company = follow(main, CompanyActivity.class);
        assertEquals("Alfa AB", text(company.getWindow().getDecorView(), R.id.companyTitle));
        assertEquals(new DecimalFormat().format(1000), text(company.getWindow().getDecorView(), R.id.todaysSum));
        assertEquals(2, rows(company, R.id.entryRV));
        company.findViewById(R.id.backButton).performClick();
        assertTrue(company.isFinishing());
    }
}
