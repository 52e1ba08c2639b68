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

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import se.meltenix.insynsappen.database.RemoteCallback;
import se.meltenix.insynsappen.database.RemoteDB;
import se.meltenix.insynsappen.database.User;

public class MainScreenTest extends AppTest {

    @Test
    public void job1_splashOpensMainScreenAndStoresTheUser() {
        // Setup alone makes the splash finish itself and ask for the main screen.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        ScrollingActivity main = follow(splash, ScrollingActivity.class);
        // With no reports the main screen ends on its message, and exactly one user is stored.
        waitUntil(() -> withDb(db -> db.userDao().count()) == 1
                && main.findViewById(R.id.message).getVisibility() == View.VISIBLE);
        User user = withDb(db -> db.userDao().get());
        assertNotNull(user.getFirstFireBaseToken());
        assertTrue(!user.isBought());
    }

    @Test
    public void job2_oneRowPerCompanyNewestFirstWithSignedTotals() throws Exception {
        // Prices use a comma decimal; Alfa nets 100 × 12,50 = 1250 bought less 10 × 25 = 250 sold,
        // a plus of 1000, and Beta sells 10 × 5, a minus of 50.
        report("Alfa AB", "Bo", "Förvärv", "100", "12,50", 3);
        report("Beta AB", "Cia", "Avyttring", "10", "5", 1);
        report("Alfa AB", "Ada", "Avyttring", "10", "25", 2);
        // A Tilldelning at price 0 gives Gamma no sign and no total.
        report("Gamma AB", "Dan", "Tilldelning", "10", "0", 5);
        serve();
        ScrollingActivity main = startApp();
        waitUntil(() -> rows(main, R.id.companyRV) == 3);
        RecyclerView rv = main.findViewById(R.id.companyRV);
        // Ordered by newest report: Beta 1 day ago, Alfa 2, Gamma 5.
        String[] companies = {"Beta AB", "Alfa AB", "Gamma AB"};
        String[] signs = {"-", "+", null};
        // Expected totals use the default-locale DecimalFormat, so grouping separators follow the
        // test's locale.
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
        // Beta, published a day ago, carries the "IGÅR" header.
        assertEquals("IGÅR", text(bound(rv, 0), R.id.when));
        RecyclerView nested = bound(rv, 1).findViewById(R.id.childRv);
        // Both Alfa reports are nested in its single row.
        assertEquals(2, nested.getAdapter().getItemCount());
    }

    @Test
    public void job2_companiesWithoutReportsSortLastAndEqualReportsAreOneKey() {
        report("Alfa AB", "Bo", "Förvärv", "100", "10", 1);
        ObjectMapper mapper = new ObjectMapper();
        FiEntry one = mapper.convertValue(reports.get(0), FiEntry.class);
        FiEntry same = mapper.convertValue(reports.get(0), FiEntry.class);
        // Two entries read from the same map are equal with equal hashes, so the set keeps one.
        assertEquals(1, new HashSet<>(List.of(one, same)).size());
        // An entry made with no company is an ad and sorts after any company with reports.
        List<CompanyEntry> companies = new ArrayList<>(List.of(new CompanyEntry(), new CompanyEntry("Alfa AB", List.of(one))));
        Collections.sort(companies);
        assertEquals("Alfa AB", companies.get(0).getCompany());
        assertTrue(companies.get(1).isAd());
    }

    @Test
    public void job2_failedOrUnreadableFetchShowsTheMessage() throws Exception {
        report("Alfa AB", "Bo", "Förvärv", "100", "10", 1);
        // A field the app does not know makes the whole reply unreadable, so the message shows.
        reports.get(0).put("kommentar", "ett fält som appen inte känner");
        serve();
        ScrollingActivity unreadable = startApp();
        assertEquals(View.VISIBLE, unreadable.findViewById(R.id.message).getVisibility());
        List<String> told = new ArrayList<>();
        // Called directly, the fetch reports only failure through the callback, never entries.
        RemoteDB.getAllEntries(unreadable, new RemoteCallback() {
            @Override
            public void gotNewEntries(List<FiEntry> entries) {
                told.add("entries");
            }

            @Override
            public void couldNotLoadData(String message) {
                told.add("failed");
            }
        });
        waitUntil(() -> !told.isEmpty());
        assertEquals(List.of("failed"), told);

        backend.stop();
        ScrollingActivity main = startApp();
        View message = main.findViewById(R.id.message);
        waitUntil(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.could_not_load), text(main.getWindow().getDecorView(), R.id.message));
    }

    @Test
    public void job4_tapOnARowsReportsOpensTheCompanyWithItsNetTotal() throws Exception {
        // Both on the same day, so they form one row whose net is 1250 - 250 = 1000.
        report("Alfa AB", "Bo", "Förvärv", "100", "12,50", 1);
        report("Alfa AB", "Ada", "Avyttring", "10", "25", 1);
        serve();
        ScrollingActivity main = startApp();
        waitUntil(() -> rows(main, R.id.companyRV) == 1);
        RecyclerView rv = main.findViewById(R.id.companyRV);
        waitUntil(() -> rv.getChildCount() == 1);
        View row = rv.getChildAt(0);
        View nested = row.findViewById(R.id.childRv);
        // The touch lands inside the nested report list, so a tap on the reports still opens the
        // company.
        float x = nested.getLeft() + 5, y = nested.getTop() + 5;
        long now = SystemClock.uptimeMillis();
        // Down and up 10 ms apart at the same point make a tap.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        CompanyActivity company = follow(main, CompanyActivity.class);
        assertEquals("Alfa AB", text(company.getWindow().getDecorView(), R.id.companyTitle));
        assertEquals(new DecimalFormat().format(1000), text(company.getWindow().getDecorView(), R.id.todaysSum));
        // The company screen lists both reports.
        assertEquals(2, rows(company, R.id.entryRV));
        company.findViewById(R.id.backButton).performClick();
        assertTrue(company.isFinishing());
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void job4_aRowThatTheFilterMovesOpensItsOwnCompany() throws Exception {
        String[] companies = {"Alfa AB", "Beta AB", "Gamma AB", "Delta AB"};
        // Published i + 1 days ago, so the rows run Alfa, Beta, Gamma, Delta.
        for (int i = 0; i < 4; i++)
            report(companies[i], "Bo", "Förvärv", "100", "10", i + 1);
        serve();
        ScrollingActivity main = startApp();
        RecyclerView rv = main.findViewById(R.id.companyRV);
        waitUntil(() -> rv.getChildCount() == 4);
        // Beta goes; Gamma moves up a row, which the list does without binding it again.
        ((CompanyAdapter) rv.getAdapter()).getFilter().filter("alfa;gamma;delta");
        // Waits for the animation to end so the children sit at their final positions.
        waitUntil(() -> rows(main, R.id.companyRV) == 3 && !rv.isAnimating());
        View gamma = null;
        for (int i = 0; i < rv.getChildCount(); i++)
            if (text(rv.getChildAt(i), R.id.company).equals("Gamma AB"))
                gamma = rv.getChildAt(i);
        // Found by its text, not its position; tapping it must open Gamma AB, not the company
        // first bound at that row.
        gamma.performClick();
        CompanyActivity company = follow(main, CompanyActivity.class);
        assertEquals("Gamma AB", text(company.getWindow().getDecorView(), R.id.companyTitle));
    }
}
